package com.fendalia.quakewatch.corbaclient.qw_client_rec;

/**
 * Receive-message callback proxy for pushing received messages from
 * <code>QWManager</code> to the external subscriber.
 *
 * @see QWRecMsgCallBack
 */
public interface QWRecMsgCallBackOperations
{

  /**
   * Call-back used to push XML messages to the external subscriber.
   * @param msgStr message string.
   * @return true if message was sent, false if a problem occured trying
   * to send the message.
   */
  boolean receiveMessage (String msgStr);

}
