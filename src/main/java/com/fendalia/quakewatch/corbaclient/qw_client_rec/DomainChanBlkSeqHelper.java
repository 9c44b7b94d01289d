/*
 * Marshals DomainChanBlk arrays as a counted sequence, and wraps them in Any values through
 * DomainChanBlkSeqHolder. On the wire this is an unsigned length followed by each struct as
 * DomainChanBlkHelper encodes it. type() builds the matching alias TypeCode, and extract checks
 * the TypeCode and reuses holders the same way DomainChanBlkHelper.extract does.
 */
package com.fendalia.quakewatch.corbaclient.qw_client_rec;

public class DomainChanBlkSeqHelper
{
  private static final boolean HAS_OPENORB;
  static
  {
    boolean hasOpenORB = false;

    try
    {
      Thread.currentThread ().getContextClassLoader ().loadClass ("org.openorb.orb.core.Any");
      hasOpenORB = true;
    }
    catch (java.lang.ClassNotFoundException cnfe)
    {
    }

    HAS_OPENORB = hasOpenORB;
      
  }
  public static void insert (org.omg.CORBA.Any a, DomainChanBlk[] that)
  {
    a.insert_Streamable (new com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkSeqHolder (that));
  }

  public static DomainChanBlk[] extract (org.omg.CORBA.Any a)
  {
    // try optimized version first
    if (!a.type().equivalent(type())) throw new org.omg.CORBA.MARSHAL ();

    if (HAS_OPENORB && (a instanceof org.openorb.orb.core.Any))
    {
      org.openorb.orb.core.Any any = (org.openorb.orb.core.Any) a;
      try
      {
        org.omg.CORBA.portable.Streamable s = any.extract_Streamable ();
        if (s instanceof com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkSeqHolder)
          return ((com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkSeqHolder)s).value;
      }
      catch (org.omg.CORBA.BAD_INV_ORDER si)
      {
      }
      com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkSeqHolder h = new com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkSeqHolder (read (a.create_input_stream ()));
      a.insert_Streamable (h);
      return h.value;
    }
    else
    {
      return read (a.create_input_stream ());
    }
  }

  private static org.omg.CORBA.TypeCode _tc = null;
  public static org.omg.CORBA.TypeCode type ()
  {
    if (_tc == null)
    {
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
      // A bound of 0 makes the sequence unbounded; the element TypeCode comes from
      // DomainChanBlkHelper.type(), so that struct TypeCode is built first.
      _tc = orb.create_alias_tc (com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkSeqHelper.id(), "DomainChanBlkSeq", orb.create_sequence_tc (0, com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkHelper.type ()));
    }
    return _tc;
  }

  public static String id ()
  {
    return "IDL:com/fendalia/quakewatch/corbaclient/qw_client_rec/DomainChanBlkSeq:1.0";
  }


  public static DomainChanBlk[] read (org.omg.CORBA.portable.InputStream istream)
  {
    DomainChanBlk value[] = null;
    // A count too large for a signed int arrives negative, and the array allocation then throws
    // NegativeArraySizeException.
    int _len0 = istream.read_ulong ();
    value = new DomainChanBlk[_len0];
    // Example: a count of 2 is followed by four strings, the domain and channel of entry 0 and
    // then those of entry 1.
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = DomainChanBlkHelper.read (istream);
    return value;
  }


  public static void write (org.omg.CORBA.portable.OutputStream ostream, DomainChanBlk[] value)
  {
    // value must not be null, since its length is read first; an empty array writes only a count
    // of 0.
    ostream.write_ulong (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      DomainChanBlkHelper.write (ostream, value[_i0]);
  }
}
