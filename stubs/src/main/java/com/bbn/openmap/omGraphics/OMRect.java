// Stand-in for the map toolkit's com.bbn.openmap.omGraphics.OMRect, written from this project's calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** A screen rectangle given by pixel offsets (x1,y1) and (x2,y2) from a located point. */
public class OMRect extends OMGraphic {
  private final double lat, lon;
  private final int x1, y1, x2, y2;

  public OMRect(double lat, double lon, int x1, int y1, int x2, int y2) {
    this.lat = lat;
    this.lon = lon;
    this.x1 = Math.min(x1, x2);
    this.y1 = Math.min(y1, y2);
    this.x2 = Math.max(x1, x2);
    this.y2 = Math.max(y1, y2);
  }

  @Override
  public boolean generate(Projection proj) {
    if (proj == null) return false;
    Point2D p = proj.forward(lat, lon);
    shape = new Rectangle2D.Double(p.getX() + x1, p.getY() + y1, x2 - x1, y2 - y1);
    return true;
  }
}
