package com.fendalia.util.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.quakewatch.client.gui.QWRegionLayer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Region text as the focus-area dialog and the alarm-regions layer use it, and containment. */
class GisRegionTest
{
  @Test
  void focusAreaTextGivesRegionsThatContainTheirPoints()
  {
    // circle: centre click, then a click on the edge 0.5 degrees north (about 55.6 km)
    final String circleText = IstiRegion.coordToString(34.0, -118.0) +
             IstiRegion.radiusToString(GisUtils.sphereDist(34.0, -118.0, 34.5, -118.0));
    final IstiRegion circle = IstiRegion.createCircle(circleText);
    assertTrue(circle.contains(34.45, -118.0));
    assertTrue(circle.contains(34.0, -118.55));
    assertFalse(circle.contains(34.55, -118.0));
    // L-shaped polygon, one point a line, lines joined with commas as the dialog does
    final String polyText = String.join("\n", IstiRegion.coordToString(32, -120),
             IstiRegion.coordToString(36, -120), IstiRegion.coordToString(36, -118),
             IstiRegion.coordToString(34, -118), IstiRegion.coordToString(34, -116),
             IstiRegion.coordToString(32, -116)).replaceAll("\n", ",");
    final IstiRegion poly = IstiRegion.createPolygon(polyText);
    assertTrue(poly.contains(35, -119));
    assertTrue(poly.contains(33, -117));
    assertFalse(poly.contains(35, -117));     //in the notch of the L
    assertFalse(poly.contains(37, -119));
    // incomplete or bad text gives no region (the dialog keeps OK disabled)
    assertNull(IstiRegion.createPolygon("34, -118,35, -117"));
    assertNull(IstiRegion.createCircle("34, -118"));
    assertNull(IstiRegion.createCircle("34, -118, 1x"));
    assertNull(IstiRegion.createPolygon("95, -118,35, -117,36, -116"));
  }

  @Test
  void regionLayerKeepsMainAndRecipientRegions()
  {
    final QWRegionLayer layer = new QWRegionLayer();
    final IstiRegionMgrIntf mgr = layer;
    mgr.setMainRegionsStr(
        " LA:circle(34,-118,50);\nbad:square(1,2);Nowhere:polygon(1,2);SoCal:POLYGON(32,-120,36,-120,36,-114) ");
    final Object recipient = new Object();
    mgr.updateAuxRegionsEntry(recipient, IstiRegion.parseRegions("RecipRegion1:circle(40.5,-111.9,20)"));
    assertEquals(List.of("LA", "SoCal", "RecipRegion1"), layer.getAllRegionNamesList());
    assertEquals(List.of("LA:circle(34.0,-118.0,50.0)",
                         "SoCal:polygon(32.0,-120.0,36.0,-120.0,36.0,-114.0)",
                         "RecipRegion1:circle(40.5,-111.9,20.0)"), layer.getAllRegionStrsList());
    final IstiRegion la = layer.getMainRegionObjs()[0];
    assertEquals(50000.0, ((IstiRegion.Circle)la).getRadius());
    assertEquals(la.getRegionTextValueStr(), IstiRegion.parseRegions(la.toString())[0].toString());
    assertEquals("RecipRegion2", mgr.checkGenerateRegionName("RecipRegion"));
    mgr.updateAuxRegionsEntry(recipient, null);
    assertEquals(List.of("LA", "SoCal"), layer.getAllRegionNamesList());
  }
}
