package com.fendalia.quakewatch.corbaclient.qw_client_rec;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/**
 * QWPushSubServices remote object interface defines the
 * methods available from a QuakeWatch message-push server
 * to a client.
 */
public class _QWPushSubServicesStub
	extends ObjectImpl
	implements QWPushSubServices
{
  /**
   * Repository ID of the remote interface. It must match the ID reported by the server's servant
   * for type checks to succeed.
   */
  static final String[] _ids_list = {"IDL:com/fendalia/quakewatch/corbaclient/qw_client_rec/QWPushSubServices:1.0"};

	// Methods

  public String[] _ids() {
  	return _ids_list;
  }

	/**
	 * Interface a colocated servant must implement. It is passed to _servant_preinvoke for
	 * in-process calls.
	 */
	private static final Class _opsClass = com.fendalia.quakewatch.corbaclient.qw_client_rec.QWPushSubServicesOperations.class;

	/**
	 * Checks server connection, communicates with server and clears
	 * any "no reply to heartbeat" error actions.  Clients should call
	 * this periodically to prevent subscription disconnection when
	 * server is inactive (i.e. no domain/channel event messages
	 * transmitted by server to this subscriber).
	 */
	public void checkConnection() {
	  // Each operation loops until it completes. Colocated calls go straight to the servant, and
	  // others are marshalled as a request. A null ServantObject or a RemarshalException restarts
	  // the loop, with no retry limit.
	  ServantObject _so;
	  InputStream _is = null;
	  do {
	    if (_is_local()) {
	      _so = _servant_preinvoke("checkConnection",_opsClass);
	      // A null ServantObject means in-process dispatch is not available now. The loop
	      // re-checks _is_local and may take the remote path instead.
	      if (_so == null)
		continue;
	      QWPushSubServicesOperations _self = (QWPushSubServicesOperations)_so.servant;
	      try {
	        	        _self.checkConnection();
	      }
	      finally {
		// Runs even when the servant throws, so every preinvoke is balanced by a postinvoke.
		_servant_postinvoke(_so);
	      }
	    }
	    else {
	      OutputStream _os = null;
	      try {
	        // Passing true asks for a reply, so the call blocks until the server answers.
	        _os = _request("checkConnection",true);
	        _is = _invoke(_os);
	        return;
	      }
	      catch (RemarshalException _rx) {
		// The ORB asked for the request to be sent again, for example after a location forward.
		// The whole request is rebuilt.
		continue;
	      }
	      catch( ApplicationException _ax ) {
		String _id = _ax.getId();
		// This operation declares no user exceptions, so any exception the server reports is
		// rethrown as UNKNOWN carrying its repository ID.
		throw new UNKNOWN("Unexpected User Exception: "+_id);
	      }
	      finally {
		// The reply stream is released on every exit. _is is still null if _invoke threw before
		// returning it.
		_releaseReply(_is);
	      }
	    } //end of if-else statement
	    // Only the local path reaches this point, after the servant returns. The remote path
	    // leaves through return.
	    break;
	  } while (true);
	}

	/**
	 * Connects a server call-back object for server message-pushing
	 * to this subscriber.
	 * This method should be called immediately after a subscription
	 * has been made.
	 * @param recMsgCallBackObj "QWRecMsgCallBack" interface
	 * object for server call-backs to this subscriber
	 * @param initialEnableFlag if true is passed then server message
	 * call-backs will be enabled initially
	 */
	public void connectRecMsgCallBack(QWRecMsgCallBack recMsgCallBackObj,boolean initialEnableFlag) {
	  ServantObject _so;
	  InputStream _is = null;
	  do {
	    if (_is_local()) {
	      _so = _servant_preinvoke("connectRecMsgCallBack",_opsClass);
	      if (_so == null)
		continue;
	      QWPushSubServicesOperations _self = (QWPushSubServicesOperations)_so.servant;
	      try {
	        	        _self.connectRecMsgCallBack(recMsgCallBackObj,initialEnableFlag);
	      }
	      finally {
		_servant_postinvoke(_so);
	      }
	    }
	    else {
	      OutputStream _os = null;
	      try {
	        _os = _request("connectRecMsgCallBack",true);
	        // The call-back reference is written first and the flag second. The server must read
	        // them in that order.
	        QWRecMsgCallBackHelper.write(_os,recMsgCallBackObj);
	        _os.write_boolean(initialEnableFlag);
	        _is = _invoke(_os);
	        return;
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
	    break;
	  } while (true);
	}

	/**
	 * Sets the enabled/disabled state of server message call-backs to
	 * this subscriber.
	 * @param enabledFlag new state value (true = enabled, false = disabled)
	 */
	public void setCallBackEnabled(boolean enabledFlag) {
	  ServantObject _so;
	  InputStream _is = null;
	  do {
	    if (_is_local()) {
	      _so = _servant_preinvoke("setCallBackEnabled",_opsClass);
	      if (_so == null)
		continue;
	      QWPushSubServicesOperations _self = (QWPushSubServicesOperations)_so.servant;
	      try {
	        	        _self.setCallBackEnabled(enabledFlag);
	      }
	      finally {
		_servant_postinvoke(_so);
	      }
	    }
	    else {
	      OutputStream _os = null;
	      try {
	        _os = _request("setCallBackEnabled",true);
	        // The flag is the only argument, and the reply carries no data.
	        _os.write_boolean(enabledFlag);
	        _is = _invoke(_os);
	        return;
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
	    break;
	  } while (true);
	}

	/**
	 * Disconnects from QuakeWatch subscription.
	 * @return an empty string if successful, otherwise an error-message
	 * string is returned
	 */
	public String disconnectSubscriber() {
	  ServantObject _so;
	  InputStream _is = null;
	  do {
	    if (_is_local()) {
	      _so = _servant_preinvoke("disconnectSubscriber",_opsClass);
	      if (_so == null)
		continue;
	      QWPushSubServicesOperations _self = (QWPushSubServicesOperations)_so.servant;
	      // Colocated calls return the servant's string as-is. An empty string means success.
	      try { 	String $result = $result=_self.disconnectSubscriber();
	        return $result;
	      }
	      finally {
		_servant_postinvoke(_so);
	      }
	    }
	    else {
	      OutputStream _os = null;
	      try {
	        _os = _request("disconnectSubscriber",true);
	        _is = _invoke(_os);
	        // The reply holds only the result string, so nothing else is read.
	        String $result = _is.read_string();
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

	/**
	 * Adds a domain/channel pair to this subscription.
	 * @param domainStr message domain string
	 * @param chanStr message channel string
	 */
	public void subscribe(String domainStr,String chanStr) {
	  ServantObject _so;
	  InputStream _is = null;
	  do {
	    if (_is_local()) {
	      _so = _servant_preinvoke("subscribe",_opsClass);
	      if (_so == null)
		continue;
	      QWPushSubServicesOperations _self = (QWPushSubServicesOperations)_so.servant;
	      try {
	        	        _self.subscribe(domainStr,chanStr);
	      }
	      finally {
		_servant_postinvoke(_so);
	      }
	    }
	    else {
	      OutputStream _os = null;
	      try {
	        _os = _request("subscribe",true);
	        // Domain is written before channel. Swapping them would make the server see the pair
	        // reversed.
	        _os.write_string(domainStr);
	        _os.write_string(chanStr);
	        _is = _invoke(_os);
	        return;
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
	    break;
	  } while (true);
	}

	/**
	 * Removes a domain/channel pair from this subscription.
	 * @param domainStr message domain string or DomainChanBlk
	 * domain string
	 * @param chanStr message channel string or DomainChanBlk
	 * channel string
	 */
	public void unsubscribe(String domainStr,String chanStr) {
	  ServantObject _so;
	  InputStream _is = null;
	  do {
	    if (_is_local()) {
	      _so = _servant_preinvoke("unsubscribe",_opsClass);
	      if (_so == null)
		continue;
	      QWPushSubServicesOperations _self = (QWPushSubServicesOperations)_so.servant;
	      try {
	        	        _self.unsubscribe(domainStr,chanStr);
	      }
	      finally {
		_servant_postinvoke(_so);
	      }
	    }
	    else {
	      OutputStream _os = null;
	      try {
	        _os = _request("unsubscribe",true);
	        // Same argument order as subscribe: domain first, then channel.
	        _os.write_string(domainStr);
	        _os.write_string(chanStr);
	        _is = _invoke(_os);
	        return;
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
	    break;
	  } while (true);
	}

} // End class _QWPushSubServicesStub
