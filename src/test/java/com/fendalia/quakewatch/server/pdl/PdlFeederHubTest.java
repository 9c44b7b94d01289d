package com.fendalia.quakewatch.server.pdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.quakewatch.server.QWPdlFeeder;
import com.fendalia.quakewatch.server.QWServerCallback;
import standin.PdlHub;
import com.fendalia.util.IstiXmlUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * QWPdlFeeder receives the sample products (stubs/pdl-products) from the PDL hub
 * stand-in and hands them to the server callback as messages in update-time order;
 * a restarted feeder gets only products its tracking file does not list.
 */
class PdlFeederHubTest
{
  /**
   * Filled from the feeder's delivery thread and read from the test thread, so copy-on-write lists
   * are used.
   */
  final List<String> msgs = new CopyOnWriteArrayList<>();
  final List<Long> times = new CopyOnWriteArrayList<>();

  @Test
  void hubProductsComeOutInUpdateTimeOrderOnce(@TempDir Path dir) throws Exception
  {
    final Path prodsDir = dir.resolve("products");
    // Products are copied so the test can add a new product folder without touching the stubs.
    copyTree(Path.of("stubs/pdl-products"), prodsDir);
    final PdlHub hub = new PdlHub(0, prodsDir.toFile());
    hub.start();
    final String settings = "pdlServerHost=localhost\npdlServerPort=" + hub.getPort() +
        "\npdlAlternateServers=\npdlRetryDelay=200\npdlTrackingFile=" + dir.resolve("track.dat") +
        "\npdlReceiverStorage=" + dir.resolve("storage") + "\n";
    QWPdlFeeder feeder = startFeeder(settings);
    // The sample folder is expected to yield exactly seven messages.
    waitForMsgs(7);
    feeder.stopFeeder();
    // Generated times must rise strictly from message to message, not merely stay equal.
    for(int i=1; i<times.size(); ++i)
      assertTrue(times.get(i-1) < times.get(i), times.toString());
    assertMsg(0, "<Latitude>35.7712</Latitude>", "<Depth>10.5</Depth>", "<TypeKey>Mww</TypeKey>", "<Value>5.3</Value>");
    assertMsg(1, "<TypeKey>Tsunami</TypeKey>", "<Link>https://www.tsunami.gov/</Link>", "<Note>No tsunami threat</Note>");
    assertMsg(2, "<TypeKey>DidYouFeelIt</TypeKey>", "<Version>2</Version>",
              "<Link>https://earthquake.usgs.gov/earthquakes/eventpage/us7000pdlx#dyfi</Link>");
    assertMsg(3, "<Comment>", "<TypeKey>TectonicSummary</TypeKey>",
              "<Text>The earthquake occurred as the result of strike-slip faulting at shallow depth.</Text>");
    assertMsg(4, "<TypeKey>ShakeMapURL</TypeKey>", "<Version>03</Version>", "<Note>25 km SW of Ridgecrest, CA</Note>",
              "<Link>https://earthquake.usgs.gov/archive/product/shakemap/us7000pdlx/us/");
    assertMsg(5, "<Version>2</Version>", "<Value>5.4</Value>");
    assertMsg(6, "<Version>3</Version>", "<Value>5.5</Value>");
    for(String m : msgs)
      assertTrue(m.contains("<DataSource>us</DataSource><EventID>7000pdlx</EventID>"), m);

    // Only the product added below should arrive, because the tracking file already lists the
    // seven.
    msgs.clear();            //a new feeder with the same tracking file:
    feeder = startFeeder(settings);
    // The new product is built outside the hub's folder and moved in, so it appears there only
    // once product.properties is complete.
    final Path newDir = dir.resolve("95-link-new");
    Files.createDirectories(newDir);
    Files.writeString(newDir.resolve("product.properties"), "source=us\ntype=impact-link\n" +
        "code=us7000pdlx-pager\nupdateTime=now\nproperty.eventsource=us\nproperty.eventsourcecode=7000pdlx\n" +
        "property.url=https://earthquake.usgs.gov/earthquakes/eventpage/us7000pdlx/pager\n");
    Files.move(newDir, prodsDir.resolve("95-link-new"));
    waitForMsgs(1);
    // The extra wait gives any re-sent old product time to show up before the size check.
    Thread.sleep(1500);
    feeder.stopFeeder();
    hub.stop();
    assertEquals(1, msgs.size(), msgs.toString());
    // An impact-link product whose code ends in "-pager" becomes a LinkURL message with Code
    // "Pager".
    assertMsg(0, "<TypeKey>LinkURL</TypeKey>", "<Code>Pager</Code>");
  }

  @Test
  void storageSettingWithDotElementStillStoresContentFiles(@TempDir Path dir) throws Exception
  {  //ShakeMap version and link come only from its stored download/metadata.xml file
    final Path prodsDir = dir.resolve("products");
    for(String name : new String[] {"30-shakemap", "90-origin-live"})    //live one ends the backlog
      copyTree(Path.of("stubs/pdl-products", name), prodsDir.resolve(name));
    final PdlHub hub = new PdlHub(0, prodsDir.toFile());
    hub.start();
    final QWPdlFeeder feeder = startFeeder("pdlServerHost=localhost\npdlServerPort=" + hub.getPort() +
        "\npdlAlternateServers=\npdlRetryDelay=200\npdlTrackingFile=" + dir.resolve("track.dat") +
        "\npdlReceiverStorage=" + dir.resolve("./storage") + "\n");
    waitForMsgs(2);
    feeder.stopFeeder();
    hub.stop();
    assertMsg(0, "<TypeKey>ShakeMapURL</TypeKey>", "<Version>03</Version>",
              "<Link>https://earthquake.usgs.gov/archive/product/shakemap/us7000pdlx/us/");
  }

  @Test
  void backlogRecordsWithEqualUpdateTimesAreAllDispatched() throws Exception
  {
    final QWPdlFeeder feeder = startFeeder(null);
    // "a" and "b" share an update time one minute in the past, while "c" lies one minute ahead.
    final long t = System.currentTimeMillis() - 60000;
    for(String id : new String[] {"b", "a", "a", "c"})
    {  //"a" twice: the same product delivered again
      final QWConvMsgRecord rec = new QWConvMsgRecord(new Element("DataMessage").setAttribute("Id", id), 1, null, 0);
      rec.setUpdateTimeObj(new Date(id.equals("c") ? t + 120000 : t));    //"c" is live
      rec.setRecordIdStr(id);
      feeder.processRecord(rec);
    }
    waitForMsgs(3);
    feeder.stopFeeder();
    // Pulls the Id attribute from each message. Records with equal times come out as a then b, and
    // the repeated "a" appears once.
    assertEquals("[a, b, c]", msgs.stream().map(m -> m.replaceAll(".*Id=\"(\\w)\".*", "$1")).toList().toString());
  }

  QWPdlFeeder startFeeder(String settings) throws Exception
  {
    final QWPdlFeeder feeder = new QWPdlFeeder();
    feeder.setCallbackObj(new QWServerCallback()
    {
      public String getServerHostAddress() { return "127.0.0.1"; }
      // Collapsing whitespace between tags lets assertions match adjacent elements such as
      // "<DataSource>us</DataSource><EventID>".
      public String dataEvent(String d,String t,String n,Element e,Date g,boolean c,String h,long m)
      {
        times.add(g.getTime());
        msgs.add(IstiXmlUtils.elementToString(e).replaceAll(">\\s+<", "><"));
        return "ok";
      }
      public String dataEvent(String d,String t,String n,String s,boolean c,String h,long m) { return "error"; }
      // This variant forwards to the element method with c false, so both routes are recorded the
      // same way.
      public String dataEvent(String d,String t,String n,Element e,Date g,String h,long m)
      {
        return dataEvent(d, t, n, e, g, false, h, m);
      }
      // Gives the last recorded generated time, or 0 before any message.
      public long getLastTimeGeneratedVal() { return times.isEmpty() ? 0 : times.get(times.size()-1); }
    });
    // With null settings the feeder is left unconfigured and unstarted, for direct processRecord
    // calls.
    if(settings == null)
      return feeder;         //records handed in directly
    feeder.processFeederSettings(settings);
    feeder.startFeeder();
    return feeder;
  }

  void waitForMsgs(int count)
  {
    // Gives up after 30 s and reports the messages received so far.
    assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
      while(msgs.size() < count)
        Thread.sleep(100);
    }, () -> msgs.toString());
  }

  void assertMsg(int idx, String... parts)
  {
    for(String p : parts)
      assertTrue(msgs.get(idx).contains(p), idx + ": " + msgs.get(idx));
  }

  static void copyTree(Path from, Path to) throws Exception
  {
    // Files.walk lists each directory before its contents, so each directory exists before its
    // files are copied. COPY_ATTRIBUTES keeps the files' modification times.
    try(Stream<Path> paths = Files.walk(from))
    {
      for(Path p : (Iterable<Path>)paths::iterator)
      {
        final Path dest = to.resolve(from.relativize(p).toString());
        if(Files.isDirectory(p))
          Files.createDirectories(dest);
        else
          Files.copy(p, dest, StandardCopyOption.COPY_ATTRIBUTES);
      }
    }
  }
}
