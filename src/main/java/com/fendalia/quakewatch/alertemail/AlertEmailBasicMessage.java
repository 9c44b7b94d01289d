package com.fendalia.quakewatch.alertemail;

/**
 * Class AlertEmailBasicMessage implements the 'AlertEmailMessageInterface'
 * interface with a fixed subject and message text.
 */
public class AlertEmailBasicMessage implements AlertEmailMessageInterface
{
  /**
   * Both texts are fixed at construction and returned exactly as given, null included; no default
   * subject or body is filled in.
   */
  private final String messageTextString;
  private final String subjectTextString;

  /**
   * Creates a 'AlertEmailBasicMessage' object.
   * @param subjectTextStr text for a message subject line.
   * @param messageTextStr text for the message body.
   */
  public AlertEmailBasicMessage(String subjectTextStr, String messageTextStr)
  {
    subjectTextString = subjectTextStr;
    messageTextString = messageTextStr;
  }

  /**
   * Returns a string representing the message to be sent.
   * @return A string representing the message to be sent.
   */
  @Override
  public String getMessageTextString()
  {
    // Unlike AlertEmailMessage, no test-mode suffix is ever added to this subject or body.
    return messageTextString;
  }

  /**
   * Returns a string representing the subject of the message to be sent.
   * @return A string representing the subject of the message to be sent.
   */
  @Override
  public String getSubjectTextString()
  {
    return subjectTextString;
  }
}
