/*
 * Builds a location layer whose stations come from a temporary CSV file through a
 * CSVLocationHandler, attaches it to an IstiMapBean with an IstiMouseMode on the Swing event
 * thread, waits for the layer's graphics list and then dispatches mouse presses. A press near a
 * station is expected to make the arrow marker at the head of the list visible, with its tip on
 * that station, and to move the station to index 1. A press far from every station must leave the
 * list as it was.
 */
package com.fendalia.omutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Clicking a station of a location layer through the map's mouse mode selects it. */
class MapLocationLayerTest
{
  @TempDir
  Path dir;

  @Test
  void clickOnStationMarksItWithTheArrow() throws Exception
  {
    final Path csv = dir.resolve("stations.csv");
    // Rows are lon,lat,name, matching the lonIndex, latIndex and nameIndex properties 0, 1 and 2.
    Files.writeString(csv, "-118.0,34.0,PAS\n-117.0,34.0,BAR\n-116.0,35.0,GSC\n");
    final Properties props = new Properties();
    props.setProperty("stations.prettyName", "Stations");
    props.setProperty("stations.locationHandlers", "csv");
    // Turns on the selection marker, which adds the hidden arrow to the head of the list.
    props.setProperty("stations.showSelectedLocationEnabled", "true");
    props.setProperty("csv.class", "com.bbn.openmap.layer.location.csv.CSVLocationHandler");
    props.setProperty("csv.locationFile", csv.toString());
    props.setProperty("csv.lonIndex", "0");
    props.setProperty("csv.latIndex", "1");
    props.setProperty("csv.nameIndex", "2");
    final IstiLocationLayer layer = new IstiLocationLayer();
    layer.setProperties("stations", props);
    final LayerHandler handler = new LayerHandler();
    handler.setLayers(new IstiLocationLayer[] {layer});

    final IstiMapBean[] map = new IstiMapBean[1];
    // Swing parts are built on the event thread; the one-element array carries the map out of the
    // lambda.
    SwingUtilities.invokeAndWait(() -> {
      map[0] = new IstiMapBean();
      map[0].setBounds(0, 0, 300, 200);
      map[0].setCenter(34.5, -117);
      // At 50 px a degree on 300x200 centred at 34.5N 117W, BAR (34N 117W) lies 0.5 degree south,
      // 25 px below row 100, so at (150, 125).
      map[0].setScale(MapShapeLayerTest.TEN_PX_PER_DEG / 5);     // 50 pixels a degree
      // The delegator routes the map's mouse events to the mode, which hands presses to the
      // layers.
      new MouseDelegator(map[0]).setMouseModes(new MapMouseMode[] {new IstiMouseMode()}, 0);
      handler.addLayerListener(map[0]);
    });
    // The list is built off the event thread after the projection arrives; polls for up to 100
    // times 50 ms, 5 s.
    for (int i = 0; i < 100 && (layer.getList() == null || layer.getList().size() < 4); i++)
      Thread.sleep(50);
    final OMGraphicList list = layer.getList();
    assertEquals(4, list.size());     // the three stations under the hidden arrow marker
    assertFalse(list.get(0).isVisible());

    // BAR (34N, 117W) is at the map center (150, 125); press 2 pixels off it
    SwingUtilities.invokeAndWait(() -> map[0].dispatchEvent(new MouseEvent(map[0], MouseEvent.MOUSE_PRESSED,
        System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 152, 124, 1, false, MouseEvent.BUTTON1)));
    assertTrue(list.get(0) instanceof OMPoly, "arrow marker on top");
    assertTrue(list.get(0).isVisible());
    assertEquals("BAR", ((Location)list.get(1)).getName());
    // A distance of 0 means the arrow polygon reaches the station's pixel.
    assertEquals(0f, list.get(0).distance(150, 125), 0.01f, "arrow tip on the station");

    // a press far from every station selects nothing
    final Location before = (Location)list.get(1);
    SwingUtilities.invokeAndWait(() -> map[0].dispatchEvent(new MouseEvent(map[0], MouseEvent.MOUSE_PRESSED,
        System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 20, 20, 1, false, MouseEvent.BUTTON1)));
    // The same object still at index 1 shows the selection did not change.
    assertSame(before, list.get(1));
  }
}
