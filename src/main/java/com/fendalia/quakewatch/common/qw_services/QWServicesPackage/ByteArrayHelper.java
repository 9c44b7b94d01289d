/*
 * Converts the ByteArray IDL type, a sequence of octets, between Java byte arrays and CORBA
 * streams or Any values. write sends the element count as a long and then the bytes, and read
 * takes them back in that order. insert and extract go through those two methods, using the
 * TypeCode that type() builds once and caches.
 */
package com.fendalia.quakewatch.common.qw_services.QWServicesPackage;

/**
 * Helper for the 'ByteArray' type (sequence of octets).
 */
abstract public class ByteArrayHelper
{
  private static String  _id = "IDL:com/fendalia/quakewatch/common/qw_services/QWServices/ByteArray:1.0";

  public static void insert (org.omg.CORBA.Any a, byte[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static byte[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so that concurrent first calls build a single TypeCode; a bound of 0 makes the
   * sequence unbounded.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_octet);
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (com.fendalia.quakewatch.common.qw_services.QWServicesPackage.ByteArrayHelper.id (), "ByteArray", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static byte[] read (org.omg.CORBA.portable.InputStream istream)
  {
    byte value[] = null;
    // A negative count read here makes the array allocation throw.
    int _len0 = istream.read_long ();
    value = new byte[_len0];
    istream.read_octet_array (value, 0, _len0);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, byte[] value)
  {
    ostream.write_long (value.length);
    ostream.write_octet_array (value, 0, value.length);
  }

}
