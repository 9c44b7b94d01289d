/*
 * Holds one QWRecMsgCallBack reference as a CORBA Streamable for out and inout use, reading and
 * writing it through QWRecMsgCallBackHelper and reporting that helper's interface TypeCode.
 */
package com.fendalia.quakewatch.corbaclient.qw_client_rec;

public final class QWRecMsgCallBackHolder implements org.omg.CORBA.portable.Streamable
{
  public QWRecMsgCallBack value = null;

  public QWRecMsgCallBackHolder ()
  {
  }
  public QWRecMsgCallBackHolder (QWRecMsgCallBack initialValue)
  {
    value = initialValue;
  }
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = QWRecMsgCallBackHelper.read (i);
  }
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    QWRecMsgCallBackHelper.write (o, value);
  }
  public org.omg.CORBA.TypeCode _type ()
  {
    return QWRecMsgCallBackHelper.type ();
  }
}
