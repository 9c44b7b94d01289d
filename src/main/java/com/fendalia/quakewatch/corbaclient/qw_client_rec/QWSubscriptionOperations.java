package com.fendalia.quakewatch.corbaclient.qw_client_rec;

/**
 * QWSubscription extends QWSubscriptionOperations interface as
 * a remote object.
 */
public interface QWSubscriptionOperations
{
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
  public String connectPushSubscriberTo(String subscriberNameStr, DomainChanBlk[] domainChanBlkArr, QWPushSubServicesHolder subServicesHolder);

  /**
   * Connects to QuakeWatch message-push server for subscription.
   * This method queries client-server for list of permitted domain/channel
   * pairs.
   * @param subscriberNameStr string identifying subscriber
   * @param subServicesHolder holder object for "QWPushSubServices" object
   * @return an empty string if successful, otherwise an error-message
   * string is returned
   */
  public String connectPushSubscriber(String subscriberNameStr, QWPushSubServicesHolder subServicesHolder);

} // End interface QWSubscriptionOperations
