/*
 * Writes a polygon shapefile with MapShapeFiles, loads it through a LayerHandler as an
 * IstiShapeLayer, shows it on an IstiMapBean and checks painted pixels against the projection. It
 * then turns the layer off through IstiLayersMenu and checks the map and the saved properties. A
 * second test gives the layer a file in projected metres and a missing file and checks that each
 * is reported. paint and TEN_PX_PER_DEG are shared with the other map tests.
 */
package com.fendalia.omutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.proj.Projection;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A shapefile layer on the map: read, indexed, placed by the projection, painted, switched off. */
class MapShapeLayerTest
{
  @TempDir
  Path dir;

  /** Scale at which one degree is 10 pixels. */
  static final float TEN_PX_PER_DEG = (float)(Projection.PIXELS_PER_METER * Projection.METERS_PER_DEGREE / 10);

  @Test
  void shapefileIsDrawnWhereItLiesAndTheLayersMenuTurnsItOff() throws Exception
  {
    // a red square from lon 30..40, lat 10..20
    final Path shp = MapShapeFiles.writePolygons(dir, "square", new double[] {30, 10, 30, 20, 40, 20, 40, 10, 30, 10});
    // The index file does not exist yet; the layer is expected to build it when it is set up.
    final Path ssx = dir.resolve("square.ssx");
    final Properties props = new Properties();
    props.setProperty("openmap.layers", "shapes");
    props.setProperty("shapes.class", IstiShapeLayer.class.getName());
    props.setProperty("shapes.prettyName", "Square");
    props.setProperty("shapes.shapeFile", shp.toString());
    props.setProperty("shapes.spatialIndex", ssx.toString());
    props.setProperty("shapes.fillColor", "ffff0000");
    props.setProperty("shapes.lineColor", "ffff0000");
    final LayerHandler handler = new LayerHandler("openmap", props);
    // The handler finds the layer here by its pretty name.
    final IstiShapeLayer layer = (IstiShapeLayer)handler.getLayer("Square");
    assertTrue(Files.exists(ssx), "spatial index built from the shapefile");
    assertNull(layer.getErrorString());

    final IstiMapBean[] map = new IstiMapBean[1];
    SwingUtilities.invokeAndWait(() -> {
      map[0] = new IstiMapBean();
      map[0].setBounds(0, 0, 200, 200);
      map[0].setCenter(15, 35);
      // With a 200x200 map centred at 15N 35E, x = 100 + 10(lon-35) and y = 100 - 10(lat-15); so
      // (60,60) is 31E 19N.
      map[0].setScale(TEN_PX_PER_DEG);
      handler.addLayerListener(map[0]);
    });
    // Polls up to 5 s for the layer's asynchronously built list.
    for (int i = 0; i < 100 && (layer.getList() == null || layer.getList().size() == 0); i++)
      Thread.sleep(50);
    assertEquals(1, layer.getList().size());
    final BufferedImage img = paint(map[0]);
    assertEquals(0xffff0000, img.getRGB(100, 100));         // center: lat 15, lon 35
    assertEquals(0xffff0000, img.getRGB(60, 60));           // lat 19, lon 31
    assertEquals(0xffc0d8f0, img.getRGB(100, 170));         // lat 8: background
    assertEquals(0xffc0d8f0, img.getRGB(170, 100));         // lon 42: background

    // the layers menu lists the layer and switching it off takes it from the map
    final IstiLayersMenu menu = new IstiLayersMenu();
    SwingUtilities.invokeAndWait(() -> {
      menu.setLayerHandler(handler);
      // The first menu entry is expected to be this layer's checkbox.
      final JCheckBoxMenuItem item = (JCheckBoxMenuItem)menu.getMenuComponent(0);
      assertEquals("Square", item.getText());
      assertTrue(item.getState());
      item.doClick();
    });
    // An empty task on the event thread lets the events queued by the click finish before the
    // checks.
    SwingUtilities.invokeAndWait(() -> { });
    assertFalse(layer.isVisible());
    assertFalse(Arrays.asList(map[0].getComponents()).contains(layer));
    assertEquals(0xffc0d8f0, paint(map[0]).getRGB(100, 100));
    // The input properties stay untouched; only the saved copy shows the layer left out of the
    // start-up list.
    assertEquals("shapes", props.getProperty("openmap.layers"));
    final Properties saved = handler.getProperties(null);
    assertEquals("", saved.getProperty("openmap.startUpLayers"));
    assertEquals(shp.toString(), saved.getProperty("shapes.shapeFile"));
  }

  @Test
  void shapefilesThatCannotBeShownAreReported() throws Exception
  {
    final List<Integer> status = new ArrayList<>();
    // coordinates in meters (a projected shapefile) are not latitude/longitude
    final Path shp = MapShapeFiles.writePolygons(dir, "utm", new double[] {500000, 4000000, 500000, 4010000, 510000, 4000000, 500000, 4000000});
    final IstiShapeLayer layer = new IstiShapeLayer();
    layer.addLayerStatusListener(e -> status.add(e.getStatus()));
    final Properties props = new Properties();
    props.setProperty("utm.shapeFile", shp.toString());
    props.setProperty("utm.spatialIndex", dir.resolve("utm.ssx").toString());
    layer.setProperties("utm", props);
    assertNull(layer.getErrorString());
    layer.setProjection(new Projection(0, 0, TEN_PX_PER_DEG, 200, 200));
    // prepare is run directly, without a map, so the error appears synchronously.
    layer.setList(layer.prepare());
    assertTrue(layer.getErrorString().contains("not latitude/longitude"), layer.getErrorString());
    // Exactly one status event, with that value, reaches the listener.
    assertEquals(List.of(8350), status);

    // a missing shapefile is named in the error
    final IstiShapeLayer missing = new IstiShapeLayer();
    // Neither file exists; the error is already set by setProperties.
    props.setProperty("gone.shapeFile", dir.resolve("gone.shp").toString());
    props.setProperty("gone.spatialIndex", dir.resolve("gone.ssx").toString());
    missing.setProperties("gone", props);
    assertNotNull(missing.getErrorString());
    assertTrue(missing.getErrorString().contains("gone.shp"), missing.getErrorString());
  }

  /** Paints the map (with its layers) into an image on the event thread. */
  static BufferedImage paint(Component map) throws Exception
  {
    // The image matches the component's size, so its pixels map one-to-one to map coordinates.
    final BufferedImage img = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_ARGB);
    SwingUtilities.invokeAndWait(() -> {
      final Graphics2D g = img.createGraphics();
      map.paint(g);
      g.dispose();
    });
    return img;
  }

  static Layer[] layers(LayerHandler h) { return h.getLayers(); }
}
