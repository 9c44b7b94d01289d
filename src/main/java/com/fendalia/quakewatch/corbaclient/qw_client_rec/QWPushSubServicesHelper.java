/*
 * Converts QWPushSubServices object references to and from CORBA streams and Any values, and
 * narrows generic references to this interface. read asks the ORB for a _QWPushSubServicesStub.
 * narrow builds such a stub around an existing delegate. extract reports a reference of the wrong
 * type as MARSHAL rather than BAD_PARAM.
 */
package com.fendalia.quakewatch.corbaclient.qw_client_rec;

public class QWPushSubServicesHelper
{
  public static void insert (org.omg.CORBA.Any a, QWPushSubServices that)
  {
    a.insert_Object (that, type ());
  }

  public static QWPushSubServices extract (org.omg.CORBA.Any a)
  {
    if (!a.type().equivalent(type())) throw new org.omg.CORBA.MARSHAL ();
    try {
      // narrow throws BAD_PARAM when the reference does not support this interface; that is
      // rethrown as MARSHAL with the same message.
      return com.fendalia.quakewatch.corbaclient.qw_client_rec.QWPushSubServicesHelper.narrow (a.extract_Object ());
    } catch (org.omg.CORBA.BAD_PARAM e) {
      throw new org.omg.CORBA.MARSHAL(e.getMessage());
    }
  }

  private static org.omg.CORBA.TypeCode _tc = null;
  public static org.omg.CORBA.TypeCode type ()
  {
    if (_tc == null)
    {
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init ();
      _tc = orb.create_interface_tc( com.fendalia.quakewatch.corbaclient.qw_client_rec.QWPushSubServicesHelper.id (), "QWPushSubServices");
      }
    return _tc;
  }

  public static String id()
  {
    return _id;
  }
  private static final String _id = "IDL:com/fendalia/quakewatch/corbaclient/qw_client_rec/QWPushSubServices:1.0";

  public static QWPushSubServices read (org.omg.CORBA.portable.InputStream istream)
  {
    return(QWPushSubServices)istream.read_Object(_QWPushSubServicesStub.class);
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, QWPushSubServices value)
  {
    ostream.write_Object((org.omg.CORBA.portable.ObjectImpl)value);
  }

  public static QWPushSubServices narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof QWPushSubServices)
      return (QWPushSubServices)obj;
    else if (obj._is_a (id ()))
    {
      _QWPushSubServicesStub stub = new _QWPushSubServicesStub ();
      stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
      return stub;
    }
    else
      throw new org.omg.CORBA.BAD_PARAM ();
}

  public static QWPushSubServices unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof QWPushSubServices)
      return (QWPushSubServices)obj;
    else
    {
      // Unlike narrow, no _is_a query is made, so the reference's actual type is not checked
      // before it is wrapped.
      _QWPushSubServicesStub stub = new _QWPushSubServicesStub ();
      stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
      return stub;
      }
    }

  }
