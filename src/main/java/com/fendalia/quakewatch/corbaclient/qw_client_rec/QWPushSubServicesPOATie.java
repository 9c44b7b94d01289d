package com.fendalia.quakewatch.corbaclient.qw_client_rec;

/**
 * Tie servant that forwards the <code>QWPushSubServices</code> calls,
 * which let an external user subscribe with <code>QWManager</code> to
 * receive XML messages sent by publishers, to a delegate object.
 *
 * @see QWPushSubServices
 * @see QWRecMsgCallBack
 */

public class QWPushSubServicesPOATie extends QWPushSubServicesPOA
{
  /**
   * Every operation forwards to _tie, so it must be set before requests arrive.
   */
  private QWPushSubServicesOperations _tie;
  /**
   * Optional; when null, _default_POA falls back to the inherited default.
   */
  private org.omg.PortableServer.POA _poa;
  public QWPushSubServicesPOATie(QWPushSubServicesOperations tieObject)
  {
    _tie = tieObject;
  }
  public QWPushSubServicesPOATie(QWPushSubServicesOperations tieObject, org.omg.PortableServer.POA poa)
  {
    _tie = tieObject;
    _poa = poa;
  }
  public QWPushSubServicesOperations _delegate()
  {
    return _tie;
  }
  /**
   * Requests that start after this call go to the new delegate; a call already running finishes on
   * the old one.
   */
  public void _delegate(QWPushSubServicesOperations delegate)
  {
    _tie = delegate;
  }
  public org.omg.PortableServer.POA _default_POA()
  {
    // Uses the POA given to the constructor when there is one.
    if (_poa != null)
    {
      return _poa;
    }
    return super._default_POA();
  }

/**
 * This method may be called periodically by
 * the callback server to determine whether a connection is still active
 * and existing.  This method must return immediately and must not do
 * anything that may block the execution of the callback server.
 */
public void checkConnection ()
{
  _tie.checkConnection ();
} // checkConnection

/**
 * Connects a receive message callback object
 * to this implementation.
 * @param recMsgCallBackObj QWRecMsgCallBack object.
 * @param initialEnableFlag true to enable callback initially (should
 * always be true), false to not enable
 */
public void connectRecMsgCallBack (QWRecMsgCallBack recMsgCallBackObj,
                                   boolean initialEnableFlag)
{
  _tie.connectRecMsgCallBack (recMsgCallBackObj, initialEnableFlag);
} // connectRecMsgCallBack

/**
 * Enables or disables the receive message callback.
 * @param enabledFlag true to enable the call-back, false to disable.
 */
public void setCallBackEnabled (boolean enabledFlag)
{
  _tie.setCallBackEnabled (enabledFlag);
} // setCallBackEnabled

/**
 * Disconnect an external subscriber, called from callback object.
 * @return A result string.
 */
public String disconnectSubscriber ()
{
  return _tie.disconnectSubscriber ();
} // disconnectSubscriber

/**
 * Subscribe with <code>QWManager</code> to receive XML messages for
 * the given domain and channel (domain=* and channel=* means
 * all messages).
 * <p>Usage is as follows:<br>
 *     subscribe("domain","channel")
 * <p> Use * for no filtering.
 *
 * @param domainStr domain.
 * @param channelStr channel.
 * @see #unsubscribe
 */
public void subscribe (String domainStr, String channelStr)
{
  _tie.subscribe (domainStr, channelStr);
} // subscribe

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
public void unsubscribe (String domainStr, String channelStr)
{
  _tie.unsubscribe (domainStr, channelStr);
} // unsubscribe

} // class QWPushSubServicesPOATie
