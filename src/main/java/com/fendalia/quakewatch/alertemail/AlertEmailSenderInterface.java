package com.fendalia.quakewatch.alertemail;

import com.fendalia.quakewatch.alert.AlertMsgDateFormatterInterface;
import com.fendalia.quakewatch.alert.AlertSenderInterface;
import com.fendalia.quakewatch.util.JavaMailUtil;
import com.fendalia.util.gis.LocationPlacesInterface;

/**
 * Interface AlertEmailSenderInterface allows access to a common email
 * message sender object.
 *
 */
public interface AlertEmailSenderInterface extends AlertSenderInterface
{
  /**
   * Returns the alert message date/time formatter object in use.
   * @return The alert message date/time formatter object in use.
   */
  public AlertMsgDateFormatterInterface getAlertMsgDateFormatter();

  /**
   * Returns the JavaMailUtil object held by this class.  This will
   * give access to 'getErrorMessageString()'.
   * @return The JavaMailUtil object held by this class.
   */
  public JavaMailUtil getJavaMailUtilObj();

  /**
   * Returns the location places object in use.
   * @return The location places object in use.
   */
  public LocationPlacesInterface getLocationPlaces();

  /**
   * Returns the program revision info string.
   * @return Program revision string in format: "program-name
   * revision-string".
   */
  public String getProgramRevisionText();

  /**
   * Checks if "test" mode is in effect for this object.
   * @return true if "test" mode is in effect for this object; false
   * if not.
   */
  public boolean isTestMode();

  /**
   * Sends an email message to the given recipient.  All exceptions
   * will be caught by this method.
   * @param recipObj the target recipient object.
   * @param emailMsgObj the message object containing text to send.
   * @return true if message was sent successfully; false if error.
   */
  boolean sendEmailMessage(AlertEmailRecipientInterface recipObj,
                        AlertEmailMessageInterface emailMsgObj);
}

/* end of interface AlertEmailSenderInterface */
