/*
 * Converts QWRecMsgCallBack references to and from CORBA streams and Any values, and narrows
 * generic references, so a subscriber's callback can be passed to connectRecMsgCallBack. Decoded
 * and narrowed references come back as _QWRecMsgCallBackStub instances. extract turns a failed
 * narrow into MARSHAL.
 */
package com.fendalia.quakewatch.corbaclient.qw_client_rec;

public class QWRecMsgCallBackHelper
{
  public static void insert (org.omg.CORBA.Any a, QWRecMsgCallBack that)
  {
    a.insert_Object (that, type ());
  }

  public static QWRecMsgCallBack extract (org.omg.CORBA.Any a)
  {
    // An Any whose TypeCode is not equivalent to this interface's TypeCode is refused with MARSHAL
    // before any object is taken out.
    if (!a.type().equivalent(type())) throw new org.omg.CORBA.MARSHAL ();
    try {
      return com.fendalia.quakewatch.corbaclient.qw_client_rec.QWRecMsgCallBackHelper.narrow (a.extract_Object ());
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
      // Built on first use and then kept in _tc for later calls.
      _tc = orb.create_interface_tc( com.fendalia.quakewatch.corbaclient.qw_client_rec.QWRecMsgCallBackHelper.id (), "QWRecMsgCallBack");
      }
    return _tc;
  }

  public static String id()
  {
    return _id;
  }
  private static final String _id = "IDL:com/fendalia/quakewatch/corbaclient/qw_client_rec/QWRecMsgCallBack:1.0";

  public static QWRecMsgCallBack read (org.omg.CORBA.portable.InputStream istream)
  {
    return(QWRecMsgCallBack)istream.read_Object(_QWRecMsgCallBackStub.class);
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, QWRecMsgCallBack value)
  {
    // The value is cast to ObjectImpl, so a callback that is not an ObjectImpl fails here with
    // ClassCastException.
    ostream.write_Object((org.omg.CORBA.portable.ObjectImpl)value);
  }

  public static QWRecMsgCallBack narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof QWRecMsgCallBack)
      return (QWRecMsgCallBack)obj;
    else if (obj._is_a (id ()))
    {
      _QWRecMsgCallBackStub stub = new _QWRecMsgCallBackStub ();
      stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
      return stub;
    }
    else
      throw new org.omg.CORBA.BAD_PARAM ();
}

  /**
   * Skips the _is_a query that narrow makes, so the callback's actual type is not checked before
   * the stub is made.
   */
  public static QWRecMsgCallBack unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof QWRecMsgCallBack)
      return (QWRecMsgCallBack)obj;
    else {
      _QWRecMsgCallBackStub stub = new _QWRecMsgCallBackStub ();
      stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
      return stub;
      }
    }

  }
