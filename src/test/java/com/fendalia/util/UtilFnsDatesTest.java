/*
 * Checks two date round trips. The first is an AlertMsgDateFormatter whose long and short formats
 * follow zones set through its update methods. The second is a layer's dateCreated property,
 * written by IstiOmUtilFns and read back from Properties. The formatter test swaps the default
 * locale and restores it in finally, so later tests keep their own locale.
 */
package com.fendalia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fendalia.omutil.IstiOmUtilFns;
import com.fendalia.quakewatch.alert.AlertMsgDateFormatter;

import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Dates as alert messages and map layers format and read them through UtilFns. */
class UtilFnsDatesTest
{
  /**
   * The 123 ms part shows up only in the long format, which lets the short-format assertions check
   * that milliseconds are dropped.
   */
  private static final Date DATE = new Date(1700000000123L);   // 2023-11-14 22:13:20.123 UTC

  @Test
  void alertMessageDatesFollowTheConfiguredZones()
  {
    final Locale saveLocale = Locale.getDefault();
    // Fixed to US so the zone abbreviations GMT and PST come out as asserted, since zone display
    // names depend on the default locale.
    Locale.setDefault(Locale.US);
    try
    {
      final AlertMsgDateFormatter fmt = new AlertMsgDateFormatter();
      assertEquals("2023/11/14 22:13:20.123 GMT", fmt.formatLongMsgDate(DATE, true));
      // 22:13:20 UTC is 14:13:20 in Los Angeles, which is eight hours behind on standard time in
      // November, hence PST.
      fmt.updateLocalTimeZone(false, "America/Los_Angeles", false);
      assertEquals("2023/11/14 14:13:20.123 PST", fmt.formatLongMsgDate(DATE, false));
      assertEquals("2023/11/14 14:13:20 PST", fmt.formatShortMsgDate(DATE));
      // With true, the short format shows GMT even though a zone ID is given.
      fmt.updateShortDateFmtZone(true, "America/Los_Angeles");
      assertEquals("2023/11/14 22:13:20 GMT", fmt.formatShortMsgDate(DATE));
      // an unknown zone ID falls back to GMT
      fmt.updateLocalTimeZone(false, "No/Such_Zone", false);
      assertEquals("2023/11/14 22:13:20.123 GMT", fmt.formatLongMsgDate(DATE, false));
    }
    finally
    {
      Locale.setDefault(saveLocale);
    }
  }

  @Test
  void layerDateCreatedPropertyReadsBackAndRejectsOtherText()
  {
    final Properties props = new Properties();
    // The text written by getDateCreatedProperty must parse back to an equal Date, milliseconds
    // included.
    props.setProperty("quakes.dateCreated", IstiOmUtilFns.getDateCreatedProperty(DATE));
    assertEquals(DATE, IstiOmUtilFns.getDateCreated("quakes.", props));
    // Text that doesn't parse gives null rather than an exception.
    props.setProperty("quakes.dateCreated", "yesterday");
    assertNull(IstiOmUtilFns.getDateCreated("quakes.", props));
  }
}
