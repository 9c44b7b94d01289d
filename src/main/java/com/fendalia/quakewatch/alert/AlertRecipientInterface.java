package com.fendalia.quakewatch.alert;

import com.fendalia.util.queue.NotifyEventQueue;

/**
 * Contract shared by alert recipients: an ID, the queue used by the alert-processing thread, and
 * the global-alarm filtering flag.
 */
public interface AlertRecipientInterface
{
  /**
   * Returns an ID string for the recipient.
   * @return An ID string for the recipient.
   */
  public String getRecipID();

  /**
   * Returns the notify event queue for the thread used to process
   * alert messages for this object.
   * @return A NotifyEventQueue object.
   */
  public NotifyEventQueue getAlertMessageQueue();

  /**
   * Checks if global-alarm filtering is enabled for this recipient.
   * @return true if global-alarm filtering is enabled; false if not.
   */
  public boolean isGlobalAlarmEnabled();
}
