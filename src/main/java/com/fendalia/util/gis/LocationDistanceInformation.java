package com.fendalia.util.gis;

/**
 * Interface LocationDistanceInformation gives the distance and direction
 * from a named place to a location.
 */
public interface LocationDistanceInformation
{
  /**
   * Returns the distance from the place to the location.
   * @return the distance in meters.
   */
  public double getDistMeters();

  /**
   * Returns the direction from the place to the location.
   * @return a compass-point string, such as "NNE".
   */
  public String getAzimString();

  /**
   * Returns the name of the place.
   * @return the name of the place.
   */
  public String getName();
}
