package com.fendalia.util.gis;

import com.fendalia.util.MeasurementUnits;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Class LocationDistance loads a list of named places and gives the
 * distance and direction from the nearest of them to a location.
 * <p>The data file (read from the file system, else from the class path)
 * holds one place a line, "LAT,LON,NAME" (the name is the rest of the
 * line and may hold commas); blank lines and lines starting with '#' are
 * skipped.
 */
public class LocationDistance implements LocationPlacesInterface
{
  /** Number of places given by 'getLocationDistInfo()'. */
  private static final int NUM_PLACES = 3;
  /** Compass-point names, clockwise from north. */
  private static final String[] AZIM_STRS = {"N","NNE","NE","ENE","E","ESE",
                  "SE","SSE","S","SSW","SW","WSW","W","WNW","NW","NNW"};

  private final ArrayList<Place> placesList = new ArrayList<Place>();
  private final MeasurementUnits measurementUnitsObj = new MeasurementUnits();
  private boolean dataValidFlag = false;

  /**
   * Creates the object and loads the places from the given data file.
   * @param dataFileName the name of the data file.
   */
  public LocationDistance(String dataFileName)
  {
    final File fileObj = new File(dataFileName);
    try(InputStream stmObj = fileObj.exists() ? new FileInputStream(fileObj) :
                  LocationDistance.class.getClassLoader().getResourceAsStream(dataFileName))
    {
      if(stmObj == null)
        return;
      final BufferedReader rdrObj = new BufferedReader(
                           new InputStreamReader(stmObj, StandardCharsets.UTF_8));
      String line;
      while((line=rdrObj.readLine()) != null)
      {
        final String[] arr;
        if((line=line.trim()).length() <= 0 || line.startsWith("#"))
          continue;
        if((arr=line.split(",", 3)).length < 3)
          return;           //bad line; data not valid
        placesList.add(new Place(Double.parseDouble(arr[0].trim()),
                            Double.parseDouble(arr[1].trim()), arr[2].trim()));
      }
      dataValidFlag = placesList.size() > 0;
    }
    catch(Exception ex)
    {  //error reading file; data not valid
    }
  }

  /**
   * Returns true if the places were loaded.
   * @return true if the data is valid; false if not.
   */
  public boolean isDataValid()
  {
    return dataValidFlag;
  }

  /**
   * Returns the measurement units used for distance strings.
   * @return the measurement units value (see {@link MeasurementUnits}).
   */
  public int getMeasurementUnits()
  {
    return measurementUnitsObj.getMeasurementUnits();
  }

  /**
   * Sets the measurement units used for distance strings.
   * @param mu the measurement units value (see {@link MeasurementUnits}).
   */
  public void setMeasurementUnits(int mu)
  {
    measurementUnitsObj.setMeasurementUnits(mu);
  }

  /**
   * Returns a string for the nearest place, such as "12 km NNE of Name".
   * @param lat the latitude in degrees.
   * @param lon the longitude in degrees.
   * @return the location string, or null if no places are loaded.
   */
  public String getNearestPointString(double lat, double lon)
  {
    return getNearestPointString(lat, lon, Double.MAX_VALUE);
  }

  /**
   * Returns a string for the nearest place, such as "12 km NNE of Name",
   * using only places less than the given distance away.
   * @param lat the latitude in degrees.
   * @param lon the longitude in degrees.
   * @param maxDistance the maximum distance in kilometers.
   * @return the location string, or null if there is no such place.
   */
  public String getNearestPointString(double lat, double lon, double maxDistance)
  {
    final LocationDistanceInformation infoObj = getShortMsgLocDistInfo(lat, lon, false);
    if(infoObj == null || infoObj.getDistMeters() / 1000.0 >= maxDistance)
      return null;
    final boolean metricFlag = measurementUnitsObj.isMetric();
    final double dist = infoObj.getDistMeters() / (metricFlag ? 1000.0 : 1609.344);
    return Math.round(dist) + (metricFlag ? " km " : " mi ") +
                             infoObj.getAzimString() + " of " + infoObj.getName();
  }

  /**
   * Returns distance information for the nearest places.
   * @param lat the latitude in degrees.
   * @param lon the longitude in degrees.
   * @param quarryFlag not used.
   * @return the information for up to three places, nearest first, or
   * null if no places are loaded.
   */
  public LocationDistanceInformation[] getLocationDistInfo(double lat,
                                               double lon, boolean quarryFlag)
  {
    if(!dataValidFlag)
      return null;
    final DistInfo[] arr = new DistInfo[placesList.size()];
    for(int i=0; i<arr.length; ++i)
      arr[i] = new DistInfo(placesList.get(i), lat, lon);
    Arrays.sort(arr, Comparator.comparingDouble(DistInfo::getDistMeters));
    return Arrays.copyOf(arr, Math.min(NUM_PLACES, arr.length));
  }

  /**
   * Returns distance information for the nearest place.
   * @param lat the latitude in degrees.
   * @param lon the longitude in degrees.
   * @param quarryFlag not used.
   * @return the information, or null if no places are loaded.
   */
  public LocationDistanceInformation getShortMsgLocDistInfo(double lat,
                                               double lon, boolean quarryFlag)
  {
    final LocationDistanceInformation[] arr = getLocationDistInfo(lat, lon, quarryFlag);
    return (arr != null) ? arr[0] : null;
  }

  /** A named place. */
  private static class Place
  {
    final double lat, lon;
    final String name;

    Place(double lat, double lon, String name)
    {
      this.lat = lat;
      this.lon = lon;
      this.name = name;
    }
  }

  /** Distance and direction from a place to a location. */
  private static class DistInfo implements LocationDistanceInformation
  {
    private final Place placeObj;
    private final double distMeters;
    private final double azimuth;

    DistInfo(Place placeObj, double lat, double lon)
    {
      this.placeObj = placeObj;
      distMeters = GisUtils.sphereDist(placeObj.lat, placeObj.lon, lat, lon);
      final double p1 = Math.toRadians(placeObj.lat), p2 = Math.toRadians(lat);
      final double dl = Math.toRadians(lon - placeObj.lon);
      azimuth = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
               Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
    }

    public double getDistMeters()
    {
      return distMeters;
    }

    public String getAzimString()
    {
      return AZIM_STRS[(int)Math.round((azimuth + 360.0) / 22.5) % 16];
    }

    public String getName()
    {
      return placeObj.name;
    }
  }
}
