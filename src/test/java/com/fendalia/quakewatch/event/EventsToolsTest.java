/*
 * Starts one EventServices HTTP server on a system-chosen port for the whole class, and points
 * each tool at URLs under its base address or at files in the resource folder. Most tools' main
 * methods run in this JVM, and the run helper captures what they print to System.out. The hub
 * listener instead runs as a child java process, and a daemon thread collects its output while the
 * test keeps pushing a message to the hub. The last test drives QWEventReader and
 * SignalrEventsListener directly and collects each delivered QWEvent into a list through a method
 * reference.
 */
package com.fendalia.quakewatch.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.fendalia.omutil.JsonParserTest;
import com.fendalia.omutil.SeismicNetworkInfoFactory;
import com.fendalia.quakewatch.common.UsgsStationList;
import com.fendalia.quakewatch.common.UsgsVolcanoList;
import com.fendalia.quakewatch.util.FdsnNetworks;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.EventServices;

/**
 * The event tools on the sample data served by the event services stand-in or on
 * files, and the faults that reading events meets (bad JSON, unreachable feed, bad features).
 */
class EventsToolsTest
{
  /**
   * Folder relative to the working directory that holds the volcano, network, region and
   * fault-path inputs.
   */
  private static final String RES = "src/test/resources/com/fendalia/quakewatch/event/";
  private static EventServices hub;
  /**
   * Set once in startServices and ends in '/', so paths such as "feed/events.json" are appended
   * directly.
   */
  private static String base;

  @BeforeAll
  static void startServices() throws Exception
  {
    // AWT reads the headless setting once: read it now, before a tool sets it for this JVM.
    java.awt.GraphicsEnvironment.isHeadless();
    // Port 0 lets the system choose a free port, and getPort reports the one bound; the served
    // data comes from stubs/event-data under the working directory.
    hub = new EventServices(0, Paths.get("stubs/event-data").toAbsolutePath());
    hub.start();
    base = "http://127.0.0.1:" + hub.getPort() + "/";
  }

  @AfterAll
  static void stopServices()
  {
    hub.stop();
  }

  /** Runs a tool's main and returns what it printed (the headless setting it makes is undone). */
  private static String run(Runnable main)
  {
    // Both the stream and the property are saved before the tool runs, so the finally block can
    // restore them, including a property that was not set at all.
    final PrintStream out = System.out;
    final String headless = System.getProperty("java.awt.headless");
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try
    {
      main.run();
    }
    finally
    {
      System.setOut(out);
      // A null saved value means the property was absent, so it is cleared; System.setProperty
      // would throw on a null value.
      if(headless == null)
        System.clearProperty("java.awt.headless");
      else
        System.setProperty("java.awt.headless", headless);
    }
    // ByteArrayOutputStream.toString decodes the captured bytes with the platform charset.
    return bytes.toString();
  }

  private static String feature(String id, double mag, long time)
  {
    // Longitude, latitude and depth are fixed at -117.6, 35.7 and 8.2, with status "reviewed" and
    // types ",origin,"; the tests expect these to print as "Verified" and "Products: [Origin]",
    // and an empty id gives a feature with no usable ID.
    return "{\"type\":\"Feature\",\"id\":\"" + id + "\",\"properties\":{\"mag\":" + mag + ",\"time\":" + time +
        ",\"status\":\"reviewed\",\"net\":\"ci\",\"types\":\",origin,\"},\"geometry\":{\"coordinates\":[-117.6,35.7,8.2]}}";
  }

  /** SignalrEventsListener URL token prints the events the hub pushes; the hub got the token. */
  @Test
  void hubListenerPrintsPushedEvents() throws Exception
  {
    // The child JVM uses the same java binary and class path, and stderr is merged into stdout so
    // one reader sees everything it prints.
    final Process proc = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), SignalrEventsListener.class.getName(),
        base + "hub", "token-1").redirectErrorStream(true).start();
    final StringBuffer output = new StringBuffer();
    // read blocks, so reading runs on its own thread; StringBuffer is synchronized, so the test
    // thread can search it while this thread appends.
    final Thread reader = new Thread(() ->
      {
        try
        {
          final byte[] buf = new byte[4096];
          // The loop ends at end of stream, and the exception raised when the process is destroyed
          // also ends it quietly.
          for(int n; (n=proc.getInputStream().read(buf)) > 0; )
            output.append(new String(buf, 0, n));
        }
        catch(Exception ex)
        {
        }
      });
    // As a daemon, a thread left blocked in read does not keep the test JVM alive.
    reader.setDaemon(true);
    reader.start();
    try
    {
      // The listener may not be connected when the first pushes go out, so the test pushes again
      // every 200 ms, up to 150 times (about 30 s), and stops as soon as the event line appears.
      for(int i=0; i<150 && output.indexOf("Event ID:  ci40000077") < 0; ++i)
      {
        // Each push carries the current time, so the event is not skipped as too old.
        hub.push("{\"data\":[" + feature("ci40000077", 4.2, System.currentTimeMillis()) + "]}");
        Thread.sleep(200);
      }
      assertTrue(output.toString().contains("Event ID:  ci40000077, Status:  Verified, Date:  ") &&
                 output.toString().contains("Magnitude:  4.2, Depth:  8.2, Data Source:  ci, Latitude:  35.700, Longitude:  -117.600, Products: [Origin]"), output.toString());
      assertTrue(hub.tokens.contains("token-1"), hub.tokens.toString());
    }
    finally
    {
      // The child is destroyed and then waited on for up to 10 s, so it does not outlive the test.
      proc.destroy();
      proc.waitFor(10, TimeUnit.SECONDS);
    }
  }

  /** QWEventReaderTest prints the events of the feed and of an event detail; QWProductType its types. */
  @Test
  void readerToolsPrintEventsAndProductTypes()
  {
    // Two inputs are read in turn: the feed listing, whose first event is us7000tsu1, and the
    // detail of one ci event with three product types.
    String out = run(() -> QWEventReaderTest.main(new String[] {base + "feed/events.json", base + "detail/ci40000001.json"}));
    assertTrue(out.contains("Event ID:  us7000tsu1, Status:  Verified, Date:  ") &&
               out.contains("Magnitude:  6.8, Depth:  10.0, Data Source:  us, Latitude:  40.400, Longitude:  -125.600, Products: [Origin]") &&
               out.contains("Data Source:  ci, Latitude:  35.700, Longitude:  -117.600, Products: [Did You Feel It?, Origin, ShakeMap]") &&
               out.contains("generated="), out);
    out = run(() -> QWProductType.main(new String[] {"losspager", "ground-failure", "feelit"}));
    // One line is expected per argument, mapping each product code to its display name.
    assertEquals("losspager -> Pager\nground-failure -> Ground Failure\nfeelit -> Did You Feel It?\n", out);
  }

  /** The station, volcano, network, region and location-file tools print what they read. */
  @Test
  void dataToolsPrintWhatTheyRead()
  {
    String out = run(() -> UsgsStationList.main(new String[] {base + "product/ci40000001/stationlist.json"}));
    // Only the count and the first of the four stations are checked.
    assertTrue(out.startsWith("size=4\n( 0) name=CI.WRC2, lat=35.95, lon=-117.65\n"), out);
    // The volcano list is read from a local file through a file: URI rather than from the HTTP
    // server.
    out = run(() -> UsgsVolcanoList.main(new String[] {Paths.get(RES + "volcanoes.json").toUri().toString()}));
    assertEquals("size=2\n( 0) name=Mount Shasta, lat=41.41, lon=-122.19, colorCode=GREEN\n" +
                 "( 1) name=Lassen, lat=40.49, lon=-121.51, colorCode=YELLOW\n", out);
    final FdsnNetworks networks = new FdsnNetworks();    //what its main does; it logs the networks
    networks.load(Paths.get(RES + "fdsn-networks.json").toUri().toString());
    assertEquals("Southern California Seismic Network", networks.getName("CI"));
    // Lower-case codes are expected to match too, as "nc" finds the NC entry.
    assertEquals("Northern California Seismic Network", networks.getName("nc"));
    assertEquals("XA", networks.getName("xa"));
    out = run(() -> SeismicNetworkInfoFactory.main(new String[] {RES + "regions.txt"}));
    // One line is expected per region: code, name, URL, then polygon corners as longitude,latitude
    // pairs, with the first corner repeated at the end.
    assertEquals("NC,Northern California Seismic Network,https://ncedc.org/,-125.5,42.0,-120.0,42.0,-120.0,39.0,-125.5,42.0\n", out);
    out = run(() -> JsonParserTest.main(new String[] {RES + "fault-path.json"}));
    // A "$ 3 locations" header is expected, followed by each point as longitude,latitude with six
    // decimals.
    assertEquals("$ 3 locations\n-118.550000,35.350000\n-117.600000,35.550000\n-116.800000,35.600000\n", out);
  }

  /**
   * A feed that is not JSON or cannot be reached is the reader's error and gives no event;
   * features without an ID, too old or not maps are skipped, in the feed and in pushed messages.
   */
  @Test
  void badFeedsAndFeaturesAreSkipped(@TempDir Path dir) throws Exception
  {
    final List<QWEvent> got = new ArrayList<>();
    // The JSON is cut off inside the first feature, so parsing fails.
    Files.writeString(dir.resolve("bad.json"), "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":");
    final QWEventReader reader = new QWEventReader(got::add, dir.resolve("bad.json").toUri().toURL());
    reader.run();
    // String.valueOf turns a null error into "null", so contains cannot throw and the failure
    // message stays readable.
    assertTrue(String.valueOf(reader.getError()).contains("JsonSyntaxException"), reader.getError());
    final int closedPort;
    // Binding port 0 and closing the socket at once yields a port that nothing is likely to be
    // listening on, so the connection is refused.
    try(ServerSocket s = new ServerSocket(0))
    {
      closedPort = s.getLocalPort();
    }
    reader.setUrl(new URL("http://127.0.0.1:" + closedPort + "/feed/events.json"));
    reader.run();
    assertTrue(String.valueOf(reader.getError()).contains("ConnectException"), reader.getError());
    // Neither failed read may deliver anything to the handler.
    assertTrue(got.isEmpty());

    final long now = System.currentTimeMillis();
    // Four entries: ci1 is valid, the second has an empty ID, ci3 is eight days old (8 ×
    // 86,400,000 ms), and "text" is not an object; only ci1 should get through.
    final String features = feature("ci1", 3.0, now) + "," + feature("", 3.1, now) + "," +
        feature("ci3", 3.2, now - 8 * 86_400_000L) + ",\"text\"";
    Files.writeString(dir.resolve("feed.json"), "{\"type\":\"FeatureCollection\",\"features\":[" + features + "]}");
    reader.setUrl(dir.resolve("feed.json").toUri().toURL());
    reader.run();
    assertNull(reader.getError());
    // Two deliveries are expected: the ci1 event, then a QWEventIdList naming the feed IDs that
    // passed, here only ci1.
    assertEquals(2, got.size());
    assertEquals("ci1", got.get(0).getEventIDKey());
    assertEquals(List.of("ci1"), ((QWEventIdList)got.get(1)).getEventIdList());

    got.clear();
    // The listener is not started; invoke is called directly with message objects, just as pushed
    // messages would arrive.
    final SignalrEventsListener listener = new SignalrEventsListener(base + "hub", "newMessage", null, got::add);
    // A message that is not a map, and a map whose "data" is not a list, must both deliver
    // nothing.
    listener.invoke("text");
    listener.invoke(Map.of("data", "text"));
    // Gson turns the JSON into a Map whose "data" is a list holding the same four entries plus
    // ci4; only ci1 and ci4 pass, and unlike the feed, no ID list follows.
    listener.invoke(new Gson().fromJson("{\"data\":[" + features + "," + feature("ci4", 3.3, now) + "]}", Map.class));
    assertEquals("[ci1, ci4]", got.stream().map(QWEvent::getEventIDKey).toList().toString());
  }
}
