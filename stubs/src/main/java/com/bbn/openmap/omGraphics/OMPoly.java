// Stand-in for the map toolkit's com.bbn.openmap.omGraphics.OMPoly, written from this project's calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A polygon or polyline, either of lat/lon points or of pixel offsets from one located point
 * (COORDMODE_ORIGIN; such shapes are closed).
 */
public class OMPoly extends OMGraphic {
  private double lat, lon;
  private int[] xs, ys;
  private double[] llPoints;

  /** Pixel offsets given as x,y pairs from the point lat/lon. */
  public OMPoly(double lat, double lon, int[] xyPoints, int cMode) { setLocation(lat, lon, cMode, xyPoints); }

  /** Pixel offsets from the point lat/lon. */
  public OMPoly(double lat, double lon, int[] xPoints, int[] yPoints, int cMode) {
    this.lat = lat;
    this.lon = lon;
    xs = xPoints;
    ys = yPoints;
  }

  /**
   * Points given as lat,lon pairs in degrees (units 0) or radians (units 1), joined by straight
   * screen lines (lineType is not used).
   */
  public OMPoly(double[] llPoints, int units, int lineType) {
    this.llPoints = llPoints.clone();
    if (units == 1) for (int i = 0; i < this.llPoints.length; i++) this.llPoints[i] = Math.toDegrees(this.llPoints[i]);
  }

  /** Moves an offset polygon to lat/lon with new x,y offset pairs. */
  public void setLocation(double lat, double lon, int cMode, int[] xyPoints) {
    this.lat = lat;
    this.lon = lon;
    llPoints = null;
    xs = new int[xyPoints.length / 2];
    ys = new int[xs.length];
    for (int i = 0; i < xs.length; i++) { xs[i] = xyPoints[2 * i]; ys[i] = xyPoints[2 * i + 1]; }
  }

  @Override
  public boolean generate(Projection proj) {
    if (proj == null) return false;
    Path2D.Double path = new Path2D.Double();
    if (llPoints == null) {
      Point2D o = proj.forward(lat, lon);
      for (int i = 0; i < xs.length; i++) {
        if (i == 0) path.moveTo(o.getX() + xs[i], o.getY() + ys[i]);
        else path.lineTo(o.getX() + xs[i], o.getY() + ys[i]);
      }
      path.closePath();
    } else {
      lineThrough(proj, path, llPoints);
    }
    shape = path;
    return true;
  }

  /** Adds a line through lat,lon pairs, keeping each longitude within 180 degrees of the last. */
  static void lineThrough(Projection proj, Path2D path, double[] ll) {
    double c = proj.getCenter().getX(), prev = 0, lonU = 0;
    for (int i = 0; i + 1 < ll.length; i += 2) {
      lonU = i == 0 ? c + Projection.wrap(ll[1] - c) : lonU + Projection.wrap(ll[i + 1] - prev);
      prev = ll[i + 1];
      Point2D p = proj.forward(ll[i], lonU, true);
      if (i == 0) path.moveTo(p.getX(), p.getY());
      else path.lineTo(p.getX(), p.getY());
    }
  }
}
