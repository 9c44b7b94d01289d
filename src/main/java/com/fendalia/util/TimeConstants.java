package com.fendalia.util;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.TimeZone;

/**
 * Interface TimeConstants holds time constants; classes implement it to
 * use the names unqualified.
 */
public interface TimeConstants
{
  /** The UTC zone. */
  public static final ZoneId UTC = ZoneOffset.UTC;
  /** The UTC time zone. */
  public static final TimeZone UTC_TIME_ZONE_OBJ = TimeZone.getTimeZone("UTC");
  /** The default time zone for displayed times (UTC). */
  public static final TimeZone DEFAULT_TIMEZONE = UTC_TIME_ZONE_OBJ;
}
