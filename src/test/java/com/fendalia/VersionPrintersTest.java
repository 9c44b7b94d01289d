/*
 * Checks that each version printer writes one expected line, by running its main with standard
 * output captured.
 */
package com.fendalia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** The version printers print their name and version line. */
public class VersionPrintersTest {
  public static String run(Runnable main) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer; the finally restores the real stream even if
    // main throws.
    System.setOut(new PrintStream(out, true));
    try {
      main.run();
    } finally {
      System.setOut(old);
    }
    // trim drops the trailing line separator.
    return out.toString().trim();
  }

  @Test
  void printersShowNameAndVersion() {
    // The expected version comes from the project.version system property, or 1.0.0 when unset.
    String v = System.getProperty("project.version", "1.0.0");
    assertEquals("com.fendalia.signalr Version " + v,
        run(() -> com.fendalia.signalr.App.main(new String[0])));
    assertEquals("com.fendalia.msal4j Version " + v,
        run(() -> com.fendalia.msal4j.App.main(new String[0])));
    assertEquals("com.fendalia.signalr Version " + v + " SignalR version: "
        + com.fendalia.signalr.Version.getSignalrVersion(),
        run(() -> com.fendalia.signalr.Version.main(new String[0])));
    assertEquals("ISTI Desktop version 1.1.174",
        run(() -> com.fendalia.util.desktop.Version.main(new String[0])));
  }
}
