/*
 * Converts DomainChanBlk structs to and from CORBA streams and Any values, and supplies their
 * struct TypeCode. read and write handle the two strings in one fixed order, domainStr then
 * channelStr, which also matches the member order that type() declares. extract first checks the
 * Any's TypeCode against type(). On OpenORB it then reuses, or stores, a DomainChanBlkHolder
 * inside the Any.
 */
package com.fendalia.quakewatch.corbaclient.qw_client_rec;

public class DomainChanBlkHelper
{
  /**
   * Set once at class load: it is true only if the context class loader can load OpenORB's Any
   * class, and it turns on the holder path in extract.
   */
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
  public static void insert (org.omg.CORBA.Any a, DomainChanBlk that)
  {
    a.insert_Streamable (new com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkHolder (that));
  }

  public static DomainChanBlk extract (org.omg.CORBA.Any a)
  {
    // try optimized version first
    if (!a.type().equivalent(type())) throw new org.omg.CORBA.MARSHAL ();

    // If the Any already carries a DomainChanBlkHolder, its value is returned without decoding.
    // Otherwise the struct is decoded once and a holder is put back so later extracts skip
    // decoding. The otherwise case also covers extract_Streamable throwing BAD_INV_ORDER.
    if (HAS_OPENORB && (a instanceof org.openorb.orb.core.Any))
    {
      org.openorb.orb.core.Any any = (org.openorb.orb.core.Any) a;
      try
      {
        org.omg.CORBA.portable.Streamable s = any.extract_Streamable ();
        if (s instanceof com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkHolder)
          return ((com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkHolder)s).value;
      }
      catch (org.omg.CORBA.BAD_INV_ORDER si)
      {
      }
      com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkHolder h = new com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkHolder (read (a.create_input_stream ()));
      a.insert_Streamable (h);
      return h.value;
    }
    else
    {
      return read (a.create_input_stream ());
    }
  }

  private static org.omg.CORBA.TypeCode _tc = null;
  /**
   * Set while the TypeCode is being built, so that a reentrant call from the same thread, which
   * the reentrant lock lets in, gets a recursive TypeCode for id() instead of looping.
   */
  private static boolean _working = false;
  public static org.omg.CORBA.TypeCode type ()
  {
    if (_tc == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        // Checked again under the lock, because another thread may have finished building _tc
        // while this one waited.
        if (_tc != null)
          return _tc;
        if (_working)
          return org.omg.CORBA.ORB.init().create_recursive_tc(id());
        _working = true;
        org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
        org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[2];

        _members[0] = new org.omg.CORBA.StructMember ();
        _members[0].name = "domainStr";
        _members[0].type = orb.get_primitive_tc (org.omg.CORBA.TCKind.tk_string);

        _members[1] = new org.omg.CORBA.StructMember ();
        _members[1].name = "channelStr";
        _members[1].type = orb.get_primitive_tc (org.omg.CORBA.TCKind.tk_string);

        _tc = orb.create_struct_tc (com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlkHelper.id (), "DomainChanBlk", _members);
        _working = false;
      }
    }
    return _tc;
  }

  public static String id ()
  {
    return "IDL:com/fendalia/quakewatch/corbaclient/qw_client_rec/DomainChanBlk:1.0";
  }


  public static DomainChanBlk read (org.omg.CORBA.portable.InputStream istream)
  {
    DomainChanBlk new_one = new DomainChanBlk ();

    new_one.domainStr = istream.read_string ();

    new_one.channelStr = istream.read_string ();

    return new_one;
  }


  public static void write (org.omg.CORBA.portable.OutputStream ostream, DomainChanBlk value)
  {
    ostream.write_string (value.domainStr);
    ostream.write_string (value.channelStr);
  }
}
