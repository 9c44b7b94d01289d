/*
 * Carries a DomainChanBlk array as a CORBA Streamable, handing decoding, encoding and the alias
 * TypeCode to DomainChanBlkSeqHelper so the sequence can serve as an out or inout value.
 */
package com.fendalia.quakewatch.corbaclient.qw_client_rec;

public final class DomainChanBlkSeqHolder implements org.omg.CORBA.portable.Streamable
{
  public DomainChanBlk value[] = null;

  public DomainChanBlkSeqHolder ()
  {
  }
  public DomainChanBlkSeqHolder (DomainChanBlk[] initialValue)
  {
    value = initialValue;
  }
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = DomainChanBlkSeqHelper.read (i);
  }
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    DomainChanBlkSeqHelper.write (o, value);
  }
  public org.omg.CORBA.TypeCode _type ()
  {
    return DomainChanBlkSeqHelper.type ();
  }
}
