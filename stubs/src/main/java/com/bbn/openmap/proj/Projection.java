// Stand-in for the map toolkit's com.bbn.openmap.proj.Projection, written from this project's calls.
package com.bbn.openmap.proj;

import java.awt.geom.Point2D;

/**
 * A simple cylindrical (equirectangular) projection: longitude and latitude are linear in x and
 * y. Scale is 1:N for a screen of {@link #PIXELS_PER_METER} pixels per meter, so at scale N one
 * pixel covers N / PIXELS_PER_METER meters of ground (on the equator, along the x axis).
 * Points are x = longitude, y = latitude.
 */
public class Projection {
  /** Screen resolution assumed for scales (about 83 pixels per inch). */
  public static final double PIXELS_PER_METER = 3272.0;
  /** Ground meters per degree of latitude (and of longitude on the equator). */
  public static final double METERS_PER_DEGREE = 40075016.686 / 360.0;

  private final double centerLat, centerLon;
  private final float scale;
  private final int width, height;
  private final double ppd; // pixels per degree

  public Projection(double centerLat, double centerLon, float scale, int width, int height) {
    this.centerLat = Math.max(-90, Math.min(90, centerLat));
    this.centerLon = wrap(centerLon);
    this.scale = scale;
    this.width = width;
    this.height = height;
    ppd = PIXELS_PER_METER * METERS_PER_DEGREE / scale;
  }

  /** Longitude in [-180, 180). */
  public static double wrap(double lon) {
    lon = (lon + 180) % 360;
    return (lon < 0 ? lon + 360 : lon) - 180;
  }

  public float getScale() { return scale; }

  public int getWidth() { return width; }

  public int getHeight() { return height; }

  /** Pixels per degree at this scale. */
  public double getPixelsPerDegree() { return ppd; }

  public Point2D getCenter() { return new Point2D.Double(centerLon, centerLat); }

  /** Upper-left corner; its longitude is not wrapped, so it lies west of the center. */
  public Point2D getUpperLeft() { return corner(0, 0); }

  /** Lower-right corner; its longitude is not wrapped, so it lies east of the center. */
  public Point2D getLowerRight() { return corner(width, height); }

  private Point2D corner(double x, double y) {
    Point2D p = inverse(x, y, false);
    p.setLocation(p.getX(), Math.max(-90, Math.min(90, p.getY())));
    return p;
  }

  /** Screen point of a location, taking the copy of its longitude nearest the center. */
  public Point2D forward(double lat, double lon) {
    return forward(lat, centerLon + wrap(lon - centerLon), true);
  }

  /** Screen point; with noWrap the longitude is used as given (for continuous lines). */
  public Point2D forward(double lat, double lon, boolean noWrap) {
    if (!noWrap) return forward(lat, lon);
    return new Point2D.Double(width / 2.0 + (lon - centerLon) * ppd, height / 2.0 - (lat - centerLat) * ppd);
  }

  /** Location (x = longitude in [-180, 180), y = latitude) of a screen point. */
  public Point2D inverse(Point2D pt) { return inverse(pt.getX(), pt.getY(), true); }

  private Point2D inverse(double x, double y, boolean wrapLon) {
    double lon = centerLon + (x - width / 2.0) / ppd;
    return new Point2D.Double(wrapLon ? wrap(lon) : lon, centerLat - (y - height / 2.0) / ppd);
  }

  public Projection makeClone() { return new Projection(centerLat, centerLon, scale, width, height); }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Projection)) return false;
    Projection p = (Projection) o;
    return p.centerLat == centerLat && p.centerLon == centerLon && p.scale == scale
        && p.width == width && p.height == height;
  }

  @Override
  public int hashCode() { return Double.hashCode(centerLat * 31 + centerLon) ^ Float.hashCode(scale) ^ (width * 31 + height); }

  @Override
  public String toString() {
    return "Projection[center=" + centerLat + "," + centerLon + " scale=1:" + scale + " " + width + "x" + height + "]";
  }
}
