/*
 * Builds events from GeoJSON feature text with QWEventReader and checks them against a
 * ClientConfigManager whose settings are loaded from property text. The alarm test links a
 * QWRegionLayer as region manager, sets alarm regions and compares the levels checkAlarmEvent
 * returns. The filter test records data-changed notifications and checks passesFilter against a
 * magnitude, latitude/longitude box and age filter.
 */
package com.fendalia.quakewatch.client.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.quakewatch.client.gui.QWRegionLayer;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.event.QWEventReader;
import com.fendalia.util.CfgPropItem;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONValue;
import org.junit.jupiter.api.Test;

/**
 * The client's alarm and filter settings (as ClientConfigManager holds them) applied to events
 * read from the feed's GeoJSON form.
 */
class ClientPartsAlarmFilterTest
{
  /** An event read as the feed reader reads one; mag null for none. */
  static QWEvent event(String id, Double mag, double lat, double lon, Instant time)
  {
    // A null mag is concatenated as the JSON literal null, giving an event with no magnitude.
    // GeoJSON coordinates run lon, lat, depth, so lon comes first. The id is inserted unescaped,
    // so it must not contain quotes.
    final String json = "{\"type\":\"Feature\",\"id\":\"" + id + "\",\"properties\":{\"mag\":" + mag +
        ",\"time\":" + time.toEpochMilli() + ",\"net\":\"ci\"},\"geometry\":{\"type\":\"Point\"," +
        "\"coordinates\":[" + lon + "," + lat + ",8.0]}}";
    // The reader is given the current time, null for its second argument and a consumer that
    // ignores what it receives.
    return QWEventReader.readEvent(System.currentTimeMillis(), null,
                                   (Map<?, ?>)JSONValue.parse(json), e -> { });
  }

  /** The alarm regions set in the settings reach the region manager; events inside alarm. */
  @Test
  void alarmRegionsAndMagnitudesGiveVisualAudibleOrNoAlarm()
  {
    final ClientConfigManager cfg = new ClientConfigManager(null);
    // load returns true only if every line is accepted. Visual alarms need magnitude 4.5 and
    // audible alarms need 6.
    assertTrue(cfg.getProgramCfgProperties().load("visualAlarmMinMag=4.5\naudibleAlarmMinMag=6\n"));
    final QWRegionLayer regionMgr = new QWRegionLayer();
    // The layer is linked before the regions are set, and its getMainRegionObjs() then supplies
    // the regions to every check.
    cfg.alarmConfig.setRegionMgrObj(regionMgr);
    cfg.alarmConfig.regionsAlarmProp.setValueString(
        "LA:polygon(33,-119,35,-119,35,-117,33,-117);Bay:circle(37.8,-122.3,50)");
    final Instant now = Instant.now();
    // One buffer is shared by every check, but only the first assertion shows its text on failure.
    final StringBuffer why = new StringBuffer();
    // 34.0,-118.2 lies inside the LA polygon (lat 33..35, lon -119..-117), and 6.2 reaches both
    // thresholds, giving 3.
    assertEquals(3, cfg.alarmConfig.checkAlarmEvent(event("a", 6.2, 34.0, -118.2, now),
                                                     regionMgr.getMainRegionObjs(), why), why.toString());
    // 37.9,-122.2 is about 14 km from the Bay centre, well within 50. Magnitude 4.8 reaches the
    // visual threshold of 4.5 but not the audible one of 6, giving 1.
    assertEquals(1, cfg.alarmConfig.checkAlarmEvent(event("b", 4.8, 37.9, -122.2, now),
                                                     regionMgr.getMainRegionObjs(), why));
    // Inside LA, but 4.4 is below the visual threshold of 4.5.
    assertEquals(0, cfg.alarmConfig.checkAlarmEvent(event("c", 4.4, 34.0, -118.2, now),
                                                     regionMgr.getMainRegionObjs(), why));
    // Latitude 40 lies outside both regions.
    assertEquals(0, cfg.alarmConfig.checkAlarmEvent(event("d", 7.0, 40.0, -118.2, now),
                                                     regionMgr.getMainRegionObjs(), why), "outside");
    assertEquals(0, cfg.alarmConfig.checkAlarmEvent(event("e", null, 34.0, -118.2, now),
                                                     regionMgr.getMainRegionObjs(), why), "no magnitude");
    // no regions defined: anywhere alarms
    cfg.alarmConfig.regionsAlarmProp.setValueString("");
    // With no regions set, an event at 10,10 still alarms. Magnitude 6.0 equals the audible
    // threshold, so the threshold counts as reached.
    assertEquals(3, cfg.alarmConfig.checkAlarmEvent(event("f", 6.0, 10.0, 10.0, now),
                                                         regionMgr.getMainRegionObjs(), why));
  }

  /** Filter changes notify the "Filters" group listener; events outside the filter fail. */
  @Test
  void filterSelectsEventsByMagnitudeBoxAndAge()
  {
    final ClientConfigManager cfg = new ClientConfigManager(null);
    final List<Object> changed = new ArrayList<>();
    // Each notification's argument is recorded so that its group can be checked.
    cfg.filterConfig.addDataChangedListener(changed::add);
    // The minimum longitude of 170 is greater than the maximum of -110, which gives a box that
    // crosses the 180° meridian.
    assertTrue(cfg.getProgramCfgProperties().load("filterMinMagnitude=2.5\nfilterMinLatitude=30\n" +
        "filterMaxLatitude=45\nfilterMinLongitude=170\nfilterMaxLongitude=-110\ndispMaxAgeDays=3\n"));
    assertFalse(changed.isEmpty());
    for (Object item : changed)
      assertEquals("Filters", ((CfgPropItem)item).getGroupSelObj());   // QWEventUpdater's refilter test
    final Instant now = Instant.now();
    // Magnitude 3.0 is at least 2.5, latitude 35 lies within 30..45, and longitude -118 lies in
    // the part of the box west of -110.
    assertTrue(cfg.filterConfig.passesFilter(event("a", 3.0, 35.0, -118.0, now)));
    // Longitude 175 lies in the 170..180 part of the wrapped box.
    assertTrue(cfg.filterConfig.passesFilter(event("b", 3.0, 40.0, 175.0, now)), "box across 180");
    assertFalse(cfg.filterConfig.passesFilter(event("c", 2.0, 35.0, -118.0, now)), "small");
    assertFalse(cfg.filterConfig.passesFilter(event("d", null, 35.0, -118.0, now)), "no magnitude");
    // Longitude -100 lies east of the box's -110 edge.
    assertFalse(cfg.filterConfig.passesFilter(event("e", 3.0, 35.0, -100.0, now)), "east of box");
    assertFalse(cfg.filterConfig.passesFilter(event("f", 3.0, 50.0, -118.0, now)), "north of box");
    // Four days is older than dispMaxAgeDays=3 allows.
    assertFalse(cfg.filterConfig.passesFilter(event("g", 3.0, 35.0, -118.0,
                                                    now.minus(4, ChronoUnit.DAYS))), "too old");
  }
}
