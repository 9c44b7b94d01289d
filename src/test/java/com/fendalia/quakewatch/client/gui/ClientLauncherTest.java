/*
 * Runs the installer launcher's main class in a child JVM through ClientProbe with the "close"
 * action, then checks the printed window title, menu names and map line, and that the
 * configuration file now exists.
 */
package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's installer launcher starts the client, whose window shows its menus and map. */
class ClientLauncherTest
{
  @Test
  void launcherStartsClient(@TempDir Path dir) throws Exception
  {
    final String out = ClientProbe.run(dir, install4j.com.isti.quakewatch.client.gui.QWClient.class.getName(),
                                       "http://127.0.0.1:9/", "close");
    assertTrue(out.contains("frame CISN Display version 3.17.211 showing=true"), out);
    assertTrue(out.contains("menus [Program, Map, Layers, Event, Alarms, Help]"), out);
    assertTrue(out.contains("map showing=true"), out);
    // The child JVM's working directory is the temporary directory, so the configuration must have
    // been written there by the client before it exited.
    assertTrue(Files.exists(dir.resolve("conf/QWClientConfig.xml")));
  }
}
