/*
 * Holds a QWPushSubServices reference as a CORBA Streamable for out and inout parameters, reading
 * and writing it through QWPushSubServicesHelper, which also supplies the interface TypeCode.
 */
package com.fendalia.quakewatch.corbaclient.qw_client_rec;

public final class QWPushSubServicesHolder implements org.omg.CORBA.portable.Streamable
{
  public QWPushSubServices value = null;

  public QWPushSubServicesHolder ()
  {
  }
  public QWPushSubServicesHolder (QWPushSubServices initialValue)
  {
    value = initialValue;
  }
  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = QWPushSubServicesHelper.read (i);
  }
  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    QWPushSubServicesHelper.write (o, value);
  }
  public org.omg.CORBA.TypeCode _type ()
  {
    return QWPushSubServicesHelper.type ();
  }
}
