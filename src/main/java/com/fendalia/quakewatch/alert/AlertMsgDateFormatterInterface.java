package com.fendalia.quakewatch.alert;

import java.util.Date;

/**
 * Interface AlertMsgDateFormatterInterface provides methods to create formatted date
 * strings for alert recipient messages, and can be set to use a currently
 * assigned time zone.
 */
public interface AlertMsgDateFormatterInterface
{
  /**
   * Updates the local time zone.
   * @param useGmtFlag true if GMT time zone should be used for
   * short date/time formatter; false if the local time zone should be
   * used.
   * @param newTZIdStr new time zone ID string.
   * @param updShortFlag true to update short date/time formatter,
   * false to not.
   */
  public void updateLocalTimeZone(boolean useGmtFlag,String newTZIdStr,
                                                  boolean updShortFlag);

  /**
   * Updates the time zone used for the short date formatter.
   * @param useGmtFlag true if GMT time zone should be used for
   * short date/time formatter; false if the local time zone should be
   * used.
   * @param newTZIdStr new time zone ID string.
   */
  public void updateShortDateFmtZone(boolean useGmtFlag,String newTZIdStr);

  /**
   * Formats a long date/time value to a localized string values.
   * @param dateVal the date/time value to be formatted.
   * @param gmtFlag true if GMT time zone should be used for
   * short date/time formatter; false if the local time zone should be
   * used.
   * @return A string containing the formatted date/time value.
   */
  public String formatLongMsgDate(Date dateVal,boolean gmtFlag);

  /**
   * Formats a short date/time value to a localized string values.
   * @param dateVal the date/time value to be formatted.
   * @return A string containing the formatted date/time value.
   */
  public String formatShortMsgDate(Date dateVal);
}
