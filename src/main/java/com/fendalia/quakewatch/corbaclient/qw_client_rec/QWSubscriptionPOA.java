/*
 * Server-side skeleton for the subscription interface. The ORB hands _invoke an operation name and
 * a request stream, and _invoke picks one of two private unmarshallers by that name. Each
 * unmarshaller reads its in-arguments, creates an empty QWPushSubServicesHolder for the
 * out-parameter and calls the abstract operation that a subclass implements. It then writes the
 * returned string, followed by the holder's value, into the reply. _all_interfaces reports the one
 * repository id, and _this narrows the activated servant to a typed reference.
 */
package com.fendalia.quakewatch.corbaclient.qw_client_rec;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * QWSubscription extends QWSubscriptionOperations interface as
 * a remote object.
 */
public abstract class QWSubscriptionPOA
	extends Servant
	implements QWSubscriptionOperations, InvokeHandler
{
  // Constructors

	public QWSubscriptionPOA() {
	}

  public QWSubscription _this() {
  	return QWSubscriptionHelper.narrow(_this_object());
  }

  public QWSubscription _this(ORB orb) {
  	return QWSubscriptionHelper.narrow(_this_object(orb));
  }

  private static String[] _ids_list = {"IDL:com/fendalia/quakewatch/corbaclient/qw_client_rec/QWSubscription:1.0"}; 

  public String[] _all_interfaces(POA poa, byte[] objectId) {
    return _ids_list;
  }

  /**
   * Names are matched exactly; any name other than the two connect operations raises BAD_OPERATION
   * carrying that name.
   */
  public final OutputStream _invoke(String opName, InputStream _is,
				 	  ResponseHandler handler) {
		if (opName.equals("connectPushSubscriber")) {
			return _invoke_connectPushSubscriber(_is, handler);
		} 
		else if (opName.equals("connectPushSubscriberTo")) {
			return _invoke_connectPushSubscriberTo(_is, handler);
		}
    throw new BAD_OPERATION(opName);
  }

  private OutputStream _invoke_connectPushSubscriberTo(InputStream _is, ResponseHandler handler) {
    String subscriberNameStr = _is.read_string();
    DomainChanBlk[] domainChanBlkArr = DomainChanBlkSeqHelper.read(_is);
    // The holder starts empty. Whatever the implementation stores in value is marshalled after the
    // result string, and that order must match the order in which the client stub reads them back.
    QWPushSubServicesHolder subServicesHolder = new QWPushSubServicesHolder();
		String result = connectPushSubscriberTo(subscriberNameStr, domainChanBlkArr, subServicesHolder);
    OutputStream _output = handler.createReply();
    _output.write_string(result);
    QWPushSubServicesHelper.write(_output, subServicesHolder.value);
    return _output;
  }

  private OutputStream _invoke_connectPushSubscriber(InputStream _is, ResponseHandler handler) {
    String subscriberNameStr = _is.read_string();
    QWPushSubServicesHolder subServicesHolder = new QWPushSubServicesHolder();
		String result = connectPushSubscriber(subscriberNameStr, subServicesHolder);
    OutputStream _output = handler.createReply();
    _output.write_string(result);
    QWPushSubServicesHelper.write(_output, subServicesHolder.value);
    return _output;
  }
} // End class QWSubscriptionPOA
