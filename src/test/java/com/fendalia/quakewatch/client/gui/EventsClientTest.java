package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.EventServices;

/**
 * The client's event jobs against the event services stand-in serving a copy of the sample data
 * (stubs/event-data): five events in the feed, one with a detail file and ShakeMap products.
 */
class EventsClientTest
{
  private static final String ALL = "list ci40000001:5.4+ nc70000002:3.1+ us7000tsu1:6.8+ ci40000004:2.4+ nn00000005:4.0+";
  @TempDir Path dir;
  private Path data;
  private EventServices hub;

  @BeforeEach
  void startServices() throws Exception
  {
    data = dir.resolve("data");
    final Path src = Paths.get("stubs/event-data");
    try(Stream<Path> files = Files.walk(src))
    {
      for(Path f : (Iterable<Path>)files::iterator)
        Files.copy(f, data.resolve(src.relativize(f).toString()));
    }
    hub = new EventServices(0, data);
    hub.start();
  }

  @AfterEach
  void stopServices()
  {
    hub.stop();
  }

  private EventsProbe.Session client(List<String> jvmArgs, String... settings) throws Exception
  {
    return new EventsProbe.Session(Files.createDirectories(dir.resolve("client")),
        "http://127.0.0.1:" + hub.getPort() + "/", jvmArgs, settings);
  }

  /** Polled events are listed and drawn; one that leaves the feed goes from the list and the map. */
  @Test
  void feedEventsAreShownAndPruned() throws Exception
  {
    try(EventsProbe.Session c = client(List.of()))
    {
      assertEquals(ALL + "\n", c.send("wait list " + ALL));
      assertTrue(c.send("wait status Receiving").contains("status Connected / Receiving push notifications"));
      assertEquals("at drawn\n", c.send("wait at:38.82,-122.8 drawn"));     //nc70000002
      final Path feed = data.resolve("feed/events.json");
      final String text = Files.readString(feed);
      final int id = text.indexOf("\"id\": \"nc70000002\"");
      Files.writeString(feed, text.substring(0, text.lastIndexOf("\n  {", id)) + text.substring(text.indexOf("\n  }", id) + 5));
      hub.disconnect();      //the client reconnects and reads the feed again
      assertEquals(ALL.replace(" nc70000002:3.1+", "") + "\n", c.send("wait list !nc70000002"));
      assertEquals("at empty\n", c.send("wait at:38.82,-122.8 empty"));
    }
  }

  /**
   * A minimum version above the client's keeps it from reading events ("Update this program"); a
   * feed that is not JSON is reported; both are read again until they are right.
   */
  @Test
  void tooOldVersionAndBadFeedAreReported() throws Exception
  {
    final Path props = data.resolve("QWClientDefaultsConfig.props"), feed = data.resolve("feed/events.json");
    final String propsText = Files.readString(props), feedText = Files.readString(feed);
    Files.writeString(props, propsText.replace("minVersion = 3.17", "minVersion = 3.18"));
    Files.writeString(feed, "{\"type\":\"FeatureCollection\",\"features\":[");
    try(EventsProbe.Session c = client(List.of()))
    {
      assertTrue(c.send("wait status Update").contains("status Not connected / Update this program"));
      assertEquals("list\n", c.send("list"));
      Files.writeString(props, propsText);
      assertTrue(c.send("wait status Could not").contains("status Not connected / Could not read events"));
      Files.writeString(feed, feedText);
      assertEquals(ALL + "\n", c.send("wait list " + ALL));
    }
  }

  /** A pushed event is listed without a poll; a pushed update replaces the older version. */
  @Test
  void pushedEventAndUpdateAreShown() throws Exception
  {
    try(EventsProbe.Session c = client(List.of()))
    {
      c.send("wait status Receiving");
      Files.createDirectories(data.resolve("push"));
      for(String name : new String[] {"new-event.json", "update-event.json"})
        Files.copy(data.resolve("push-examples/" + name), data.resolve("push/" + name));
      hub.pushDroppedFiles();
      final String list = c.send("wait list nc70000002:3.4");
      assertTrue(list.contains("list ci40000006:4.6+ ci40000001:5.4+ nc70000002:3.4+ us7000tsu1"), list);
      assertEquals(6, list.split(" ").length - 1, list);
    }
  }

  /** The events received are recorded with EVENT_OUTPUT and replayed with EVENT_INPUT. */
  @Test
  void eventsAreRecordedAndReplayed() throws Exception
  {
    final Path rec = dir.resolve("rec/events.log");
    try(EventsProbe.Session c = client(List.of("-DEVENT_OUTPUT=" + rec)))
    {
      c.send("wait list " + ALL);
    }
    final Path log;
    try(Stream<Path> files = Files.list(rec.getParent()))
    {
      log = files.filter(f -> f.getFileName().toString().matches("events\\d{8}\\.log")).findFirst().get();
    }
    final String text = Files.readString(log);
    assertTrue(text.contains("\"url\":\"http://127.0.0.1:" + hub.getPort() + "/feed/events.json\"") &&
               text.contains("\"id\":\"us7000tsu1\""), text);
    hub.stop();
    //a name that cannot be opened is reported once and passed over; then the client sits idle
    try(EventsProbe.Session c = client(List.of("-DEVENT_INPUT=" + dir.resolve("rec/nosuch.log") + " " + log)))
    {
      assertEquals(ALL + "\n", c.send("wait list " + ALL));
      assertTrue(c.send("wait status Loaded").contains("Loaded events"));
      assertFalse(c.send("wait dialogs !Loading").contains("Loading"));
      final Duration cpu = c.cpuTime();
      Thread.sleep(3000);
      assertTrue(c.cpuTime().minus(cpu).toMillis() < 1500, "busy while idle");
      try(Stream<Path> logs = Files.list(dir.resolve("client/log")))
      {
        final String clientLog = Files.readString(logs.findFirst().get());
        assertEquals(1, clientLog.split("could not create event reader", -1).length - 1, clientLog);
      }
    }
  }

  /**
   * The product buttons and Show Products list the products (downloading the event detail),
   * which open in the browser, as does the event page; Find Event and next ShakeMap/tsunami
   * select events.
   */
  @Test
  void productsEventPageAndSelection() throws Exception
  {
    try(EventsProbe.Session c = client(List.of()))
    {
      c.send("wait list " + ALL);
      c.send("select ci40000001");
      c.send("button Products");
      String popup = c.send("wait popup ShakeMap");
      assertTrue(popup.contains("USGS Event Page") && popup.contains("ShakeMap Intensity"), popup);
      c.send("popup-click ShakeMap Intensity");
      assertTrue(c.awaitOutput("BROWSE http://127.0.0.1:" + hub.getPort() + "/product/ci40000001/intensity.jpg"));
      c.send("button ShakeMap");
      popup = c.send("wait popup Download Shape Files");
      assertTrue(popup.contains("View Intensity Webpage") && popup.contains("Download & Display Stations on Map"), popup);
      c.send("menu FindEvent");
      c.send("dialog us7000tsu1");
      assertTrue(c.send("wait selected us7000tsu1").contains("selected us7000tsu1"));
      c.send("menu SelectNextShakeMap");
      assertTrue(c.send("wait selected ci40000001").contains("selected ci40000001"));
      c.send("menu SelectPrevTsunami");
      assertTrue(c.send("wait selected us7000tsu1").contains("selected us7000tsu1"));
      c.send("menu ShowUSGSEventPage");
      assertTrue(c.awaitOutput("BROWSE https://earthquake.usgs.gov/earthquakes/eventpage/us7000tsu1/executive"));
      c.send("menu ShowProducts");
      assertTrue(c.send("wait popup Origin").contains("popup [USGS Event Page, Origin]"));
    }
  }

  /**
   * With ShakeMap auto-display on, the ShakeMap layer of the event is added from its
   * shape.zip; it can be removed and shown again, and the stations layer added from the
   * stationlist.json.
   */
  @Test
  void shakeMapAndStationLayers() throws Exception
  {
    try(EventsProbe.Session c = client(List.of(), "shakeMapDisplayFlag = true"))
    {
      assertTrue(c.send("wait layers ShakeMap").contains("ci40000001 ShakeMap 5.4"));
      assertTrue(Files.exists(dir.resolve("client/ShakeMaps/ci40000001_ShakeMap_mi.shp")));
      c.send("wait status Receiving");
      Thread.sleep(3000);    //the feed read after connecting shows the ShakeMap again
      c.send("select ci40000001");
      c.send("button ShakeMap");
      c.send("popup-click Remove Intensity from Map");
      assertFalse(c.send("wait layers !ShakeMap").contains("ShakeMap"));
      c.send("button ShakeMap");
      c.send("popup-click Download & Display Stations on Map");
      assertTrue(c.send("wait layers Stations").contains("Stations"));
      c.send("menu DisplayShakeMapOnMap");
      assertTrue(c.send("wait layers ShakeMap").contains("ShakeMap"));
    }
  }
}
