package com.fendalia.quakewatch.alertemail;

import com.fendalia.quakewatch.alert.AlertRecipientInterface;

/**
 * Interface AlertEmailRecipientInterface defines information about an entity
 * that will receive alert messages via email.
 */
public interface AlertEmailRecipientInterface extends AlertRecipientInterface
{
  /**
   * Returns a string representing the email address list.
   * @return A string representing the email address list.
   */
  public String getEmailAddressListStr();
}
