/*
 * Holds one DomainChanBlk as a CORBA Streamable for out and inout use, marshalling it through
 * DomainChanBlkHelper read and write and reporting the struct TypeCode.
 */
package com.fendalia.quakewatch.corbaclient.qw_client_rec;

public final class DomainChanBlkHolder implements org.omg.CORBA.portable.Streamable
{
  public DomainChanBlk value = null;

  public DomainChanBlkHolder ()
  {
  }
  public DomainChanBlkHolder (DomainChanBlk initialValue)
  {
    value = initialValue;
  }
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = DomainChanBlkHelper.read (i);
  }
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    DomainChanBlkHelper.write (o, value);
  }
  public org.omg.CORBA.TypeCode _type ()
  {
    return DomainChanBlkHelper.type ();
  }
}
