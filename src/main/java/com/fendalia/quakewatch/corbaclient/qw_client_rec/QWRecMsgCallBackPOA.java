/*
 * Server-side skeleton for the message call-back interface. The ORB calls _invoke with an
 * operation name and a request stream. _invoke hands that stream to a private unmarshaller, which
 * reads the XML string, calls the abstract receiveMessage that a subclass supplies, and writes the
 * boolean result into the reply. The _this methods turn the servant back into a typed object
 * reference by narrowing through the helper.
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
 * QWRecMsgCallBack defines a remote object interface for a call-back function that 
 * allows for pushing of QuakeWatch messages to a client.
 */
public abstract class QWRecMsgCallBackPOA
	extends Servant
	implements QWRecMsgCallBackOperations, InvokeHandler
{
  // Constructors

	public QWRecMsgCallBackPOA() {
	}

  public QWRecMsgCallBack _this() {
  	return QWRecMsgCallBackHelper.narrow(_this_object());
  }

  public QWRecMsgCallBack _this(ORB orb) {
  	return QWRecMsgCallBackHelper.narrow(_this_object(orb));
  }

  private static String[] _ids_list = {"IDL:com/fendalia/quakewatch/corbaclient/qw_client_rec/QWRecMsgCallBack:1.0"}; 

  public String[] _all_interfaces(POA poa, byte[] objectId) {
    return _ids_list;
  }

  /**
   * Only the exact name "receiveMessage" is dispatched; any other operation name raises
   * BAD_OPERATION carrying that name.
   */
  public final OutputStream _invoke(String opName, InputStream _is,
				 	  ResponseHandler handler) {
		if (opName.equals("receiveMessage")) {
			return _invoke_receiveMessage(_is, handler);
		}
    throw new BAD_OPERATION(opName);
  }

  private OutputStream _invoke_receiveMessage(InputStream _is, ResponseHandler handler) {
    String xmlMsgStr = _is.read_string();
		boolean result = receiveMessage(xmlMsgStr);
    OutputStream _output = handler.createReply();
    _output.write_boolean(result);
    return _output;
  }
} // End class QWRecMsgCallBackPOA
