package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test/Stop Alarm from the menu; an alarm region drawn on the map in the Alarm Regions
 * dialog; a pushed event raises the alarm only inside the region and only while alarms are not
 * disabled from the alarm panel.
 */
class GuiAlarmTest
{
  @Test
  void alarmsFromMenuRegionsEventsAndDisablePanel(@TempDir Path dir) throws Exception
  {
    final String out = GuiProbe.run(dir, "", "hub", "wait status|Receiving",
        "menu TestAlarm", "print alarm", "menu StopAlarm", "print alarm",
        "menu AlarmRegions", "button Alarm Regions|Add",
        "click 35,-120", "click 35,-117", "click 33,-117", "click 33,-120",
        "button Add Region|OK", "button Alarm Regions|OK", "wait regions|polygon",
        "push north.json", "wait list|nc10000004", "print alarm",
        "push south.json", "wait alarm|on", "menu StopAlarm",
        "button |Disable Alarms", "push south2.json", "wait list|ci10000006", "print alarm");
    assertTrue(out.contains("> menu TestAlarm\n> print alarm\nalarm on\n> menu StopAlarm\n> print alarm\nalarm off\n"), out);
    assertTrue(out.contains("regions Region1:polygon(35.0"), out);
    assertTrue(out.contains("list nc10000004 nc10000003 ci10000002 ci10000001\n> print alarm\nalarm off\n> push south.json\n> wait alarm|on\nalarm on\n"), out);
    assertTrue(out.endsWith("list ci10000006 ci10000005 nc10000004 nc10000003 ci10000002 ci10000001\n> print alarm\nalarm off disabled\n"), out);
  }
}
