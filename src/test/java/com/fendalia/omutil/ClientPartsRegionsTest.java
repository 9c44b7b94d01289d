package com.fendalia.omutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.ComponentFactory;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The bundled regions.txt: printed by the factory's main, looked up, and drawn by the layer. */
class ClientPartsRegionsTest
{
  @Test
  void bundledRegionsArePrintedFoundAndDrawn()
  {
    final PrintStream out = System.out;
    final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try
    {
      SeismicNetworkInfoFactory.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    final String text = buf.toString();
    assertTrue(text.startsWith("CI,Southern California Seismic Network,https://www.scsn.org/,-121.3,34.5,"), text);
    assertTrue(text.contains("\nUS,USGS National Earthquake Information Center,https://earthquake.usgs.gov/\n"));
    assertEquals("Northern California Seismic Network",
                 SeismicNetworkInfoFactory.getSeismicNetworkInfo("nc").getName());

    // the region layer, made by class name as the layer handler makes it
    final Properties props = new Properties();
    props.setProperty("regions.lineColor", "FF0000FF");
    final Layer layer = (Layer)ComponentFactory.create(
        "com.fendalia.quakewatch.omutil.RegionBoundariesLayer", "regions", props);
    // 10 pixels a degree, centered on 36N 119W
    final Projection proj = new Projection(36, -119,
        (float)(Projection.PIXELS_PER_METER * Projection.METERS_PER_DEGREE / 10), 400, 400);
    layer.projectionChanged(new ProjectionEvent(this, proj));
    final BufferedImage img = paint(layer);
    // Utah's west edge (114.05W) is at x 250; its corner at 37N is y 190
    assertTrue(img.getRGB(249, 180) == 0xFF0000FF || img.getRGB(250, 180) == 0xFF0000FF, "Utah west edge");
    assertEquals(0, img.getRGB(240, 180), "inside Nevada");
  }

  /** Hidden while zoomed out past its limit, the layer shows again when zoomed in after a redraw. */
  @Test
  void layerHiddenOutOfScaleShowsAgainWhenZoomedInAfterARedraw()
  {
    final Projection near = new Projection(36, -119,
        (float)(Projection.PIXELS_PER_METER * Projection.METERS_PER_DEGREE / 10), 400, 400);
    final Properties props = new Properties();
    props.setProperty("regions.lineColor", "FF0000FF");
    props.setProperty("regions.maxZoomScaleVisible", Integer.toString((int)near.getScale() * 2));
    final Layer layer = (Layer)ComponentFactory.create(
        "com.fendalia.quakewatch.omutil.RegionBoundariesLayer", "regions", props);
    layer.projectionChanged(new ProjectionEvent(this, new Projection(36, -119, near.getScale() * 10, 400, 400)));
    layer.actionPerformed(new ActionEvent(this, 0, "redrawCmd"));
    layer.projectionChanged(new ProjectionEvent(this, near));
    final BufferedImage img = paint(layer);
    assertTrue(img.getRGB(249, 180) == 0xFF0000FF || img.getRGB(250, 180) == 0xFF0000FF, "Utah west edge");
  }

  private static BufferedImage paint(Layer layer)
  {
    final BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g = img.createGraphics();
    layer.paint(g);
    g.dispose();
    return img;
  }
}
