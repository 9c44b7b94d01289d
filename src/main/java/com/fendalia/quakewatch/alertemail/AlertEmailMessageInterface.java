package com.fendalia.quakewatch.alertemail;

/**
 * Interface AlertEmailMessageInterface defines methods that allow access
 * to the content of the alert e-mail message.
 */
public interface AlertEmailMessageInterface
{
  /**
   * Column width used to center the report header lines in AlertEmailMessage.
   */
  public static final int CENTER_FIELD_LEN = 78;

  /**
   * Returns a formatted string representing the message contents.
   * @return A string representing the message contents.
   */
  public String getMessageTextString();

  /**
   * Returns a string representing the subject of the message.
   * @return A string representing the subject of the message.
   */
  public String getSubjectTextString();
}
