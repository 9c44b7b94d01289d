package com.fendalia.quakewatch.alert;

import com.fendalia.util.UtilFns;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class AlertMsgDateFormatter provides methods to create formatted date
 * strings for alert recipient messages, and can be set to use a currently
 * assigned time zone.
 */
public class AlertMsgDateFormatter
                         implements AlertMsgDateFormatterInterface
{
  /** Date format string for long date strings. */
  public static final String LONG_DATE_FMTSTR = "yyyy/MM/dd HH:mm:ss.SSS z";
  /** Date format string for short date strings. */
  public static final String SHORT_DATE_FMTSTR = "yyyy/MM/dd HH:mm:ss z";

  /** GMT-date/time formatter for long dates. */
  protected final DateFormat gmtLongDateFormatter =
      UtilFns.createDateFormatObj(LONG_DATE_FMTSTR,UtilFns.GMT_TIME_ZONE_OBJ);
  /** Local-date/time formatter for long dates. */
  protected final DateFormat localLongDateFormatter =
      UtilFns.createDateFormatObj(LONG_DATE_FMTSTR,TimeZone.getDefault());
  /** Date formatter for short dates. */
  protected final DateFormat shortDateFormatter =
      UtilFns.createDateFormatObj(SHORT_DATE_FMTSTR,TimeZone.getDefault());

  /**
   * Updates the local time zone.
   * @param useGmtFlag true if GMT time zone should be used for
   * short date/time formatter; false if the local time zone should be
   * used.
   * @param newTZIdStr new time zone ID string.
   * @param updShortFlag true to update short date/time formatter,
   * false to not.
   */
  @Override
  public void updateLocalTimeZone(boolean useGmtFlag,String newTZIdStr,
                                                   boolean updShortFlag)
  {    //update long date/time formatters (time zone)
    // DateFormat objects are not thread-safe. Every setTimeZone and format call on a formatter
    // therefore runs while holding that formatter's own lock.
    final TimeZone tmZneObj;
    synchronized(localLongDateFormatter)
    {
      // The long local formatter always takes the new zone. The parsed zone is kept so the short
      // formatter can reuse it without parsing the ID a second time.
      localLongDateFormatter.setTimeZone(
                               tmZneObj=UtilFns.parseTimeZoneID(newTZIdStr));
    }
    // When useGmtFlag is false, the short formatter follows the new local zone. When it is true,
    // the short formatter changes only if updShortFlag is set; otherwise it keeps whatever zone it
    // had.
    if(!useGmtFlag)
    {    //time zone set
      synchronized(shortDateFormatter)
      {
        shortDateFormatter.setTimeZone(tmZneObj);
      }
    }
    else if(updShortFlag)
    {    //GMT flag was set; update short date/time formatter (GMT zone)
      synchronized(shortDateFormatter)
      {
        shortDateFormatter.setTimeZone(UtilFns.GMT_TIME_ZONE_OBJ);
      }
    }
  }

  /**
   * Updates the time zone used for the short date formatter.
   * @param useGmtFlag true if GMT time zone should be used for
   * short date/time formatter; false if the local time zone should be
   * used.
   * @param newTZIdStr new time zone ID string.
   */
  @Override
  public void updateShortDateFmtZone(boolean useGmtFlag,String newTZIdStr)
  {    //update short date/time formatter (time zone)
    synchronized(shortDateFormatter)
    {
      // The zone ID is parsed only when GMT is not requested, so newTZIdStr is ignored when
      // useGmtFlag is true.
      shortDateFormatter.setTimeZone((useGmtFlag) ? UtilFns.GMT_TIME_ZONE_OBJ :
                                              UtilFns.parseTimeZoneID(newTZIdStr));
    }
  }

  /**
   * Formats a long date/time value to a localized string values.
   * @param dateVal the date/time value to be formatted.
   * @param gmtFlag true if GMT time zone should be used for
   * short date/time formatter; false if the local time zone should be
   * used.
   * @return A string containing the formatted date/time value.
   */
  @Override
  public String formatLongMsgDate(Date dateVal,boolean gmtFlag)
  {
    String retStr;
    // The GMT long formatter's zone is fixed at creation. Only the local one is changed by
    // updateLocalTimeZone.
    if(gmtFlag)
    {
      synchronized(gmtLongDateFormatter)
      {
        retStr = gmtLongDateFormatter.format(dateVal);
      }
    }
    else
    {
      synchronized(localLongDateFormatter)
      {
        retStr = localLongDateFormatter.format(dateVal);
      }
    }
    return retStr;
  }

  /**
   * Formats a short date/time value to a localized string values.
   * @param dateVal the date/time value to be formatted.
   * @return A string containing the formatted date/time value.
   */
  @Override
  public String formatShortMsgDate(Date dateVal)
  {
    String retStr;
    synchronized(shortDateFormatter)
    {
      retStr = shortDateFormatter.format(dateVal);
    }
    return retStr;
  }
}
