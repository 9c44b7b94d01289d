/*
 * Wraps a byte array in a CORBA Streamable so it can travel as an out or inout value, with
 * reading, writing and the TypeCode all handed to ByteArrayHelper.
 */
package com.fendalia.quakewatch.common.qw_services.QWServicesPackage;

public final class ByteArrayHolder implements org.omg.CORBA.portable.Streamable
{
  public byte value[] = null;

  public ByteArrayHolder ()
  {
  }
  public ByteArrayHolder (byte[] initialValue)
  {
    value = initialValue;
  }
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = ByteArrayHelper.read (i);
  }
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    ByteArrayHelper.write (o, value);
  }
  public org.omg.CORBA.TypeCode _type ()
  {
    return ByteArrayHelper.type ();
  }
}
