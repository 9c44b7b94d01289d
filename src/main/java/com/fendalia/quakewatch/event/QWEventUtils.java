package com.fendalia.quakewatch.event;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.TimeConstants;

import java.time.Instant;
import java.util.Date;
import java.util.List;

/**
 * Utility that manages {@link QWEvent} information.
 */
public class QWEventUtils extends QWUtils implements QWEventConstants, TimeConstants
{
  /**
   * Check if the 2 {@link QWEvent} objects are equal.
   * @param event1 the 1st {@link QWEvent}
   * @param event2 the 2nd {@link QWEvent}
   * @return true when objects are equal
   */
  public static boolean equals(final QWEvent event1, final QWEvent event2)
  {
    // Identity first covers two nulls; otherwise both must be non-null and every listed field must
    // match, and fields not listed here are ignored.
    return (event1 == event2) || (
      (event1 != null) && (event2 != null) &&
      equals(event1.getEventIDKey(), event2.getEventIDKey()) &&
      equals(event1.getVersionObj(), event2.getVersionObj()) &&
      equals(event1.getDataSource(), event2.getDataSource()) &&
      equals(event1.getMagnitudeObj(), event2.getMagnitudeObj()) &&
      equals(event1.getTime(), event2.getTime()) &&
      (event1.getLatitude() == event2.getLatitude()) &&
      (event1.getLongitude() == event2.getLongitude()) &&
      equals(event1.getDepthObj(), event2.getDepthObj()) &&
      (event1.isVerified() == event2.isVerified()));
  }

  /**
   * Returns the given event time age in days.
   * @param eventTime the event time
   * @return the given event time age in days.
   */
  public static int getAgeDays(final long eventTime)
  {
    return getAgeDays(System.currentTimeMillis(), eventTime);
  }

  /**
   * Returns the given event time age in days.
   * @param dateTime date time to use for 'now' value
   * @param eventTime the event time
   * @return the given event time age in days.
   */
  public static int getAgeDays(final long dateTime, final long eventTime)
  {
    // 86400000 milliseconds per day
    return (int)((dateTime - (eventTime)) / 86400000L);
  }

  /**
   * Convert the object value to a {@link Instant} date time.
   * @param value the object value
   * @return the {@link Instant} date time, or {@link #NO_INSTANT} when invalid
   */
  public static Instant getDateTime(final Object value)
  {
    final Instant dateTime;
    // Accepts Instant, Date or Number; Gson parses JSON numbers as Double, and longValue drops any
    // fraction. Anything else, including null and strings, gives NO_INSTANT.
    if (value instanceof Instant)
    {
      dateTime = (Instant)value;
    }
    else if (value instanceof Date)
    {
      dateTime = Instant.ofEpochMilli(((Date)value).getTime());
    }
    else if (value instanceof Number)
    {
      final long epochMilli = ((Number)value).longValue();
      dateTime = Instant.ofEpochMilli(epochMilli);
    }
    else
    {
      dateTime = NO_INSTANT;
    }
    return dateTime;
  }

  /**
   * Returns the standard text summary of the given event.
   * @param event the {@link QWEvent}
   * @return the standard text summary
   */
  public static String getDisplayString(final QWEvent event)
  {
    // A deleted event shows only its ID.
    if (event.isDeleted())
    {
      return "deleted ID#=" + event.getEventIDKey();
    }
    return "ID#=" + event.getEventIDKey() + " " + event.getDataSource() +
      event.getVersionString() + " " + event.getDateTimeString() + " mag=" +
      event.getMagnitudeValueString() + " depth=" + event.getDepthString() +
      " " + event.getLatitudeString() + " " + event.getLongitudeString();
  }

  /**
   * Returns the default number of days in the past to process events.
   * @return the default number of days in the past to process events
   */
  public static int getMaxAgeDays()
  {
    return 7;
  }

  /**
   * Returns the number of days in the past to process events.
   * @param client {@link QWClient}
   * @return the number of days in the past to process events
   */
  public static int getMaxAgeDays(final QWClient client)
  {
    int days = QWEventUtils.getMaxAgeDays();
    if (client != null)
    {
      // The client setting can only raise the default of 7 days, never lower it.
      days = Math.max(client.cfgObj.filterConfig.dispMaxAgeDaysProp.intValue(), days);
    }
    return days;
  }

  /**
   * Returns the tool tip string of the given {@link QWEvent}.
   * @param event the {@link QWEvent}
   * @return the tool tip string
   */
  public static String getToolTipString(final QWEvent event)
  {
    // Only the date-time and magnitude; QWEventDisplay caches this value and clears it when either
    // one changes.
    return event.getDateTimeString() + "  " + event.getMagnitudeValueString();
  }

  /**
   * Returns a string with the given event values.
   * @param event the event
   * @return a string with this event values.
   */
  public static String getValuesText(final QWEvent event)
  {
    final String status = event.getStatus();
    // getStatus must not return null, because a switch on a null String throws
    // NullPointerException; "Deleted" is matched case-sensitively here.
    switch (status)
    {
      case "Deleted":
      {
        return String.format("Event ID:  %s, Status: %s",
          event.getEventIDKey(), status);
      }
      default:
      {
        String associatedStr = "";
        final List<String> associatedEventIds = event.getAssociatedEventIDs();
        if (!associatedEventIds.isEmpty())
        {
          associatedStr = "Associated IDs: " + associatedEventIds + ", ";
        }
        return String.format(
          "Event ID:  %s, Status:  %s, %sDate:  %s, Time:  %s, Magnitude:  %s, Depth:  %s, Data Source:  %s, Latitude:  %s, Longitude:  %s, Products: %s",
          event.getEventIDKey(), event.getStatus(), associatedStr, event.getDateString(),
          event.getTimeString(), event.getMagnitudeValueString(), event.getDepthString(),
          event.getDataSource(), event.getLatitudeString(), event.getLongitudeString(),
          event.getProductTypes());
      }
    }
  }

  /**
   * Check if the {@link Instant} date time older than max age days.
   * @param dateTime the {@link Instant}
   * @param maxAgeDays the number of days in the past to process events
   * @return true when age more than max age days
   */
  public static boolean isOld(final Instant dateTime, int maxAgeDays)
  {
    // A null or NO_INSTANT time counts as old, so callers drop events without a usable time;
    // NO_INSTANT is matched by identity.
    if ((dateTime != null) && (dateTime != NO_INSTANT))
    {
      // Ages are whole days, truncated: an event 6.9 days old gives 6, which is under 7 and kept,
      // while exactly 7 days counts as old; future times give 0 or less and are kept.
      final int eventAgeDays = QWEventUtils.getAgeDays(dateTime.toEpochMilli());
      // A zero or negative maximum falls back to the 7-day default.
      if (maxAgeDays <= 0)
      {
        maxAgeDays = QWEventUtils.getMaxAgeDays();
      }
      if (eventAgeDays < maxAgeDays)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns a String with a standard event information values displayed.
   * @param string the standard text summary of an event
   * @return summary of an event
   */
  public static String toEventString(final String string)
  {
    // Pads the summary with two spaces on each side.
    return "  " + string + "  ";
  }

  /**
   * Returns a String with a standard event information values displayed.
   * @param event the event
   * @return the String with a standard event information values displayed.
   */
  public static String toString(final QWEvent event)
  {
    return toEventString(event.getToolTipString());
  }
}
