/*
 * Checks, with a client child process pointed at a local event services instance whose served
 * defaults require version 99.0, that the status display asks for an update and that the updater
 * then runs and exits with code 0, as shown by the client's log files.
 */
package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.EventServices;

/**
 * When the downloaded defaults ask for a newer version, the status display says so and a
 * click on it starts the program updater (the installer runtime's updater stand-in).
 */
class ClientUpdateTest
{
  @Test
  void tooOldVersionClickOnStatusStartsUpdater(@TempDir Path dir) throws Exception
  {
    // The defaults file is written before the services start, so the client's first download
    // already carries the too-high minimum version.
    final Path served = Files.createDirectories(dir.resolve("served"));
    Files.writeString(served.resolve("QWClientDefaultsConfig.props"), "minVersion=99.0\n");
    // Port 0 is passed, and the port actually bound is read back with getPort to build the
    // client's base URL.
    final EventServices services = new EventServices(0, served);
    services.start();
    // The client runs in its own base directory, apart from the served files, and its log files
    // are read from there afterwards.
    final Path base = Files.createDirectories(dir.resolve("base"));
    try
    {
      final String out = ClientProbe.run(base, QWClient.class.getName(),
                                         "http://127.0.0.1:" + services.getPort() + "/", "update");
      assertTrue(out.contains("status Not connected / Update this program"), out);
    }
    finally
    {
      // Stopping the services in finally keeps a failed assertion from leaving them running.
      services.stop();
    }
    final String log;
    try(Stream<Path> files = Files.list(base.resolve("log")))
    {
      // A log file that cannot be read counts as empty, and all log files are joined, so the
      // checks below pass whichever file holds the lines.
      log = files.map(f -> { try { return Files.readString(f); } catch(Exception e) { return ""; } })
                 .collect(Collectors.joining());
    }
    assertTrue(log.contains("Updater stand-in (launcher 786)"), log);
    assertTrue(log.contains("Program updater:  EXITED (0)"), log);
  }
}
