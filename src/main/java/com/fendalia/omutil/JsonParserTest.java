/*
 * A command-line check that reads each JSON file named on the command line and prints the points
 * it finds, one per line. The constructor does all the parsing and printing. When it meets the
 * first bad value, it stops and leaves a message in the error field, which main then prints.
 */
package com.fendalia.omutil;

import java.io.FileReader;
import java.io.Reader;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Parses JSON location files and prints the locations found.
 */
public class JsonParserTest
{

  public static void main(final String[] args)
  {
    if (args.length == 0)
    {
      System.out.printf("Usage: %s jsonfile ...\n", JsonParserTest.class
          .getName());
      return;
    }

    // Each file is handled on its own, so an error or exception in one file does not stop the
    // others.
    for (final String arg : args)
    {
      try (Reader reader = new FileReader(arg);)
      {
        final JsonParserTest test = new JsonParserTest(reader);
        if (test.error != null)
          System.err.println(test.error);
      }
      catch (final Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  private static String toString(final Object o, final String defaultValue)
  {
    return o != null ? o.toString() : defaultValue;
  }

  private String error;

  /**
   * The index settings are fixed: nameIndex -1 takes the name from the top-level "name" key, and
   * iconIndex -1 leaves icon null.
   */
  private int iconIndex = -1;

  private int latIndex = 0;

  private String locKey = "path";

  private int lonIndex = 1;

  private int nameIndex = -1;

  private String nameKey = "name";

  public JsonParserTest(final Reader reader)
  {
    String icon = null;
    String name = "";
    final Object result = JSONValue.parse(reader);
    if (!(result instanceof JSONObject))
    {
      this.error = "could not parse a JSON object";
      return;
    }

    if (result instanceof JSONObject)
    {
      final JSONObject obj = (JSONObject)result;

      if (this.nameIndex < 0)
      {
        name = obj.getAsString(this.nameKey);
      }

      final Object result2 = obj.get(this.locKey);
      if (!(result2 instanceof JSONArray))
      {
        this.error = "could not find a location array (" + this.locKey + "): "
            + (result2 != null ? result2.getClass() : null);
        return;
      }

      final JSONArray locArray = (JSONArray)result2;
      final int size = locArray.size();

      // An empty array prints "$ 0 locations" and is not treated as an error.
      System.out.printf("$ %d locations\n", size);

      for (int index = 0; index < size; ++index)
      {
        final Object result3 = locArray.get(index);
        if (!(result3 instanceof JSONArray))
        {
          this.error = "could not find a location array (" + this.locKey
              + "): "
              + (result3 != null ? result3.getClass() : null);
          return;
        }

        final JSONArray latLonArray = (JSONArray)result3;

        final Object latObj = latLonArray.get(this.latIndex);
        if (!(latObj instanceof Number))
        {
          this.error = "latitude value is not a number: "
              + (latObj != null ? latObj.getClass() : null);
          return;
        }

        final double lat = ((Number)latObj).doubleValue();

        final Object lonObj = latLonArray.get(this.lonIndex);
        if (!(lonObj instanceof Number))
        {
          this.error =
              "longitude value is not a number: "
                  + (lonObj != null ? lonObj.getClass() : null);
          return;
        }

        final double lon = ((Number)lonObj).doubleValue();

        if (this.nameIndex >= 0)
        {
          name = toString(latLonArray.get(this.nameIndex), "");
        }

        // With iconIndex below zero, icon stays null on every pass.
        if (this.iconIndex >= 0)
        {
          icon = toString(latLonArray.get(this.iconIndex), null);
        }

        // Without an icon, the output is lon,lat. With an icon, it is lat,lon,name,icon. For
        // example, the point [10,20] prints 20.000000,10.000000.
        if (icon == null)
        {
          System.out.printf("%f,%f\n", lon, lat);
        }
        else
        {
          System.out.printf("%f,%f,%s,%s\n", lat, lon, name, icon);
        }
      }
    }
  }
}
