package com.fendalia.util.gis;

/**
 * Interface LocationPlacesInterface finds named places near a location.
 */
public interface LocationPlacesInterface
{
  /**
   * Returns distance information for the places nearest to a location.
   * @param lat the latitude in degrees.
   * @param lon the longitude in degrees.
   * @param quarryFlag true if the location is a likely quarry blast.
   * @return an array of information objects, nearest first, or null if
   * none are available.
   */
  public LocationDistanceInformation[] getLocationDistInfo(double lat,
                                               double lon, boolean quarryFlag);

  /**
   * Returns distance information for the one place to name in a short message.
   * @param lat the latitude in degrees.
   * @param lon the longitude in degrees.
   * @param quarryFlag true if the location is a likely quarry blast.
   * @return an information object, or null if none is available.
   */
  public LocationDistanceInformation getShortMsgLocDistInfo(double lat,
                                               double lon, boolean quarryFlag);
}
