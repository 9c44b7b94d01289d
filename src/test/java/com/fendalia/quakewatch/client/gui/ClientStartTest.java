package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client starts as a new user would (no event server): its window shows the menus, the
 * map with its layers and the event list, without popups; the settings changed are saved on
 * exit and read back on the next start.
 */
class ClientStartTest
{
  @Test
  void clientStartsSavesSettingsOnExitAndReadsThemBack(@TempDir Path dir) throws Exception
  {
    final String noServer = "http://127.0.0.1:9/";
    String out = ClientProbe.run(dir, QWClient.class.getName(), noServer, "exit");
    assertTrue(out.contains("frame CISN Display version 3.17.211 showing=true"), out);
    assertTrue(out.contains("menus [Program, Map, Layers, Event, Alarms, Help]"), out);
    assertTrue(out.contains("map showing=true layers=[Earthquakes, Alarm Regions]"), out);
    assertTrue(out.contains("list showing=true"), out);
    assertTrue(out.contains("status Not connected / Could not download default configuration"), out);
    assertTrue(out.contains("legend true scale=1.0E7"), out);
    assertTrue(out.contains("dialogs []"), out);
    final String cfg = Files.readString(dir.resolve("conf/QWClientConfig.xml"));
    assertTrue(cfg.contains("showLegend = false") && cfg.contains("userMapScale = 5000000.0"), cfg);

    out = ClientProbe.run(dir, QWClient.class.getName(), noServer, "close");
    assertTrue(out.contains("legend false scale=5000000.0"), out);
    assertTrue(Files.readString(dir.resolve("conf/QWClientConfig.xml")).contains("showLegend = false"));
  }
}
