// Stand-in for the map toolkit's property helpers (com.bbn.openmap.util.PropUtils), written from this project's calls.
package com.bbn.openmap.util;

import com.bbn.openmap.PropertyConsumer;

import java.awt.Color;
import java.awt.Paint;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/** Reading typed values and prefixes from Properties. */
public final class PropUtils {
  private PropUtils() { }

  /** Returns "p." for "p" (and for "p."), "" for null or empty. */
  public static String getScopedPropertyPrefix(String prefix) {
    if (prefix == null || prefix.isEmpty()) return "";
    return prefix.endsWith(".") ? prefix : prefix + ".";
  }

  public static String getScopedPropertyPrefix(PropertyConsumer pc) {
    return getScopedPropertyPrefix(pc.getPropertyPrefix());
  }

  public static boolean booleanFromProperties(Properties p, String key, boolean def) {
    String s = p.getProperty(key);
    return s == null || s.trim().isEmpty() ? def : Boolean.parseBoolean(s.trim());
  }

  public static int intFromProperties(Properties p, String key, int def) {
    try { return Integer.parseInt(p.getProperty(key).trim()); } catch (Exception e) { return def; }
  }

  public static float floatFromProperties(Properties p, String key, float def) {
    try { return Float.parseFloat(p.getProperty(key).trim()); } catch (Exception e) { return def; }
  }

  public static long longFromProperties(Properties p, String key, long def) {
    try { return Long.parseLong(p.getProperty(key).trim()); } catch (Exception e) { return def; }
  }

  /** Hex color of the property, else of def (see {@link ColorFactory#parseColor}); black if neither parses. */
  public static Color parseColorFromProperties(Properties p, String key, String def) {
    try { return ColorFactory.parseColor(p.getProperty(key, def)); } catch (Exception e) { }
    try { return ColorFactory.parseColor(def); } catch (Exception e) { return Color.black; }
  }

  /** Hex color of the property, or def when it is missing or does not parse. */
  public static Paint parseColorFromProperties(Properties p, String key, Paint def) {
    try { String s = p.getProperty(key); return s == null ? def : ColorFactory.parseColor(s); }
    catch (Exception e) { return def; }
  }

  /** Splits a list on the given delimiters, trimming entries and dropping empty ones. */
  public static Vector<String> parseMarkers(String list, String delim) {
    Vector<String> v = new Vector<>();
    if (list != null) {
      for (StringTokenizer t = new StringTokenizer(list, delim); t.hasMoreTokens(); ) {
        String s = t.nextToken().trim();
        if (!s.isEmpty()) v.add(s);
      }
    }
    return v;
  }

  public static Vector<String> parseSpacedMarkers(String list) {
    return parseMarkers(list, " \t\r\n");
  }

  /** The placeholder name a property list may carry for a consumer without listed properties. */
  public static String getDummyMarkerForPropertyInfo(String prefix, String name) {
    return "Dummy" + getScopedPropertyPrefix(prefix) + (name == null ? "" : name);
  }
}
