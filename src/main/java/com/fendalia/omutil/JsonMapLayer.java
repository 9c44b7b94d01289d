/*
 * Loads one polyline from a JSON file and draws it as a map layer. setProperties reads the file
 * name, the key of the location array and which position in each point holds latitude and
 * longitude. reloadData then opens the file, walks the array and adds a single OMPoly. Any failure
 * is stored through setErrorString, which fires a status update. Callers can then read the message
 * with getErrorString or take it with clearErrorString.
 */
package com.fendalia.omutil;

import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.FileUtils;

import java.io.BufferedReader;
import java.util.Properties;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * A JSON-based layer for OpenMap.
 */
public class JsonMapLayer extends IstiGraphicsLayer implements IstiLayerInformation
{
  // Property names for this layer.
  public static final String LatIndexProperty        = "latIndex";

  private static final String LinesFileProperty      = "linesFile";

  public static final String LocKeyProperty          = "locKey";

  public static final String LonIndexProperty        = "lonIndex";

  private static final long serialVersionUID = 1L;

  /**
   * Defaults to true, so error and startup messages are printed unless the "debug" property turns
   * them off.
   */
  private boolean debug = true;

  private String errorString;

  private String jsonFilename;

  /**
   * Position of the latitude inside each point array. With the defaults 0 and 1, a point such as
   * [10.5, 20.25] reads as lat 10.5, lon 20.25.
   */
  private int latIndex = 0;

  /**
   * Has no default, so reloadData fails with an error until the "locKey" property is set.
   */
  private String locKey;

  private int lonIndex = 1;

  @Override
  public String clearErrorString()
  {
    // Returns the pending message and resets it to null, so each error is handed out only once.
    final String store = this.errorString;
    this.errorString = null;
    return store;
  }

  @Override
  public String getErrorString()
  {
    return this.errorString;
  }

  @Override
  public Properties getProperties(Properties props)
  {
    props = super.getProperties(props);
    final String prefix = PropUtils.getScopedPropertyPrefix(this);
    // A null file name or key is written as an empty string, and an index of -1 is written as
    // empty. This lets the saved properties be read back without null values.
    props.put(prefix + JsonMapLayer.LinesFileProperty,
        this.jsonFilename == null ? "" : this.jsonFilename);
    props.put(prefix + JsonMapLayer.LatIndexProperty,
        this.latIndex != -1 ? Integer.toString(this.latIndex) : "");
    props.put(prefix + JsonMapLayer.LocKeyProperty,
        this.locKey == null ? "" : this.locKey);
    props.put(prefix + JsonMapLayer.LonIndexProperty,
        this.lonIndex != -1 ? Integer.toString(this.lonIndex) : "");
    return props;
  }

  /**
   * Returns the property information for this layer.
   *
   * @return Properties
   */
  @Override
  public Properties getPropertyInfo(Properties propsObj)
  {
    // The descriptions are keyed by the bare property names, without the layer prefix.
    propsObj = super.getPropertyInfo(propsObj);
    propsObj.put(JsonMapLayer.LinesFileProperty,
        "URL of file containing map information.");
    propsObj.put(JsonMapLayer.LatIndexProperty,
        "The index to use as the latitude");
    propsObj.put(JsonMapLayer.LocKeyProperty,
        "The key for the location array");
    propsObj.put(JsonMapLayer.LonIndexProperty,
        "The index to use as the longitude");
    return propsObj;
  }

  @Override
  public void reloadData()
  {
    // Don't want to process for null or empty filename
    if (this.jsonFilename == null || this.jsonFilename.isEmpty())
    {
      this.setErrorString("No property for " + '"'
          + JsonMapLayer.LinesFileProperty + '"');
      return;
    }

    if (this.locKey == null || this.locKey.isEmpty())
    {
      this.setErrorString("No property for " + '"'
          + JsonMapLayer.LocKeyProperty + '"');
      return;
    }

    final BufferedReader reader;
    // A null reader means the resource could not be opened. In that case there is nothing to
    // close, so this return comes before the try block.
    if ((reader = FileUtils.appResourceOpen(this.jsonFilename)) == null)
    {
      // Can't open the file
      this.setErrorString("Unable to open " + '"'
          + JsonMapLayer.LinesFileProperty + "\" " + this.jsonFilename);
      return;
    }

    try
    {
      final Object result = JSONValue.parse(reader);
      // The top level must be an object, because the point array is looked up in it by locKey.
      if (!(result instanceof JSONObject))
      {
        this.setErrorString("could not parse a JSON object: " + result);
        return;
      }

      final JSONObject obj = (JSONObject)result;
      final Object result2 = obj.get(this.locKey);
      if (!(result2 instanceof JSONArray))
      {
        this.setErrorString("could not find a location array (" + this.locKey
            + "): "
            + result2);
        return;
      }

      final JSONArray locArray = (JSONArray)result2;
      final int size = locArray.size();
      // An empty array is treated as an error rather than drawn as a polyline with no points.
      if (size == 0)
      {
        this.setErrorString("location array is empty");
        return;
      }

      int llIndex = 0;
      // The values are interleaved as lat, lon. For example, [[10,20],[11,21]] becomes
      // {10,20,11,21}, and each pass of the loop fills two slots.
      final double[] llPoints = new double[size * 2];

      System.out.printf("%d locations\n", size);

      for (int index = 0; index < size; ++index)
      {
        // A single bad element stops the whole load, so a partly read line is never drawn.
        final Object result3 = locArray.get(index);
        if (!(result3 instanceof JSONArray))
        {
          this.setErrorString("could not find a location array (" + this.locKey
              + "): "
              + result3);
          return;
        }

        final JSONArray latLonArray = (JSONArray)result3;

        // If a point array is shorter than latIndex or lonIndex, get throws. The catch below then
        // reports it as "Unable to process".
        final Object latObj = latLonArray.get(this.latIndex);
        if (!(latObj instanceof Number))
        {
          this.setErrorString("latitude value is not a number: " + latObj);
          return;
        }

        final double lat = ((Number)latObj).doubleValue();
        llPoints[llIndex++] = lat;

        final Object lonObj = latLonArray.get(this.lonIndex);
        if (!(lonObj instanceof Number))
        {
          this.setErrorString("longitude value is not a number: " + lonObj);
          return;
        }

        final double lon = ((Number)lonObj).doubleValue();
        llPoints[llIndex++] = lon;
      }

      // Add the map object as an OMGraphic instance.
      final OMPoly g = new OMPoly(llPoints, 0, 1); // lat/lon array of points,
                                                   // 0 for decimal degrees, 1
                                                   // for line type
      this.addGraphic(g);

    }
    catch (final Exception ex)
    {
      this.setErrorString("Unable to process " + '"'
          + JsonMapLayer.LinesFileProperty + "\" " + this.jsonFilename + ": "
          + ex);
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        // Errors on close are ignored, so they cannot replace an error that was already recorded.
        reader.close();
      }
      catch (final Exception ex1)
      {
      }
    }
  }

  protected void setErrorString(final String errorString)
  {
    this.errorString = errorString;
    // Passing null clears the message without printing it or firing a status update.
    if (errorString != null)
    {
      if (this.debug)
      {

        System.err.printf("%s error: %s\n", this.getClass().getName(),
            errorString);
      }
      this.fireStatusUpdate(8350);
    }
  }

  @Override
  public void setProperties(final String prefix, final Properties properties)
  {
    // Fix backslashes in the lines file name property
    IstiModLayerSupport.fixFNamePropBackslashes(
        JsonMapLayer.LinesFileProperty,
        prefix, properties);

    // The backslash fix is applied before super.setProperties and before any value is read from
    // the properties.
    super.setProperties(prefix, properties);
    final String realPrefix = PropUtils.getScopedPropertyPrefix(prefix);
    this.debug =
        PropUtils.booleanFromProperties(properties, realPrefix + "debug",
            this.debug);
    if (this.debug)
    {
      System.out.printf("%s: debug enabled\n", this.getClass().getName());
    }
    // Each value falls back to the current field, so a property that is absent keeps what an
    // earlier call or the default set.
    this.jsonFilename =
        properties.getProperty(realPrefix
            + JsonMapLayer.LinesFileProperty, this.jsonFilename);
    this.latIndex =
        PropUtils.intFromProperties(properties, realPrefix
            + JsonMapLayer.LatIndexProperty, this.latIndex);
    this.locKey =
        properties.getProperty(realPrefix
            + JsonMapLayer.LocKeyProperty, this.locKey);
    this.lonIndex =
        PropUtils.intFromProperties(properties, realPrefix
            + JsonMapLayer.LonIndexProperty, this.lonIndex);
  }
}
