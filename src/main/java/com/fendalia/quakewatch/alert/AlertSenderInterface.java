package com.fendalia.quakewatch.alert;

/**
 * Interface AlertSenderInterface defines the methods required for classes
 * that send alert messages.
 */
public interface AlertSenderInterface
{
  /**
   * Sends an alert message to the given recipient.
   * @param recipObj the recipient.
   * @param eventObj an event object.
   * @return true if the message was sent successfully; false if not.
   */
  public boolean sendMessage(AlertRecipient recipObj,Object eventObj);

  /**
   * Returns a string that can be displayed to identify this object.
   * @return A string that can be displayed identifying this object.
   */
  public String getDisplayStr();

  /**
   * Returns the maximum number of times to retry sending a message.
   * @return The maximum number of times to retry sending a message.
   */
  public int getMaxSendMessageRetries();
}
