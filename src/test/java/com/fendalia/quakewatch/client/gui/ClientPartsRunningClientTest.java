/*
 * Starts one QWClient in this JVM with a temporary directory as its base write directory, and
 * every test here shares that client. Events are built from GeoJSON text by QWEventReader, with
 * ShakeMap product URLs pointing at shape.zip files that writeShapeZip builds byte by byte. Work
 * queued on the ShakeMap file manager runs apart from the test, so results are polled on the Swing
 * thread with waitFor. Tests that change the client's configuration put the old value back, since
 * later tests see the same client.
 */
package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;
import com.fendalia.quakewatch.client.utils.ShakeMapFileManager;
import com.fendalia.quakewatch.client.utils.ShakeMapLayerTask;
import com.fendalia.quakewatch.client.utils.ShakeMapLayerType;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.event.QWEventDisplay;
import com.fendalia.quakewatch.event.QWEventReader;
import com.fendalia.util.CfgPropItem;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import net.minidev.json.JSONValue;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The running client: a ShakeMap layer shown on its map from an event's shape.zip (downloaded,
 * unzipped and added by the ShakeMap file manager), then removed; its alarm manager alarming
 * on an event in the alarm regions.
 */
class ClientPartsRunningClientTest
{
  /**
   * Shared by every test and only created once, so state one test leaves behind is seen by the
   * next.
   */
  private static QWClient client;
  private static String userDir;
  private static Path baseDir;

  @BeforeAll
  static void startClient() throws Exception
  {
    baseDir = Files.createTempDirectory("qwclient");
    // Kept so the JVM-wide property can be put back when the tests end.
    userDir = System.getProperty("user.dir");
    System.setProperty("user.dir", baseDir.toString());   // the client's base write directory
    // Built on the Swing thread; invokeAndWait returns only once construction has finished, so the
    // tests never see a half-built client.
    SwingUtilities.invokeAndWait(() -> client = new QWClient(new String[0]));
  }

  @AfterAll
  static void stopClient()
  {
    client.terminateProgram(-1, null, false, false);
    System.setProperty("user.dir", userDir);
  }

  @Test
  void shakeMapFromShapeZipIsShownColoredByIntensityAndRemoved() throws Exception
  {
    // an MMI IV square around an MMI VII square
    final File zip = baseDir.resolve("shape.zip").toFile();
    // The outer square has value 4.00 and the inner one 7.00, matching the MMI IV and VII of the
    // comment above.
    writeShapeZip(zip, true);
    final QWEvent event = event("ev1", zip);
    ShakeMapFileManager.queueTask(ShakeMapLayerTask.createAddLayerTask(ShakeMapLayerType.SHAKEMAP, event, null));
    // The file manager adds the layer later, so this polls up to 20 s instead of checking once.
    assertTrue(waitFor(() -> ShakeMapLayer.getLayer(client, event) != null), "layer added");
    final ShakeMapLayer layer = ShakeMapLayer.getLayer(client, event);
    assertEquals("ev1 ShakeMap 6.1", layer.getName());
    assertEquals("2", layer.getVersion());
    assertEquals(6.1, layer.getMagnitude());
    assertEquals(34.0, layer.getLatitude());
    assertTrue(new File(baseDir.toFile(), "ShakeMaps/ev1_ShakeMap_mi.dbf").isFile(), "unzipped with prefix");
    final Layer[] layers = client.getMapBeanObj().getLayerHandler().getLayers();
    // The layer must sit at the index right after the earthquake layer in the layer handler's
    // array.
    assertEquals(layer, layers[Arrays.asList(layers).indexOf(client.getEarthquakeLayer()) + 1],
                 "placed below the earthquake layer");

    // 10 pixels a degree around 34N 118W
    final Projection proj = new Projection(34, -118,
        (float)(Projection.PIXELS_PER_METER * Projection.METERS_PER_DEGREE / 10), 100, 100);
    // ARGB so that pixels the layer leaves unpainted stay fully transparent, which is what the 0
    // check below needs.
    final BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
    SwingUtilities.invokeAndWait(() -> {
      layer.projectionChanged(new ProjectionEvent(this, proj));
      final Graphics2D g = img.createGraphics();
      layer.paint(g);
      g.dispose();
    });
    // At ten pixels a degree with 34N at row 50, row 42 is about 0.8 degrees north (34.8N), inside
    // the outer square (to 35N) but outside the inner one (to 34.4N); row 5 is about 4.5 degrees
    // north, outside both.
    final int inner = img.getRGB(50, 50), outer = img.getRGB(50, 42), outside = img.getRGB(50, 5);
    assertTrue(red(inner) > blue(inner), "VII (orange) on top inside: " + Integer.toHexString(inner));
    assertTrue(blue(outer) > red(outer), "IV (light blue) around: " + Integer.toHexString(outer));
    assertEquals(0, outside);

    // a shape.zip without intensity polygons gives no layer
    final File badZip = baseDir.resolve("bad/shape.zip").toFile();
    badZip.getParentFile().mkdirs();
    writeShapeZip(badZip, false);
    // This zip holds only readme.txt, so there are no mi.* shapes to build a layer from.
    final QWEvent badEvent = event("ev2", badZip);
    ShakeMapFileManager.queueTask(ShakeMapLayerTask.createAddLayerTask(ShakeMapLayerType.SHAKEMAP, badEvent, null));
    // The removal is queued after the failing add; once it is seen, the checks below on the readme
    // and the missing layer for ev2 are expected to hold.
    ShakeMapFileManager.queueTask(ShakeMapLayerTask.createRemoveLayerTask(ShakeMapLayerType.SHAKEMAP, event));
    assertTrue(waitFor(() -> ShakeMapLayer.getLayer(client, event) == null), "layer removed");
    assertTrue(new File(baseDir.toFile(), "ShakeMaps/ev2_ShakeMap_readme.txt").isFile());
    SwingUtilities.invokeAndWait(() -> assertNull(ShakeMapLayer.getLayer(client, badEvent)));
  }

  @Test
  void alarmManagerAlarmsOnlyForEventsInTheAlarmRegions() throws Exception
  {
    // A square from 33N to 35N and from 119W to 117W; both events sit at 118W, so only their
    // latitude decides.
    client.cfgObj.alarmConfig.regionsAlarmProp.setValueString("LA:polygon(33,-119,35,-119,35,-117,33,-117)");
    final QWAlarmManager alarms = client.getAlarmManager();
    SwingUtilities.invokeAndWait(() -> {
      // Latitude 40 is outside the region; the zip file does not exist, as only the location and
      // magnitude matter here.
      alarms.processEvent(event("far", baseDir.resolve("none.zip").toFile(), 40.0));
      assertFalse(alarms.isAlarmTriggered(), "outside the region");
      alarms.processEvent(event("near", baseDir.resolve("none.zip").toFile(), 34.0));
      assertTrue(alarms.isAlarmTriggered(), "M6.1 in the region");
      // Stopped on the Swing thread so later tests do not run with an alarm going.
      alarms.stopAlarm();
    });
  }

  /**
   * Takes the red byte, bits 16 to 23 of the ARGB value.
   */
  private static int red(int argb) { return (argb >> 16) & 0xFF; }

  /**
   * Takes the blue byte, the lowest 8 bits.
   */
  private static int blue(int argb) { return argb & 0xFF; }

  /** Polls the condition on the Swing thread for up to 20 s. */
  private static boolean waitFor(BooleanSupplier cond) throws Exception
  {
    // A one-element array so the lambda run on the Swing thread can hand its result back.
    final boolean[] ok = new boolean[1];
    // 200 tries with 100 ms sleeps between them gives the 20 s limit; it returns false on timeout
    // instead of throwing, so callers assert on the result.
    for (int i = 0; i < 200 && !ok[0]; i++)
    {
      SwingUtilities.invokeAndWait(() -> ok[0] = cond.getAsBoolean());
      if (!ok[0])
        Thread.sleep(100);
    }
    return ok[0];
  }

  /** An update that lists the ShakeMap type before its product comes marks the event as having one. */
  @Test
  void updateListingTheShakeMapTypeMarksTheEvent()
  {
    // The %s slot in properties lets the same event text be parsed with and without the "types"
    // entry.
    final String json = "{\"type\":\"Feature\",\"id\":\"ev3\",\"properties\":{\"mag\":5.0,\"time\":" +
        System.currentTimeMillis() + ",\"net\":\"ci\"%s},\"geometry\":{\"type\":\"Point\"," +
        "\"coordinates\":[-118.0,34.0,8.0]}}";
    // The first reading has no types, so the display starts with no ShakeMap listed.
    final QWEventDisplay shown = new QWEventDisplay(QWEventReader.readEvent(System.currentTimeMillis(),
        null, (Map<?, ?>)JSONValue.parse(String.format(json, "")), e -> { }));
    shown.update(QWEventReader.readEvent(System.currentTimeMillis(), null,
        (Map<?, ?>)JSONValue.parse(String.format(json, ",\"types\":\"shakemap\"")), e -> { }));
    assertTrue(shown.containsShakeMapProduct());
  }

  /** A product button hidden for lack of its product is shown when its type changes to one the event has. */
  @Test
  void hiddenProductButtonFollowsATypeChangeToAProductTheEventHas() throws Exception
  {
    // The third product button's type property; the checks below expect it to start as "Tsunami".
    final CfgPropItem typeProp = client.cfgObj.productButtonProductTypeProps[2];
    final QWEvent event = event("ev4", baseDir.resolve("none.zip").toFile());
    SwingUtilities.invokeAndWait(() -> {
      final ProductButtonsPanel panel = GuiProbe.find(client, ProductButtonsPanel.class, p -> true);
      panel.update(event);
      // The event from event() has only a ShakeMap product, so a Tsunami button stays hidden.
      assertFalse(panel.productButtons[2].isVisible(), "no Tsunami product");
      typeProp.setValueString("ShakeMap");
      assertTrue(panel.productButtons[2].isVisible(), "ShakeMap product");
      assertEquals("ShakeMap", panel.productButtons[2].getText());
      // Put back so later tests on the shared client see the button's starting type.
      typeProp.setValueString("Tsunami");
    });
  }

  /** A symbol size change updates the legend on the Swing thread. */
  @Test
  void legendFollowsASymbolSizeChangeOnTheSwingThread() throws Exception
  {
    // Legend repaints can be recorded from any thread, so a thread-safe list is used.
    final List<Boolean> legendRepaints = new CopyOnWriteArrayList<>();   // true: on the Swing thread
    final RepaintManager manager = RepaintManager.currentManager(client);
    // A RepaintManager that records, for each dirty region added on a QWLegendPanel, whether the
    // call came on the Swing thread; the old manager is kept to put back.
    RepaintManager.setCurrentManager(new RepaintManager()
    {
      @Override
      public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
      {
        if (c instanceof QWLegendPanel)
          legendRepaints.add(SwingUtilities.isEventDispatchThread());
        super.addDirtyRegion(c, x, y, w, h);
      }
    });
    // The current value is saved so the finally block can restore it on the shared client.
    final String pixels = client.cfgObj.pixelsPerMagnitudeProp.stringValue();
    try
    {
      client.cfgObj.pixelsPerMagnitudeProp.setValueString("5.0");
      assertTrue(waitFor(() -> !legendRepaints.isEmpty()), "legend updated");
      // One repaint from any other thread fails the test, not just the first.
      assertFalse(legendRepaints.contains(false), "updated off the Swing thread");
    }
    finally
    {
      // Restored even when an assertion fails, so other tests keep the normal manager and symbol
      // size.
      RepaintManager.setCurrentManager(manager);
      client.cfgObj.pixelsPerMagnitudeProp.setValueString(pixels);
    }
  }

  /** An event read from the feed's GeoJSON form, with a ShakeMap product for the given zip. */
  private static QWEvent event(String id, File zip)
  {
    // Every event gets latitude 34.0 unless a test asks for another.
    return event(id, zip, 34.0);
  }

  private static QWEvent event(String id, File zip, double lat)
  {
    // A file: URI, so the client reads the zip straight from disk.
    final String url = zip.toURI().toString();
    // The same zip URL is given for shape.zip, intensity.jpg and stationlist.json; the event is
    // M6.1, version "2", with coordinates in longitude, latitude, depth order.
    final String json = "{\"type\":\"Feature\",\"id\":\"" + id + "\",\"properties\":{\"mag\":6.1,\"time\":" +
        System.currentTimeMillis() + ",\"net\":\"ci\",\"types\":\"shakemap\",\"products\":{\"shakemap\":[{" +
        "\"properties\":{\"version\":\"2\"},\"contents\":{\"download/shape.zip\":{\"url\":\"" + url + "\"}," +
        "\"download/intensity.jpg\":{\"url\":\"" + url + "\"},\"download/stationlist.json\":{\"url\":\"" + url +
        "\"}}}]}},\"geometry\":{\"type\":\"Point\",\"coordinates\":[-118.0," + lat + ",8.0]}}";
    return QWEventReader.readEvent(System.currentTimeMillis(), null, (Map<?, ?>)JSONValue.parse(json), e -> { });
  }

  /** Writes a shape.zip with the polygon shapefile mi.shp/.shx/.dbf, or only a readme. */
  private static void writeShapeZip(File zip, boolean withShapes) throws Exception
  {
    // The readme is written first in both cases; for the bad zip the early return leaves it as the
    // only entry.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
    {
      out.putNextEntry(new ZipEntry("readme.txt"));
      out.write("ShakeMap shape files\n".getBytes());
      if (!withShapes)
        return;
      // Each square is min longitude, min latitude, max longitude, max latitude.
      final double[][] squares = {{-119, 33, -117, 35}, {-118.4, 33.6, -117.6, 34.4}};
      // 100 header bytes plus two records of an 8-byte record header and 128 content bytes, 372
      // bytes in all.
      final ByteBuffer shp = ByteBuffer.allocate(100 + 2 * (8 + 128));
      // 100 header bytes plus one 8-byte index entry for each record.
      final ByteBuffer shx = ByteBuffer.allocate(100 + 2 * 8);
      // Both headers store the whole buffer size, so shp says 186 words and shx 58 words.
      header(shp, shp.capacity());
      header(shx, shx.capacity());
      // The byte order switches inside each record because the record header is big-endian and the
      // content little-endian.
      for (int i = 0; i < squares.length; i++)
      {
        final double[] s = squares[i];
        // The offset is in 16-bit words: the first record starts at byte 100 (50), the second at
        // 236 (118); 64 words are the 128 content bytes.
        shx.order(ByteOrder.BIG_ENDIAN).putInt(shp.position() / 2).putInt(64);
        shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(64);
        // 128 bytes of content: type 5, the 32-byte bounding box, one part, five points, part
        // start 0, then five 16-byte points.
        shp.order(ByteOrder.LITTLE_ENDIAN).putInt(5).putDouble(s[0]).putDouble(s[1]).putDouble(s[2])
           .putDouble(s[3]).putInt(1).putInt(5).putInt(0);
        // Corners go round the square and come back to the first point, closing the ring.
        for (double[] p : new double[][] {{s[0], s[1]}, {s[0], s[3]}, {s[2], s[3]}, {s[2], s[1]}, {s[0], s[1]}})
          shp.putDouble(p[0]).putDouble(p[1]);
      }
      // 32 header bytes, one 32-byte field descriptor, the 0x0D end mark, two 7-byte records and
      // the 0x1A end byte: 80 bytes.
      final ByteBuffer dbf = ByteBuffer.allocate(32 + 32 + 1 + 2 * 7 + 1).order(ByteOrder.LITTLE_ENDIAN);
      // dBase level 3, a zero date, 2 records, a 65-byte header (32 + 32 + 1) and 7-byte records
      // (a deletion flag plus the 6-wide field).
      dbf.put((byte)3).put(new byte[3]).putInt(2).putShort((short)65).putShort((short)7).put(new byte[20]);
      // One numeric field named PARAMVALUE, 6 characters wide with 2 decimals.
      dbf.put(Arrays.copyOf("PARAMVALUE".getBytes(), 11)).put((byte)'N').put(new byte[4])
         .put((byte)6).put((byte)2).put(new byte[14]).put((byte)0x0D);
      // Each record is a space flag followed by a right-aligned 6-character value, giving 4.00 for
      // the first square and 7.00 for the second.
      dbf.put("   4.00   7.00".getBytes()).put((byte)0x1A);       // two records: flag + value
      for (Object[] entry : new Object[][] {{"mi.shp", shp}, {"mi.shx", shx}, {"mi.dbf", dbf}})
      {
        out.putNextEntry(new ZipEntry((String)entry[0]));
        // array() writes the whole backing array, which these buffers have filled exactly.
        out.write(((ByteBuffer)entry[1]).array());
      }
    }
  }

  /** The 100-byte shapefile header (polygons, file length in 16-bit words). */
  private static void header(ByteBuffer b, int length)
  {
    // The file length is stored in 16-bit words, so the byte length passed in is halved.
    b.order(ByteOrder.BIG_ENDIAN).putInt(9994).put(new byte[20]).putInt(length / 2);
    // The bounding box covers the outer square, which holds the inner one.
    b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5).putDouble(-119).putDouble(33).putDouble(-117)
     .putDouble(35).put(new byte[32]);
  }
}
