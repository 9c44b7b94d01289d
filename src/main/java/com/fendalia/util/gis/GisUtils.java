package com.fendalia.util.gis;

/**
 * Class GisUtils holds static distance helpers on a spherical earth.
 */
public class GisUtils
{
  /** Mean radius of the earth in meters. */
  public static final double EARTH_RADIUS_METERS = 6371000.0;

  /**
   * Converts a distance along the earth's surface into degrees of arc.
   * @param km the distance in kilometers.
   * @return the distance in degrees.
   */
  public static double kmToDegrees(double km)
  {
    return Math.toDegrees(km * 1000.0 / EARTH_RADIUS_METERS);
  }

  /**
   * Returns the great-circle distance between two points (haversine formula).
   * @param lat1 latitude of the first point in degrees.
   * @param lon1 longitude of the first point in degrees.
   * @param lat2 latitude of the second point in degrees.
   * @param lon2 longitude of the second point in degrees.
   * @return the distance in meters.
   */
  public static double sphereDist(double lat1, double lon1, double lat2, double lon2)
  {
    final double sLat = Math.sin(Math.toRadians(lat2 - lat1) / 2);
    final double sLon = Math.sin(Math.toRadians(lon2 - lon1) / 2);
    final double a = sLat * sLat + Math.cos(Math.toRadians(lat1)) *
                                   Math.cos(Math.toRadians(lat2)) * sLon * sLon;
    return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1.0, Math.sqrt(a)));
  }
}
