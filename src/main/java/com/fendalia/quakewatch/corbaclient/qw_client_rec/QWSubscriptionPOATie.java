package com.fendalia.quakewatch.corbaclient.qw_client_rec;

import org.omg.PortableServer.POA;

/**
 * QWSubscription extends QWSubscriptionOperations interface as
 * a remote object.
 */
public class QWSubscriptionPOATie
	extends QWSubscriptionPOA
{
	// instance variables

  private QWSubscriptionOperations _tie;
  /**
   * Optional. When it is null, _default_POA uses the inherited default.
   */
  private POA _poa;

  // Constructors

  /**
   * class QWSubscriptionPOATie constructor
   */
  public QWSubscriptionPOATie(QWSubscriptionOperations tieObject) {
  	_tie = tieObject;
  }

  /**
   * class QWSubscriptionPOATie constructor
   */
  public QWSubscriptionPOATie(QWSubscriptionOperations tieObject, POA poa) {
  	_tie = tieObject;
  	_poa = poa;
  }

  // Methods

  public QWSubscriptionOperations _delegate() {
  	return _tie;
  }

  /**
   * Later calls go to the new delegate. A null delegate makes the next operation throw
   * NullPointerException.
   */
  public void _delegate(QWSubscriptionOperations delegate_) {
  	_tie = delegate_;
  }

  /**
   * The POA given at construction takes precedence over the inherited default.
   */
  public POA _default_POA() {
    if (_poa != null) {
    	return _poa;
    } else {
  		return super._default_POA();
    }
  }

	// Methods overridden from QWSubscriptionOperations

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
	public String connectPushSubscriberTo(String subscriberNameStr, DomainChanBlk[] domainChanBlkArr, QWPushSubServicesHolder subServicesHolder) {
		// The caller's holder is passed straight through, so the tied object fills the out
		// parameter in place.
		return _tie.connectPushSubscriberTo(subscriberNameStr, domainChanBlkArr, subServicesHolder);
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
	public String connectPushSubscriber(String subscriberNameStr, QWPushSubServicesHolder subServicesHolder) {
		// Same pass-through as connectPushSubscriberTo. The empty-string-on-success result is
		// returned unchanged.
		return _tie.connectPushSubscriber(subscriberNameStr, subServicesHolder);
	}

} // End class QWSubscriptionPOATie
