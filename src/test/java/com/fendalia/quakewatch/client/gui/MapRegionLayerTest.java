package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Alarm regions are drawn at their places for a given projection. */
class MapRegionLayerTest
{
  @Test
  void regionsAreDrawnWhereTheyLie()
  {
    final QWRegionLayer layer = new QWRegionLayer();
    layer.setMainRegionsStr("Zone:circle(0,0,1000);Box:polygon(5,12,10,12,10,18,5,18)");
    // 10 pixels a degree, centered on 0,0
    final Projection proj = new Projection(0, 0,
        (float)(Projection.PIXELS_PER_METER * Projection.METERS_PER_DEGREE / 10), 400, 400);
    final BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g = img.createGraphics();
    layer.renderDataForProjection(proj, g);
    g.dispose();
    // the 1000 km circle crosses the equator 8.99 degrees east and west of the center
    assertTrue(drawn(img, 287, 292, 200) && drawn(img, 108, 113, 200), "circle edge");
    assertEquals(0, img.getRGB(250, 200), "inside the circle");
    assertEquals(0, img.getRGB(200, 200), "circle center");
    // the box: lon 12..18 is x 320..380, lat 5..10 is y 150..100
    assertTrue(drawn(img, 319, 321, 125) && drawn(img, 379, 381, 125), "box sides");
    assertEquals(0, img.getRGB(350, 125), "inside the box");
    assertEquals(0, img.getRGB(350, 160), "below the box");
  }

  private static boolean drawn(BufferedImage img, int x0, int x1, int y)
  {
    for (int x = x0; x <= x1; x++)
      if (img.getRGB(x, y) != 0)
        return true;
    return false;
  }
}
