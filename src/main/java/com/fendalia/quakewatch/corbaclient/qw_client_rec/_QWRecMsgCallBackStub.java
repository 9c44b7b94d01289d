package com.fendalia.quakewatch.corbaclient.qw_client_rec;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/**
 * QWRecMsgCallBack defines a remote object interface for a call-back function that 
 * allows for pushing of QuakeWatch messages to a client.
 */
public class _QWRecMsgCallBackStub
	extends ObjectImpl
	implements QWRecMsgCallBack
{
  /**
   * Must match the ID that QWRecMsgCallBackPOA reports, or type checks on this reference fail.
   */
  static final String[] _ids_list = {"IDL:com/fendalia/quakewatch/corbaclient/qw_client_rec/QWRecMsgCallBack:1.0"};

	// Methods

  public String[] _ids() {
  	return _ids_list;
  }

	private static final Class _opsClass = com.fendalia.quakewatch.corbaclient.qw_client_rec.QWRecMsgCallBackOperations.class;

	/**
	 * Pushes a QuakeWatch message to a client application.
	 * @param xmlMsgStr QuakeWatch XML message
	 * @return true if no errors occurred
	 */
	public boolean receiveMessage(String xmlMsgStr) {
	  // Retries on a null ServantObject or a RemarshalException with no limit. A user exception
	  // becomes UNKNOWN.
	  ServantObject _so;
	  InputStream _is = null;
	  do {
	    if (_is_local()) {
	      _so = _servant_preinvoke("receiveMessage",_opsClass);
	      if (_so == null)
		continue;
	      QWRecMsgCallBackOperations _self = (QWRecMsgCallBackOperations)_so.servant;
	      try { 	boolean $result = $result=_self.receiveMessage(xmlMsgStr);
	        return $result;
	      }
	      finally {
		_servant_postinvoke(_so);
	      }
	    }
	    else {
	      OutputStream _os = null;
	      try {
	        _os = _request("receiveMessage",true);
	        // The message is the only argument. QWRecMsgCallBackPOA reads it with read_string.
	        _os.write_string(xmlMsgStr);
	        _is = _invoke(_os);
	        // The one boolean that QWRecMsgCallBackPOA writes. True means the client reported no
	        // errors.
	        boolean $result = _is.read_boolean();
	        return $result;
	      }
	      catch (RemarshalException _rx) {
		continue;
	      }
	      catch( ApplicationException _ax ) {
		String _id = _ax.getId();
		throw new UNKNOWN("Unexpected User Exception: "+_id);
	      }
	      finally {
		_releaseReply(_is);
	      }
	    } //end of if-else statement
	  } while (true);
	}

} // End class _QWRecMsgCallBackStub
