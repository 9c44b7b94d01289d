package com.fendalia.quakewatch.corbaclient.qw_client_rec;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/**
 * QWSubscription extends QWSubscriptionOperations interface as
 * a remote object.
 */
public class _QWSubscriptionStub
	extends ObjectImpl
	implements QWSubscription
{
  /**
   * Must match the ID in QWSubscriptionHelper and QWSubscriptionPOA.
   */
  static final String[] _ids_list = {"IDL:com/fendalia/quakewatch/corbaclient/qw_client_rec/QWSubscription:1.0"};

	// Methods

  public String[] _ids() {
  	return _ids_list;
  }

	private static final Class _opsClass = com.fendalia.quakewatch.corbaclient.qw_client_rec.QWSubscriptionOperations.class;

	/**
	 * Connects to QuakeWatch message-push server for subscription.
	 * This method allows specification of message domain/channel pairs via
	 * a "DomainChanBlk" array.
	 * @param subscriberNameStr string identifying subscriber
	 * @param domainChanBlkArr array of "DomainChanBlk" objects
	 * @param subServicesHolder holder object for "QWPushSubServices" object
	 * @return an empty string if successful, otherwise an error-message
	 * string is returned
	 */
	public String connectPushSubscriberTo(String subscriberNameStr,DomainChanBlk[] domainChanBlkArr,QWPushSubServicesHolder subServicesHolder) {
	  // Retries on a null ServantObject or a RemarshalException with no limit. A user exception
	  // becomes UNKNOWN carrying its ID.
	  ServantObject _so;
	  InputStream _is = null;
	  do {
	    if (_is_local()) {
	      _so = _servant_preinvoke("connectPushSubscriberTo",_opsClass);
	      if (_so == null)
		continue;
	      QWSubscriptionOperations _self = (QWSubscriptionOperations)_so.servant;
	      // Colocated calls hand the caller's holder to the servant, which fills it directly.
	      try { 	java.lang.String $result = $result=_self.connectPushSubscriberTo(subscriberNameStr,domainChanBlkArr,subServicesHolder);
	        return $result;
	      }
	      finally {
		_servant_postinvoke(_so);
	      }
	    }
	    else {
	      OutputStream _os = null;
	      try {
	        _os = _request("connectPushSubscriberTo",true);
	        _os.write_string(subscriberNameStr);
	        // The sequence follows the name, matching the read order in QWSubscriptionPOA.
	        DomainChanBlkSeqHelper.write(_os,domainChanBlkArr);
	        _is = _invoke(_os);
	        String $result = _is.read_string();
	        // The out reference is read after the result string and replaces any earlier holder
	        // value. The holder must be non-null.
	        subServicesHolder.value = QWPushSubServicesHelper.read(_is);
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
	 * Connects to QuakeWatch message-push server for subscription.
	 * This method queries client-server for list of permitted domain/channel
	 * pairs.
	 * @param subscriberNameStr string identifying subscriber
	 * @param subServicesHolder holder object for "QWPushSubServices" object
	 * @return an empty string if successful, otherwise an error-message
	 * string is returned
	 */
	public String connectPushSubscriber(String subscriberNameStr,QWPushSubServicesHolder subServicesHolder) {
	  ServantObject _so;
	  InputStream _is = null;
	  do {
	    if (_is_local()) {
	      _so = _servant_preinvoke("connectPushSubscriber",_opsClass);
	      if (_so == null)
		continue;
	      QWSubscriptionOperations _self = (QWSubscriptionOperations)_so.servant;
	      try { 	java.lang.String $result = $result=_self.connectPushSubscriber(subscriberNameStr,subServicesHolder);
	        return $result;
	      }
	      finally {
		_servant_postinvoke(_so);
	      }
	    }
	    else {
	      OutputStream _os = null;
	      try {
	        _os = _request("connectPushSubscriber",true);
	        _os.write_string(subscriberNameStr);
	        _is = _invoke(_os);
	        String $result = _is.read_string();
	        // Same reply layout as connectPushSubscriberTo: the result string, then the out
	        // reference placed into the caller's holder.
	        subServicesHolder.value = QWPushSubServicesHelper.read(_is);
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

} // End class _QWSubscriptionStub
