// Stand-in for the map toolkit's com.bbn.openmap.omGraphics.OMCircle, written from this project's calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/** A circle around a located point: either a pixel ellipse or a ground radius. */
public class OMCircle extends OMGraphic {
  private final double lat, lon;
  private final int width, height;
  private final double radiusDeg;

  /** An ellipse of width by height pixels centered on the point. */
  public OMCircle(double lat, double lon, int width, int height) {
    this.lat = lat;
    this.lon = lon;
    this.width = width;
    this.height = height;
    radiusDeg = -1;
  }

  /** A circle of the given ground radius. */
  public OMCircle(float lat, float lon, float radius, Length units) {
    this.lat = lat;
    this.lon = lon;
    width = height = 0;
    radiusDeg = units.toMeters(radius) / Projection.METERS_PER_DEGREE;
  }

  @Override
  public boolean generate(Projection proj) {
    if (proj == null) return false;
    if (radiusDeg < 0) {
      Point2D p = proj.forward(lat, lon);
      shape = new Ellipse2D.Double(p.getX() - width / 2.0, p.getY() - height / 2.0, width, height);
      return true;
    }
    double[] ll = new double[146];
    double cos = Math.max(Math.cos(Math.toRadians(lat)), 1e-6);
    for (int i = 0; i <= 72; i++) {
      double t = Math.toRadians(i * 5);
      ll[2 * i] = lat + radiusDeg * Math.cos(t);
      ll[2 * i + 1] = lon + radiusDeg * Math.sin(t) / cos;
    }
    Path2D.Double path = new Path2D.Double();
    OMPoly.lineThrough(proj, path, ll);
    path.closePath();
    shape = path;
    return true;
  }
}
