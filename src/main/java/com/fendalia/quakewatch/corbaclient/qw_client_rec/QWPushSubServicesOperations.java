package com.fendalia.quakewatch.corbaclient.qw_client_rec;

/**
 * This interface provides an external user with a means to subscribe with
 * <code>QWManager</code> to receive XML messages sent by publishers.
 *
 * @see QWPushSubServices
 */
public interface QWPushSubServicesOperations
{

  /**
   * This method may be called periodically by
   * the callback server to determine whether a connection is still active
   * and existing.  This method must return immediately and must not do
   * anything that may block the execution of the callback server.
   */
  void checkConnection ();

  /**
   * Connects a receive message callback object
   * to this implementation.
   * @param recMsgCallBackObj QWRecMsgCallBack object.
   * @param initialEnableFlag true to enable callback initially (should
   * always be true), false to not enable
   */
  void connectRecMsgCallBack (
    QWRecMsgCallBack  recMsgCallBackObj,
    boolean           initialEnableFlag);

  /**
   * Enables or disables the receive message callback.
   * @param enabledFlag true to enable the call-back, false to disable.
   */
  void setCallBackEnabled (
    boolean           enabledFlag);

  /**
   * Disconnect an external subscriber, called from callback object.
   * @return A result string.
   */
  String disconnectSubscriber ();

  /**
   * Subscribe with <code>QWManager</code> to receive XML messages for
   * the given domain and channel.
   * <p>Usage is as follows:<br>
   *     subscribe("domain","channel")
   * <p> Use * for no filtering on either the domain or channel
   * or to receive all messages.
   *
   * @param domainStr domain.
   * @param channelStr channel.
   * @see #unsubscribe
   */
  void subscribe(
    String domainStr,
    String channelStr);

  /**
   * Un-Subscribe from <code>QWManager</code> to receive XML messages for
   * the given domain and channel (domain=* and channel=* means
   * all messages).
   * <p>This link only matches subscriptions for the same
   * external client that was previously subscribed with
   * <code>QWManager</code> for the given Subject.
   *
   * @param domainStr domain.
   * @param channelStr channel.
   * @see #subscribe
   */
  void unsubscribe (
    String domainStr,
    String channelStr);

}
