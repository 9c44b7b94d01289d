package com.fendalia.util.gis;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Class IstiRegion is an area on the earth's surface: a {@link Polygon}
 * or a {@link Circle}, with an optional name.
 * <p>Text form of one region (the kind word ignores case; "NAME:" may
 * be left out):
 * <pre>
 *   NAME:polygon(LAT,LON,LAT,LON,LAT,LON[,LAT,LON...])
 *   NAME:circle(LAT,LON,RADIUS_KM)
 * </pre>
 * Several regions are separated by ';' or line breaks.  Latitudes and
 * longitudes are in degrees.
 */
public abstract class IstiRegion
{
  /** Kind word of a polygon region. */
  public static final String POLYGON_STR = "polygon";
  /** Kind word of a circle region. */
  public static final String CIRCLE_STR = "circle";

  /** Formatter for coordinate and radius values. */
  private static final DecimalFormat numberFormatObj =
             new DecimalFormat("0.0#####", DecimalFormatSymbols.getInstance(Locale.US));

  /** Name of the region (may be empty). */
  private final String nameStr;

  /**
   * Creates a region.
   * @param nameStr the name of the region, or null for none.
   */
  protected IstiRegion(String nameStr)
  {
    this.nameStr = (nameStr != null) ? nameStr.trim() : "";
  }

  /**
   * Returns the name of the region.
   * @return the name of the region ("" if none).
   */
  public String getName()
  {
    return nameStr;
  }

  /**
   * Determines whether the given point is inside this region.
   * @param lat the latitude in degrees.
   * @param lon the longitude in degrees.
   * @return true if the point is inside this region.
   */
  public abstract boolean contains(double lat, double lon);

  /**
   * Returns the kind word of this region.
   * @return the kind word.
   */
  protected abstract String getKindStr();

  /**
   * Returns the values of this region in text form.
   * @return the comma-separated values.
   */
  protected abstract String getValuesStr();

  /**
   * Returns the text form of this region.
   * @return the text form of this region.
   */
  public String getRegionTextValueStr()
  {
    return (nameStr.length() > 0 ? nameStr + ":" : "") + getKindStr() +
                                                    "(" + getValuesStr() + ")";
  }

  /**
   * Returns the text form of this region.
   * @return the text form of this region.
   */
  public String toString()
  {
    return getRegionTextValueStr();
  }

  /**
   * Parses regions from their text form.  Entries that cannot be parsed
   * are left out.
   * @param str the regions text.
   * @return an array of regions (empty if none).
   */
  public static IstiRegion[] parseRegions(String str)
  {
    final ArrayList<IstiRegion> list = new ArrayList<IstiRegion>();
    for(String entryStr : str.split("[;\\r\\n]"))
    {
      final int p, q;
      if((p=(entryStr=entryStr.trim()).indexOf('(')) <= 0 || !entryStr.endsWith(")"))
        continue;
      final String headStr = entryStr.substring(0, p);
      final String kindStr = headStr.substring((q=headStr.lastIndexOf(':')) + 1).trim();
      final String nameStr = (q >= 0) ? headStr.substring(0, q) : null;
      final String valuesStr = entryStr.substring(p + 1, entryStr.length() - 1);
      final IstiRegion regionObj = kindStr.equalsIgnoreCase(POLYGON_STR) ?
                       createPolygon(nameStr, valuesStr) :
                       (kindStr.equalsIgnoreCase(CIRCLE_STR) ?
                                       createCircle(nameStr, valuesStr) : null);
      if(regionObj != null)
        list.add(regionObj);
    }
    return list.toArray(new IstiRegion[list.size()]);
  }

  /**
   * Creates an unnamed circle from "LAT,LON,RADIUS_KM".
   * @param valuesStr the comma-separated values.
   * @return a new circle, or null if the values are not valid.
   */
  public static IstiRegion createCircle(String valuesStr)
  {
    return createCircle(null, valuesStr);
  }

  /**
   * Creates an unnamed polygon from "LAT,LON,LAT,LON,LAT,LON[,...]".
   * @param valuesStr the comma-separated values.
   * @return a new polygon, or null if the values are not valid.
   */
  public static IstiRegion createPolygon(String valuesStr)
  {
    return createPolygon(null, valuesStr);
  }

  /**
   * Creates a circle from "LAT,LON,RADIUS_KM".
   * @param nameStr the name of the region, or null for none.
   * @param valuesStr the comma-separated values.
   * @return a new circle, or null if the values are not valid.
   */
  private static IstiRegion createCircle(String nameStr, String valuesStr)
  {
    final double[] arr = parseLatLonValues(valuesStr, 3);
    return (arr != null && arr.length == 3 && arr[2] > 0.0) ?
                       new Circle(nameStr, arr[0], arr[1], arr[2] * 1000.0) : null;
  }

  /**
   * Creates a polygon from "LAT,LON,LAT,LON,LAT,LON[,...]".
   * @param nameStr the name of the region, or null for none.
   * @param valuesStr the comma-separated values.
   * @return a new polygon, or null if the values are not valid.
   */
  private static IstiRegion createPolygon(String nameStr, String valuesStr)
  {
    final double[] arr = parseLatLonValues(valuesStr, 0);
    return (arr != null && arr.length >= 6 && arr.length % 2 == 0) ?
                                               new Polygon(nameStr, arr) : null;
  }

  /**
   * Parses comma-separated numbers, where the first two of each group
   * of values are a latitude and a longitude.  Empty entries are skipped.
   * @param valuesStr the comma-separated values.
   * @param groupLen the number of values in each group, or 0 for pairs.
   * @return the values, or null if a value is not a number or a
   * coordinate is out of range.
   */
  private static double[] parseLatLonValues(String valuesStr, int groupLen)
  {
    final ArrayList<Double> list = new ArrayList<Double>();
    try
    {
      for(String s : valuesStr.split(","))
      {
        if((s=s.trim()).length() > 0)
          list.add(Double.valueOf(s));
      }
    }
    catch(NumberFormatException ex)
    {
      return null;
    }
    final double[] arr = new double[list.size()];
    for(int i=0; i<arr.length; ++i)
    {
      arr[i] = list.get(i);
      final int pos = (groupLen > 0) ? i % groupLen : i % 2;
      if((pos == 0 && Math.abs(arr[i]) > 90.0) || (pos == 1 && Math.abs(arr[i]) > 180.0))
        return null;
    }
    return arr;
  }

  /**
   * Returns the text form of a number.
   * @param val the number.
   * @return the text form.
   */
  private static String numberToString(double val)
  {
    synchronized(numberFormatObj)
    {
      return numberFormatObj.format(val);
    }
  }

  /**
   * Returns the text form of a point, "LAT, LON".
   * @param lat the latitude in degrees.
   * @param lon the longitude in degrees.
   * @return the text form of the point.
   */
  public static String coordToString(double lat, double lon)
  {
    return numberToString(lat) + ", " + numberToString(lon);
  }

  /**
   * Returns the text form of a radius to append to the text form of a
   * center point, ", RADIUS_KM".
   * @param radius the radius in meters.
   * @return the text form of the radius in kilometers.
   */
  public static String radiusToString(double radius)
  {
    return ", " + numberToString(radius / 1000.0);
  }

  /**
   * Class LatLonPoint is a latitude/longitude point.
   */
  public static class LatLonPoint
  {
    private final double lat;
    private final double lon;

    /**
     * Creates a point.
     * @param lat the latitude in degrees.
     * @param lon the longitude in degrees.
     */
    public LatLonPoint(double lat, double lon)
    {
      this.lat = lat;
      this.lon = lon;
    }

    /**
     * Returns the latitude.
     * @return the latitude in degrees.
     */
    public double getLat()
    {
      return lat;
    }

    /**
     * Returns the longitude.
     * @return the longitude in degrees.
     */
    public double getLon()
    {
      return lon;
    }
  }

  /**
   * Class Polygon is a region bounded by straight lines (in latitude and
   * longitude) between its points; the last point joins the first.
   */
  public static class Polygon extends IstiRegion
  {
    private final double[] latLonPoints;

    /**
     * Creates a polygon.
     * @param nameStr the name of the region, or null for none.
     * @param latLonPoints the points as latitude/longitude pairs in degrees.
     */
    public Polygon(String nameStr, double[] latLonPoints)
    {
      super(nameStr);
      this.latLonPoints = latLonPoints;
    }

    /**
     * Returns the points of this polygon.
     * @return the points as latitude/longitude pairs in degrees.
     */
    public double[] getLatLonPoints()
    {
      return latLonPoints;
    }

    /**
     * Determines whether the given point is inside this polygon (even-odd rule).
     * @param lat the latitude in degrees.
     * @param lon the longitude in degrees.
     * @return true if the point is inside this polygon.
     */
    public boolean contains(double lat, double lon)
    {
      boolean insideFlag = false;
      final int len = latLonPoints.length;
      for(int i=0, j=len-2; i<len; j=i, i+=2)
      {
        final double latI = latLonPoints[i], lonI = latLonPoints[i+1];
        final double latJ = latLonPoints[j], lonJ = latLonPoints[j+1];
        if((latI > lat) != (latJ > lat) &&
                    lon < (lonJ - lonI) * (lat - latI) / (latJ - latI) + lonI)
        {
          insideFlag = !insideFlag;
        }
      }
      return insideFlag;
    }

    protected String getKindStr()
    {
      return POLYGON_STR;
    }

    protected String getValuesStr()
    {
      final StringBuilder buff = new StringBuilder();
      for(int i=0; i<latLonPoints.length; ++i)
      {
        if(i > 0)
          buff.append(',');
        buff.append(numberToString(latLonPoints[i]));
      }
      return buff.toString();
    }
  }

  /**
   * Class Circle is the region within a distance of a center point.
   */
  public static class Circle extends IstiRegion
  {
    private final double lat;
    private final double lon;
    private final double radius;

    /**
     * Creates a circle.
     * @param nameStr the name of the region, or null for none.
     * @param lat the latitude of the center in degrees.
     * @param lon the longitude of the center in degrees.
     * @param radius the radius in meters.
     */
    public Circle(String nameStr, double lat, double lon, double radius)
    {
      super(nameStr);
      this.lat = lat;
      this.lon = lon;
      this.radius = radius;
    }

    /**
     * Returns the latitude of the center.
     * @return the latitude in degrees.
     */
    public double getLat()
    {
      return lat;
    }

    /**
     * Returns the longitude of the center.
     * @return the longitude in degrees.
     */
    public double getLon()
    {
      return lon;
    }

    /**
     * Returns the radius.
     * @return the radius in meters.
     */
    public double getRadius()
    {
      return radius;
    }

    /**
     * Determines whether the given point is within the radius of the center.
     * @param lat the latitude in degrees.
     * @param lon the longitude in degrees.
     * @return true if the point is inside this circle.
     */
    public boolean contains(double lat, double lon)
    {
      return GisUtils.sphereDist(this.lat, this.lon, lat, lon) <= radius;
    }

    protected String getKindStr()
    {
      return CIRCLE_STR;
    }

    protected String getValuesStr()
    {
      return numberToString(lat) + "," + numberToString(lon) + "," +
                                               numberToString(radius / 1000.0);
    }
  }
}
