/*
 * Exercises the map's layer handler and its scale bar layer. The first test builds an
 * IstiLayerHandler from saved settings plus the current defaults and checks four things: how a
 * default layer that appeared after the save is merged in, that reloading the resaved settings
 * merges nothing, how per-class placement entries pick an insert index, and that restoring the
 * defaults keeps the unremovable layer object. The other two tests paint an IstiScaleLayer into an
 * image and find its pixels by the foreground colour given in its properties. props and names turn
 * key/value pairs into Properties and a layer array into comparable strings.
 */
package com.fendalia.omutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.LogFile;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The map's layer handler: default layers new since the settings were saved are merged in
 * once, the defaults are restored keeping the unremovable layers, and new layers are placed.
 */
class ClientPartsLayerHandlerTest
{
  private static Properties props(String... kv)
  {
    final Properties p = new Properties();
    // Arguments are read as key, value pairs, so an odd count throws
    // ArrayIndexOutOfBoundsException on the last key.
    for (int i = 0; i < kv.length; i += 2)
      p.setProperty(kv[i], kv[i + 1]);
    return p;
  }

  private static List<String> names(Layer[] layers)
  {
    final List<String> l = new ArrayList<>();
    // Hidden layers get "(off)", so one list comparison checks both the order and the visibility
    // of the layers.
    for (Layer layer : layers)
      l.add(layer.getPropertyPrefix() + (layer.isVisible() ? "" : "(off)"));
    return l;
  }

  @Test
  void newDefaultLayersMergeOnceDefaultsRestoreAndPlacement()
  {
    final String regions = "com.fendalia.quakewatch.client.gui.QWRegionLayer";
    final String bounds = "com.fendalia.quakewatch.omutil.RegionBoundariesLayer";
    // Four default layers are declared but only three start up, so "scale" is expected hidden;
    // "worldMap" and "bounds" share one class under different prefixes.
    final Properties defaults = props("openmap.layers", "alarm scale worldMap bounds",
        "openmap.startUpLayers", "alarm worldMap bounds", "alarm.class", regions,
        "scale.class", "com.fendalia.omutil.IstiScaleLayer", "scale.prettyName", "Scale",
        "worldMap.class", bounds, "worldMap.prettyName", "World Map", "bounds.class", bounds);
    // saved before "worldMap" was a default; the user had removed "bounds"
    final Properties saved = new Properties();
    saved.putAll(defaults);
    // The saved defaultLayers records the defaults known at save time: "worldMap" is missing from
    // it and so counts as new, while "bounds" is in it but not in the saved layers, so it stays
    // removed.
    saved.putAll(props("openmap.layers", "scale alarm", "openmap.startUpLayers", "alarm",
                       "openmap.defaultLayers", "alarm scale bounds"));
    // Expected merge: the saved order is scale, alarm; worldMap's default predecessor "scale" is
    // present, so worldMap goes right after it, giving scale, worldMap, alarm; scale stays off
    // because the saved start-up list is only "alarm".
    final IstiLayerHandler handler =
        new IstiLayerHandler("openmap", saved, LogFile.getNullLogObj(), defaults, new MapBean());
    // put after its nearest default predecessor present ("scale"), shown as the defaults say
    assertEquals(List.of("scale(off)", "worldMap", "alarm"), names(handler.getLayers()));
    assertTrue(handler.getLayersChangedViaDefaultsFlag());
    // Holds the saved layer order as it was before the merge.
    assertEquals(List.of("scale", "alarm"), handler.getOldLayersPropertyListObj());

    // saved again and reloaded: nothing new from the defaults
    final Properties resaved = handler.getProperties(new Properties());
    // Resaving records the full current default list, so the reload below, with null log and map
    // bean, finds no new default.
    assertEquals("alarm scale worldMap bounds", resaved.getProperty("openmap.defaultLayers"));
    assertFalse(new IstiLayerHandler("openmap", resaved, null, defaults, null).getLayersChangedViaDefaultsFlag());

    // placement: below a named layer, else per class entries ("after" before "before")
    final CfgPropItem before = new CfgPropItem("before", "World Map", null, null);
    final CfgPropItem after = new CfgPropItem("after", "", null, null);
    handler.addPlaceLayerClassBeforeEntry(IstiGraphicsLayer.class, before);
    handler.addPlaceLayerClassAfterEntry(IstiGraphicsLayer.class, after);
    // Current order is scale(0), worldMap(1), alarm(2); with "after" empty, "before World Map"
    // gives index 1.
    assertEquals(1, handler.determineLayerPos(null, RegionBoundariesLayer.class));
    after.setValue("alarm");
    // Once "after" names alarm at index 2 it wins over "before", giving 3.
    assertEquals(3, handler.determineLayerPos(null, RegionBoundariesLayer.class));
    // Named layers are tried in order: "nothere" is skipped and worldMap at index 1 gives 2, the
    // slot just below it.
    assertEquals(2, handler.determineLayerPos(List.of("nothere", "worldMap"), RegionBoundariesLayer.class));
    // Entries registered for IstiGraphicsLayer are expected to cover RegionBoundariesLayer but not
    // IstiScaleLayer, which gets -1.
    assertEquals(-1, handler.determineLayerPos(null, IstiScaleLayer.class));
    // 2 is the slot after worldMap (index 1), bounds' predecessor in the default order, not the 3
    // the class entries gave.
    assertEquals(2, handler.determineLayerPosForPrefix("bounds"));

    // defaults restored; the unremovable layer object is kept
    final Layer alarm = handler.getLayer("alarm");
    handler.addUnremovableLayer(alarm);
    assertFalse(handler.isLayerRemovable(alarm));
    // A null array restores the defaults: default order, visibility from the default start-up
    // list, and "bounds" back again.
    handler.setLayers(null);
    assertEquals(List.of("alarm", "scale(off)", "worldMap", "bounds"), names(handler.getLayers()));
    // The restored list reuses the registered unremovable instance instead of a fresh one.
    assertSame(alarm, handler.getLayers()[0]);
  }

  /** A label layer's "geometry" places it from the right/bottom edges with '-' signs. */
  @Test
  void scaleBarIsDrawnWhereItsGeometrySays()
  {
    final IstiScaleLayer layer = new IstiScaleLayer();
    // A leading '-' measures from the right or bottom edge, so the bar should sit 60 and 20 pixels
    // in from the lower right.
    layer.setProperties("scale", props("scale.geometry", "-60-20", "scale.fgColor", "FF00FF00"));
    assertEquals("-60-20", layer.getProperties(null).getProperty("scale.geometry"));
    layer.setBounds(0, 0, 400, 300);
    // Bounds and projection both use 400x300 so the geometry resolves against the same size that
    // is painted.
    layer.projectionChanged(new ProjectionEvent(this, new Projection(35, -118, 4.0E6f, 400, 300)));
    final BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g = img.createGraphics();
    layer.paint(g);
    g.dispose();
    int inRight = 0, inLeft = 0;
    for (int x = 0; x < 400; x++)
      for (int y = 0; y < 300; y++)
        if (img.getRGB(x, y) == 0xFF00FF00)
        {
          // Lower-right quadrant means x above 200 and y above 200; any coloured pixel elsewhere
          // counts against the geometry.
          if (x > 200 && y > 200) inRight++; else inLeft++;
        }
    assertTrue(inRight > 0 && inLeft == 0, inRight + " " + inLeft);
  }

  /** The same projection on a wider map keeps the scale bar's kilometres per pixel. */
  @Test
  void scaleBarKeepsItsKilometresPerPixelOnAWiderMap()
  {
    final String[] labels = new String[2];
    final double[] kmPerPixel = new double[2];
    for (int i = 0; i < 2; i++)
    {
      // Widths 300 and 600 at the same scale, so kilometres per pixel must not change even though
      // the bar may.
      final int w = 300 * (i + 1);
      final IstiScaleLayer layer = new IstiScaleLayer();
      layer.setProperties("scale", props("scale.fgColor", "FF00FF00"));
      layer.setBounds(0, 0, w, 300);
      layer.projectionChanged(new ProjectionEvent(this, new Projection(35, -118, 4.0E6f, w, 300)));
      final BufferedImage img = new BufferedImage(w, 300, BufferedImage.TYPE_INT_ARGB);
      final Graphics2D g = img.createGraphics();
      layer.paint(g);
      g.dispose();
      // Rows are scanned from the top and stop after the first row with colour; x rises, so right
      // ends as that row's last match.
      int top = -1, left = w, right = -1;   // the topmost row holds just the bar's two end ticks
      for (int y = 0; y < 300 && top < 0; y++)
        for (int x = 0; x < w; x++)
          if (img.getRGB(x, y) == 0xFF00FF00)
          {
            top = y; left = Math.min(left, x); right = x;
          }
      labels[i] = layer.labelText + " over " + (right - left + 1) + " px";
      assertTrue(layer.labelText.endsWith(" kilometers") && right > left, labels[i]);
      // The label's leading number divided by the tick span gives kilometres per pixel for this
      // width.
      kmPerPixel[i] = Long.parseLong(layer.labelText.split(" ")[0]) / (right - left + 1.0);
    }
    // A 5% tolerance allows for the bar length being a whole number of pixels for a rounded label
    // value.
    assertEquals(kmPerPixel[0], kmPerPixel[1], 0.05 * kmPerPixel[0], labels[0] + " vs " + labels[1]);
  }
}
