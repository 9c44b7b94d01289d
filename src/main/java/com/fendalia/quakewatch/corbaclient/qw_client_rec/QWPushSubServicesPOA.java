/*
 * Server-side skeleton for QWPushSubServices: the ORB hands each incoming request to _invoke,
 * which picks a handler by operation name. Each handler decodes the arguments from the request
 * stream and calls the matching abstract operation, which a subclass implements. It then creates
 * the reply. Only disconnectSubscriber puts a result into the reply; the other operations answer
 * with an empty one.
 */
package com.fendalia.quakewatch.corbaclient.qw_client_rec;

/**
 * Servant base class for the <code>QWPushSubServices</code> interface,
 * which provides an external user with a means to subscribe with
 * <code>QWManager</code> to receive XML messages sent by publishers.
 *
 * @see QWPushSubServices
 * @see QWRecMsgCallBack
 */
public abstract class QWPushSubServicesPOA extends org.omg.PortableServer.Servant
 implements QWPushSubServicesOperations, org.omg.CORBA.portable.InvokeHandler
{
  /**
   * Narrows the servant's object reference, obtained through _this_object, to the
   * QWPushSubServices interface.
   */
  public QWPushSubServices _this()
  {
    return QWPushSubServicesHelper.narrow(_this_object());
  }

  public QWPushSubServices _this(org.omg.CORBA.ORB orb)
  {
    return QWPushSubServicesHelper.narrow(_this_object(orb));
  }

  /**
   * The one repository id the servant reports from _all_interfaces, whatever POA or object id is
   * passed. It is the same string as QWPushSubServicesHelper.id(), which narrow's _is_a check asks
   * for.
   */
  private static String [] _ids_list =
  {
    "IDL:com/fendalia/quakewatch/corbaclient/qw_client_rec/QWPushSubServices:1.0"
  };

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return _ids_list;
  }

  /**
   * Operation names are compared exactly, case included; a name that matches none of the six
   * operations raises BAD_OPERATION carrying that name.
   */
  public final org.omg.CORBA.portable.OutputStream _invoke(String opName, org.omg.CORBA.portable.InputStream _is, org.omg.CORBA.portable.ResponseHandler handler)
  {
    if (opName.equals("checkConnection"))
      return _invoke_checkConnection(_is, handler);
    if (opName.equals("connectRecMsgCallBack"))
      return _invoke_connectRecMsgCallBack(_is, handler);
    if (opName.equals("disconnectSubscriber"))
      return _invoke_disconnectSubscriber(_is, handler);
    if (opName.equals("setCallBackEnabled"))
      return _invoke_setCallBackEnabled(_is, handler);
    if (opName.equals("subscribe"))
      return _invoke_subscribe(_is, handler);
    if (opName.equals("unsubscribe"))
      return _invoke_unsubscribe(_is, handler);
    else
      throw new org.omg.CORBA.BAD_OPERATION(opName);
  }


  private org.omg.CORBA.portable.OutputStream _invoke_checkConnection(org.omg.CORBA.portable.InputStream _is, org.omg.CORBA.portable.ResponseHandler handler)
  {
    checkConnection();
    // The reply is created only after the operation returns, so an exception thrown by
    // checkConnection propagates out of _invoke instead of producing a normal reply.
    org.omg.CORBA.portable.OutputStream _output = handler.createReply();
    return _output;
  }
//------------------------------- connect RecMsgCallBack  -------------------------------
  private org.omg.CORBA.portable.OutputStream _invoke_connectRecMsgCallBack(
    org.omg.CORBA.portable.InputStream _is,
    org.omg.CORBA.portable.ResponseHandler handler)
  {
    // Arguments are decoded in the order the caller encodes them: first the callback reference,
    // turned into a stub by QWRecMsgCallBackHelper, then the enable flag.
    QWRecMsgCallBack arg0_in =
      QWRecMsgCallBackHelper.read(_is);
    boolean arg1_in = _is.read_boolean();
    connectRecMsgCallBack(arg0_in, arg1_in);
    org.omg.CORBA.portable.OutputStream _output = handler.createReply();
    return _output;
  }

//------------------------------- setCallBackEnabled  -------------------------------
  private org.omg.CORBA.portable.OutputStream _invoke_setCallBackEnabled(org.omg.CORBA.portable.InputStream _is, org.omg.CORBA.portable.ResponseHandler handler)
  {
    boolean arg0_in = _is.read_boolean();
    setCallBackEnabled(arg0_in);
    org.omg.CORBA.portable.OutputStream _output = handler.createReply();

    return _output;
  }
  private org.omg.CORBA.portable.OutputStream _invoke_disconnectSubscriber(org.omg.CORBA.portable.InputStream _is, org.omg.CORBA.portable.ResponseHandler handler)
  {
    String _arg_result = disconnectSubscriber();
    org.omg.CORBA.portable.OutputStream _output = handler.createReply();
    _output.write_string(_arg_result);
      return _output;
  }

//------------------------------- subscribe -------------------------------
  private org.omg.CORBA.portable.OutputStream _invoke_subscribe(
        org.omg.CORBA.portable.InputStream _is,
        org.omg.CORBA.portable.ResponseHandler handler)
  {
    // domainStr comes first and channelStr second, in the parameter order of subscribe.
    String arg0_in = _is.read_string();
    String arg1_in = _is.read_string();

    subscribe(arg0_in, arg1_in);
    org.omg.CORBA.portable.OutputStream _output = handler.createReply();
    return _output;
  }

//------------------------------- unsubscribe -------------------------------
  private org.omg.CORBA.portable.OutputStream _invoke_unsubscribe(
        org.omg.CORBA.portable.InputStream _is,
        org.omg.CORBA.portable.ResponseHandler handler)
  {
    // Same two-string layout as subscribe, so unsubscribe receives the domain and then the
    // channel.
    String arg0_in = _is.read_string();
    String arg1_in = _is.read_string();

    unsubscribe(arg0_in, arg1_in);
    org.omg.CORBA.portable.OutputStream _output = handler.createReply();
    return _output;
  }

}
