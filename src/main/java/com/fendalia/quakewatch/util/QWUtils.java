package com.fendalia.quakewatch.util;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.UtilFns;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.jdom2.Element;

public class QWUtils implements QWConstants {
  /**
   * This is volatile so that a client set on one thread is seen by all others. It stays null until
   * setClient is called.
   */
  private static volatile QWClient currentClientObj = null;

  // Time zone in which quake information is displayed.
  private static volatile TimeZone timeZone = DEFAULT_TIMEZONE;
  public static final String SPACE_STR = " ";
  /**
   * This single instance is shared by every caller of parseStringXmlDate, which synchronizes on
   * it. Code that needs its own parser should use the get...FormatterObj methods.
   */
  private static final DateFormat parseXmlDateFormatterObj;
  private static NumberFormat twoDigitFormatter = null;
  /**
   * KM_TO_MILE and MILE_TO_KM are reciprocals. For example, 10 km is about 6.21 miles.
   */
  public static final double KM_TO_MILE = .621371192237334;
  public static final double MILE_TO_KM = 1.609344;
  /**
   * The 'Z' is a quoted literal, not an offset pattern; the UTC zone comes from the zone passed
   * when the formatter is built. Pattern 2 drops the literal, and pattern 3 also drops the
   * milliseconds.
   */
  public static final String xmlDateFormatString = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
  public static final String xmlDateFormat2String = "yyyy-MM-dd'T'HH:mm:ss.SSS";
  public static final String xmlDateFormat3String = "yyyy-MM-dd'T'HH:mm:ss";
  /**
   * This is the tolerance used by isNearlyEqual. For example, 2.000004 and 2.0 count as equal.
   */
  public static final double       DOUBLE_ZERO_VAL = 1.0e-5;
  public static final float        FLOAT_ZERO_VAL  = 1.0e-5f;
  static {
    parseXmlDateFormatterObj = UtilFns.createDateFormatObj(
                                 xmlDateFormatString, UTC_TIME_ZONE_OBJ, Locale.US);
    // Only a change whose source equals the current default locale is acted on; other data-change
    // notifications are ignored. The two-digit minutes formatter then uses the new locale's
    // decimal symbols.
    UtilFns.addDataChangedListener(new DataChangedListener() {
      public void dataChanged(final Object sourceObj) {
        final Locale localeObj = UtilFns.getDefaultLocale();
        if (sourceObj.equals(localeObj)) {  // if default locale changed then use its symbols
          final DecimalFormatSymbols newSymbols = new DecimalFormatSymbols(
                                                                     localeObj);
          UtilFns.setDecimalFormatSymbols(twoDigitFormatter,newSymbols);
        }
      }
    });
  }

  /**
   * Check that the Java version is new enough to support QWClient.
   * @return null if the Java version is OK, otherwise an error string
   * explaining the problem.
   */
  public static String checkJavaVersion() {
    // This returns null when the running Java is at least version 11.
    return UtilFns.checkJavaVersion("11");
  }

  /**
   * Static method to convert a floating-point value to a string.
   * @param f the float value to convert to string.
   * @param decimals a number indicating how many decimal places should
   * be included in number formatting.
   * @return the converted string.
   */
  public static String convertFloatToString(double f, int decimals)
  {
    // A new NumberFormat is built per call, so no state is shared between threads.
    return (UtilFns.createFloatNumberFormat(decimals)).format(f);
  }

  /**
   * Static method to convert a floating-point value to a string.
   * @param f the float value to convert to string.
   * @param minDecimals minimum number of decimal places to include.
   * @param maxDecimals maximum number of decimal places to include.
   * @return the converted string.
   */
  public static String convertFloatToString(double f, int minDecimals,
                                            int maxDecimals)
  {
    return (UtilFns.createFloatNumberFormat(minDecimals,maxDecimals)).
                                                                format(f);
  }

  /**
   * Create a properties object for storing configuration information.
   * @return the properties object.
   */
  public static CfgProperties createCfgProperties()
  {
    final CfgProperties cfgProperties = new CfgProperties();
    // Empty strings are treated as defaults and are not written out.
    cfgProperties.setEmptyStringDefaultFlag(true);
    cfgProperties.setStoreEmptyStringsFlag(false);
    cfgProperties.setIgnoreUnknownPropertyNames(true);
    cfgProperties.setErrorAddAlreadyExist(true);
    return(cfgProperties);
  }

  /**
   * Create a URL for an object.
   * @param urlObj A URL or file reference
   * @return null if urlObj is null or empty, otherwise a URL for the object:
   * If the object is a URL then the object is returned.
   * Otherwise the object toString() is used and is expected to be a
   * URL string or a file name.
   */
  public static URL createURL(Object urlObj) {
    if (urlObj instanceof URL) {
      return (URL) urlObj;
    }

    // This check comes after the instanceof test, which is already false for null.
    if (urlObj == null) return null;
    String urlString = urlObj.toString();
    if (urlString.isEmpty()) return null;

    // A string with no scheme, such as a bare relative path, makes URI.toURL throw, so control
    // falls through to treating it as a file name.
    try {
      URI uri = new URI(urlString);
      return uri.toURL();      // throws MalformedURLException
    }
    catch (Exception e) {
      // Check if urlString is a File
    }

    try {
      // File.toURI resolves a relative name against the working directory, so the URL is always
      // absolute.
      return new File(urlString).toURI().toURL();   // throws MalformedURLException
    }
    catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Return the double value of a wrapper object if not null,
   * otherwise the literal value zero.
   * @param objVal Double object value.
   * @return the double value of the object or 0 if null.
   */
  public static double doubleValue(Double objVal)
  {
    // A null and a real zero both give 0.0 and cannot be told apart.
    return (objVal != null) ? objVal.doubleValue() : 0.0;
  }

  /**
   * Return <tt>true</tt> if the two specified objects are equal to
   * one another.
   * @param o1 one <tt>Object</tt> to be compared for equality.
   * @param o2 other <tt>Object</tt> to be compared for equality.
   * @return <tt>true</tt> if the two specified objects are equal
   * to one another.
   */
  public static boolean equals(Object o1, Object o2)
  {
    return UtilFns.equals(o1, o2);
  }

  /**
   * Format a number value.
   * If the value is not a number or is NaN return question marks.
   * @param value a number value.
   * @param format String used to format the value
   * @return a formatted value.
   */
  public static String format(Object value, String format) {
    // A NaN value of any Number subtype prints "??". The format must suit the value's runtime
    // type, because String.format does not convert between integer and floating types.
    if ((value instanceof Number) && !Double.isNaN(((Number) value).doubleValue())) {
      return String.format(format, value);
    }
    else {
      return "??";
    }
  }

  /**
   * Format a double value to be used as Latitude or Longitude string.
   * @param value a double value.
   * @param nsewFormatFlag a boolean flag to determine if latitude or
   * longitude string should include appended compass-direction ("N", "S",
   * "E" or "W")
   * @param degMinFlag a boolean flag to determine if latitude or longitude
   * string should be formatted using degrees and minutes
   * @param posString an "N" or "E" string.
   * @param negString a "S" or "W" string.
   * @return a formatted double value.
   */
  private static String formatLatLon(double value, boolean nsewFormatFlag,
		boolean degMinFlag, String posString, String negString) {
    if (degMinFlag) {      // degrees and minutes format
      if (nsewFormatFlag) {     // include compass direction string
        final String outStr;             // resultant formatted string
        String appendStr = "";           // append string for compass direction
        if (value >= 0.0) {            // positive value
          appendStr = posString;       // "N" or "E"
        }
        else {                         // negative value
          // The sign is carried only by the suffix, so -118.25 with the plain format gives
          // "118.250 W".
          value = -value;                // make value positive
          appendStr = negString;         // "S" or "W"
        }
        int degVal = (int)value;                 // get integer part (degrees)
                                                 // get fraction (minutes), to 2 places
        double minVal = Math.round((value - degVal) * 6000.0) / 100.0;
        if (minVal >= 60.0) {                    // minutes rounded up to a whole degree
          ++degVal;
          minVal -= 60.0;
        }
        outStr = String.format("%d %.2f %s",degVal,minVal,appendStr);
        return outStr;
      }
      return String.format("%.2f",value);
    }
    else {       // not degrees-minutes format
      if (nsewFormatFlag) {     // latitude/longitude with direction
        String appendStr = "";         // append string for compass direction
        if (value >= 0.0) {            // positive value
          appendStr = posString;       // "N" or "E"
        }
        else {                         // negative value
          value = -value;                // make value positive
          appendStr = negString;         // "S" or "W"
        }
        return String.format("%.3f %s",value,appendStr);
      }
      else {       // plain latitude/longitude format
        // This goes through format() so that a NaN coordinate prints "??".
        return format(value,"%.3f");
      }
    }
  }

  /**
   * Return the event in the list with the given event id.
   * @param events the list of events to be searched.
   * @param eventId the ID of the event to find.
   * @return the event in the list with the given event id, null if not found.
   */
  public static QWEvent get(final List<QWEvent> events, String eventId) {
    for (QWEvent eventObj : events) {
      // Each listed event must have a non-null ID key. A null eventId never matches and gives
      // null. The first match in list order wins.
      if (eventObj.getEventIDKey().equals(eventId)) return eventObj;
    }
    return null;
  }

  /**
   * Get the instance of QWClient currently being used.
   * @return the instance of QWClient.
   */
  public static QWClient getClient() {
    return currentClientObj;
  }

  /**
   * Get a formatter that will display a date in the current time zone.
   * @return the formatter that will display a date in the current time zone.
   */
  public static DateTimeFormatter getDateFormatter() {
    // A new formatter is built on each call and captures the zone current at that moment. A later
    // setTimeZone does not affect formatters already returned.
    return DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(getZoneId());
  }

  /**
   * Get a formatter that will display a date and time in the current time zone.
   * @return the formatter that will display a date and time in the current
   * time zone.
   */
  public static DateTimeFormatter getDateTimeFormatter() {
    return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(getZoneId());
  }

  /**
   * Return a String containing the given value expressed in degrees
   * and decimal minutes.  The value is truncated to integer part and minutes
   * @param value a latitude or longitude value
   * @return a String containing the given value in degrees and decimal minutes.
   */
  public static String getDegMinStr(double value) {
    return getDegMinStr(value, "deg", "min");
  }

  /**
   * Return a String containing the given value expressed in degrees
   * and decimal minutes.  The value is truncated to integer part and minutes
   * @param value a latitude or longitude value
   * @param degStr a String containing the 'degree' symbol
   * @param minStr a String containing the 'minute' symbol
   * @return a String containing the given value in degrees and decimal minutes.
   */
  public static String getDegMinStr(double value, String degStr, String minStr) {
    // Degrees and minutes come from the absolute value and the sign is printed in front;
    // minutes that round to 60 carry into the degrees. For example, -33.5 gives
    // "-33 deg 30.00 min".
    final double absVal = Math.abs(value);
    int    degVal = (int) absVal;             // get the degrees
    double minVal = Math.round((absVal - degVal) * 6000.0) / 100.0;
    if (minVal >= 60.0) {                     // minutes rounded up to a whole degree
      ++degVal;
      minVal -= 60.0;
    }
    final NumberFormat fmtObj;
    synchronized (QWUtils.class) {
      if (twoDigitFormatter == null) {          // not yet created
        twoDigitFormatter = UtilFns.createFloatNumberFormat(2);
      }
      fmtObj = twoDigitFormatter;
    }
    // NumberFormat is not thread-safe, so formatting holds the lock of the shared instance.
    synchronized (fmtObj) {
      return ((value < 0.0 && (degVal != 0 || minVal != 0.0)) ? "-" : "") + degVal + SPACE_STR + degStr + SPACE_STR + fmtObj.format(minVal) + SPACE_STR + minStr;
    }
  }


  public static Double getDouble(Object obj) {
    // Unlike getFloat and getNumber, a String is not parsed here, and anything that is not a
    // Number gives null.
    if (obj instanceof Double) return (Double) obj;
    if (obj instanceof Number) return ((Number) obj).doubleValue();
    return null;
  }

  /**
   * Return the Number value of an object with the following steps:
   * 1) If the object is a Double then the Double value is returned.
   * 2) If the object is a Float then the Float value is returned.
   * 3) If the object is a Number then the doubleValue is returned.
   * 4) If the object is not null then Double.valueOf of its toString
   *    is returned, otherwise NaN is returned
   * @param value an object that may be one of the supported types.
   * @return The value of the object as a number.
   */
  public static Number getFloat(Object value) {
    // A Float stays a Float and every other Number is widened to Double. Strings are parsed with
    // Double.valueOf, and null or unparsable input gives NaN rather than null.
    try {
      if (value instanceof Double) {
        return (Double)value;
      }
      else if (value instanceof Float) {
        return (Float)value;
      }
      else if (value instanceof Number) {
        return ((Number) value).doubleValue();
      }
      else if (value != null) {
        return Double.valueOf(value.toString());
      }
    }
    catch (Exception e) {
      // Ignore
    }
    return Double.NaN;
  }

  /**
   * Get the ID of an event for uniquely identifying the event.
   * @param eventObj the event or null.
   * @return the event ID. If the event is null then return null.
   */
  public static String getID(QWEvent eventObj) {
    String idStr = null;
    if (eventObj != null) idStr = eventObj.getEventIDKey();
    return idStr;
  }

  /**
   * Create latitude string in degrees with N/S suffix (or decimal format).
   * @param latitude a latitude value.
   * @param nsFormatFlag a boolean flag to determine if latitude String
   * should include appended compass-direction ("N" or "S")
   * @param degMinFlag a boolean flag to determine if latitude String
   * should be formatted using degrees and minutes
   * @return latitude value as a formatted string.
   */
  public static String getLatitudeString(double latitude, boolean nsFormatFlag,
		boolean degMinFlag) {
    return formatLatLon(latitude, nsFormatFlag, degMinFlag, "N", "S");
  }

  /**
   * Create longitude value as a formatted string in degrees with E/W suffix
   * (or decimal format).
   * @param longitude a longitude value.
   * @param ewFormatFlag a boolean flag to determine if longitude String
   * should include appended compass-direction ("E" or "W")
   * @param degMinFlag a boolean flag to determine if longitude String
   * should be formatted using degrees and minutes
   * @return longitude value as a formatted string.
   */
  public static String getLongitudeString(double longitude,
		boolean ewFormatFlag, boolean degMinFlag) {
    return formatLatLon(longitude, ewFormatFlag, degMinFlag, "E", "W");
  }

  /**
   * Return a description string for an earthquake magnitude.
   * @param magVal a magnitude value.
   * @return a description string for an earthquake magnitude.
   */
  public static String getMagnitudeDescStr(final double magVal) {
    String descStr;

    // Each lower bound is inclusive, so 7.0 is "major".
    if (magVal >= 8.0) {            // greater than or equal to 8.0 magnitude
      descStr = "great";   // great eartquake
    }
    else if (magVal >= 7.0) {       // greater than or equal to 7.0 magnitude
      descStr = "major";   // major eartquake
    }
    else if (magVal >= 6.0) {       // greater than or equal to 6.0 magnitude
      descStr = "strong";  // strong eartquake
    }
    else if (magVal >= 5.0) {       // greater than or equal to 5.0 magnitude
      descStr = "moderate";   // moderate eartquake
    }
    else if (magVal >= 4.0) {       // greater than or equal to 4.0 magnitude
      descStr = "light";      // light eartquake
    }
    else if (magVal >= 3.0) {       // greater than or equal to 3.0 magnitude
      descStr = "minor";      // minor eartquake
    }
    else if (magVal > 0.0) {        // less than 3.0 magnitude
      descStr = "micro";      // micro eartquake
    }
    else {                          // unknown magnitude
      // Zero, negative and NaN magnitudes fall through every test and give an empty string,
      // without the leading space.
      return "";
    }

    // The leading space lets the result be appended directly after a magnitude value.
    return " (A " + descStr + " earthquake)";     // return description
  }

  /**
   * Return the Map value of an Object that may not be a Map.
   * @param obj an Object.
   * @return If the Object is a Map then the object is returned
   * as a Map, otherwise an empty Map is returned.
   */
  public static Map<?, ?> getMap(Object obj) {
    final Map<?, ?> map;
    if ( ! (obj instanceof Map)) {
      // The empty map is immutable, so callers must not add to the result.
      map = Collections.emptyMap();
    }
    else {
      map = (Map<?, ?>)obj;
    }
    return map;
  }

  /**
   * Get information about memory usage.
   * @param sb a StringBuilder object to add the information to.
   */
  public static void getMemoryInfo(StringBuilder sb) {
    sb.append("Memory:  ");
    UtilFns.getMemoryInfo(sb, true);
  }

  /**
   * Get information about memory usage.
   * @return information about memory usage.
   */
  public static String getMemoryInfoStr() {
    final StringBuilder sb = new StringBuilder();
    getMemoryInfo(sb);
    return sb.toString();
  }

  public static Number getNumber(Object value) {
    return getNumber(value, null);
  }

  public static Number getNumber(Object value, Number defaultValue) {
    try {
      if (value instanceof Number) {
        return (Number)value;
      }
      else if (value == null) {
        return defaultValue;
      }
      else {
        // A numeric string always comes back as a Double, and an unparsable one gives
        // defaultValue.
        return Double.valueOf(value.toString());
      }
    }
    catch (Exception e) {
      return defaultValue;
    }
  }

  public static List<?> getList(Object obj) {
    final List<?> list;
    if ( ! (obj instanceof List)) {
      // The empty list is immutable, so callers must not add to it.
      list = Collections.emptyList();
    }
    else {
      list = (List<?>)obj;
    }
    return list;
  }

  public static String getString(final Object obj) {
    return (obj != null) ? obj.toString() : null;
  }

  /**
   * Return the text to be used in creating an XML signature.
   * The text is the concatenated string form of the child elements.
   * @param qwMsgElement The XML element of the message.
   * @return The text to be used in creating an XML signature for the element.
   */
  public static String getTextForSignature(Element qwMsgElement) {
    final StringBuffer buff = new StringBuffer();
    // Children are concatenated in document order. A child that fails to convert is skipped
    // silently, so its text is absent from the signature text.
    for (Iterator itr = qwMsgElement.getChildren().iterator(); itr.hasNext(); ) {
      try {
        buff.append(IstiXmlUtils.elementToString((Element)itr.next()));
      }
      catch (Exception e) { /* ignore */ }
    }
    return buff.toString();
  }

  public static DateTimeFormatter getTimeFormatter() {
    return DateTimeFormatter.ofPattern("HH:mm:ss.SSS z").withZone(getZoneId());
  }

  /**
   * Returns the time zone in which quake information is displayed.
   * @return the time zone in which quake information is displayed.
   */
  public static TimeZone getTimeZone() {
    return timeZone;
  }

  /**
   * Return the text of the URL in an Object that was retrieved from a Document.
   * The URL may be in a Map or in a Collection.
   * @param obj Object that was retrieved from a Document.
   * @return the URL in the Object, otherwise null.
   */
  public static String getUrlText(Object obj) {
    Object urlObj;

    // A "url" key at this level wins before any nested value is searched. After that the search is
    // depth-first, and the first hit in the map's iteration order is returned. A top-level String
    // or other non-container always gives null.
    if (obj instanceof Map) {
      Map<?, ?> map = (Map)obj;
      urlObj = map.get("url");
      if (urlObj != null) return urlObj.toString();
      for (Object value : map.values()) {
        urlObj = QWUtils.getUrlText(value);
        if (urlObj != null) return urlObj.toString();
      }
    }
    else if (obj instanceof Collection) {
      Collection<?> collection = (Collection<?>)obj;
      for (Object value : collection) {
        urlObj = QWUtils.getUrlText(value);
        if (urlObj != null) return urlObj.toString();
      }
    }
    return null;
  }

  /**
   * Get an instance of the parse formatter for parsing XML dates.
   * @return The instance of the parse formatter for parsing XML dates.
   */
  public static DateFormat getXmlDateFormatter2Obj() {
    // Each call returns a new formatter, so the caller owns it and needs no lock.
    return UtilFns.createDateFormatObj(xmlDateFormat2String, UTC_TIME_ZONE_OBJ, Locale.US);
  }

  /**
   * Get an instance of the parse formatter for parsing XML dates.
   * @return The instance of the parse formatter for parsing XML dates.
   */
  public static DateFormat getXmlDateFormatter3Obj() {
    return UtilFns.createDateFormatObj(xmlDateFormat3String, UTC_TIME_ZONE_OBJ, Locale.US);
  }

  /**
   * Get an instance of the parse formatter for parsing XML dates.
   * @return The instance of the parse formatter for parsing XML dates.
   */
  public static DateFormat getXmlDateFormatterObj() {
    return UtilFns.createDateFormatObj(xmlDateFormatString, UTC_TIME_ZONE_OBJ, Locale.US);
  }

  public static ZoneId getZoneId() {
    return getTimeZone().toZoneId();
  }

  /**
   * Find the index of the specified event in the list or -1 if it isn't
   * found.  If the event itself is not in the list then the event ID
   * is searched for.
   * @param events List of events to search.
   * @param event Event to find in the list.
   * @return The index of the specified event in the list, or -1 if it
   * isn't found.
   */
  public static int indexOf(final List<QWEvent> events, final QWEvent event) {
    // Identity or equals() is tried first, then a match by ID key. The event must be non-null, and
    // every listed event must have a non-null ID key.
    int index = events.indexOf(event);
    if (index == -1) index = indexOf(events, event.getEventIDKey());
    return index;
  }

  /**
   * Find the index of the event with the specified event id in the list or
   * -1 if it isn't found.
   * @param events List of events to search.
   * @param eventId Event ID to find in the list.
   * @return The index of the specified event id in the list, or -1 if it
   * isn't found.
   */
  public static int indexOf(final List<QWEvent> events, final String eventId) {
    for (int i = 0; i < events.size(); ++i) {
      final QWEvent element = events.get(i);
      // The first match wins, and each listed event must have a non-null ID key.
      if (element.getEventIDKey().equals(eventId)) {
        return i;         // if key matches then return index
      }
    }
    return -1;            // no match found; return failure code
  }

  /**
   * The comparison is strict, so values exactly DOUBLE_ZERO_VAL apart are not nearly equal.
   */
  public static boolean isNearlyEqual(double val1, double val2) {
    return (Math.abs(val2 - val1) < DOUBLE_ZERO_VAL);
  }

  public static boolean isNearlyEqual(float val1, float val2) {
    return (Math.abs(val2 - val1) < FLOAT_ZERO_VAL);
  }

  /**
   * This method allows properties set from a File (properties file) to be
   * loaded.
   * @param fileNameStr file-name String containing a path.
   * @return Properties object containing the properties.
   * @throws FileNotFoundException if the file can not be found.
   * @throws IOException if the file can not be read.
   */
  public static Properties loadPropsFromFile(String fileNameStr)
	                               throws FileNotFoundException, IOException {
    final Properties propsObj = new Properties();
    final BufferedInputStream stmObj;  // input stream for file
    stmObj = new BufferedInputStream(new FileInputStream(fileNameStr));
    try {
      propsObj.load(stmObj);
    }
    catch (IOException | RuntimeException ex) {
      // The stream is closed before the exception is rethrown. A missing file throws before any
      // stream exists.
      stmObj.close();
      throw(ex);
    }
    stmObj.close();
    return propsObj;
  }

  /**
   * Convert a magnitude type character to a displayed string,
   * @param magCh the magnitude type character.
   * @return the magnitude type string.
   */
  public static String magTypeCharToStr(char magCh)
  {
    // Matching ignores case, and 'C' and 'D' both map to "d". An unrecognized character gives an
    // empty string.
    switch (Character.toUpperCase(magCh))     // convert to upper case
    {
      case 'L':                  // Local (ML)
          return "L";
      case 'S':                  // Surface wave
          return "s";
      case 'B':                  // Body wave
          return "b";
      case 'W':                  // Moment (MW)
          return "w";
      case 'I':                  // Intensity (MI)
          return "i";
      case 'C':                  // Coda length (MC)
          return "d";
      case 'D':                  // Duration MD
          return "d";
      case 'G':
          return "l";
      case 'N':
          return "bLg";
      case 'O':
          return "w";
      case 'P':
          return "b";
      case 'T':
          return "t";
      case 'E':
          return "e";
    }
    return "";                   // unknown type; return empty string
  }

  public static String magTypeCharToStr(String magCharStr)
  {
    // An empty string maps through a space to "", while a null string throws.
    return magTypeCharToStr((magCharStr.length() > 0) ?
                                      magCharStr.charAt(0) : ' ');
  }

  public static InputStream openStream(URL url, int timeout)
                                                             throws IOException {
	// The same value is used for both the connect and the read timeout.
	return openStream(url, timeout, timeout);
  }

  /*
   * Works like url.openStream(), except that timeouts can be set
   */
  public static InputStream openStream(URL url, int ctimeout, int rtimeout)
  	                                                         throws IOException {
    final URLConnection conn = url.openConnection();
    // Timeouts are in milliseconds. A zero leaves the connection's own setting untouched instead
    // of setting it.
    if (ctimeout != 0) conn.setConnectTimeout(ctimeout);
    if (rtimeout != 0) conn.setReadTimeout(rtimeout);
    return conn.getInputStream();
  }

  /**
   * Parse a String representation of a Double number value.
   * A leading plus sign (+) in the string will be ignored.
   * @param str String to be parsed.
   * @return A Double containing the string value, or null if
   * not a valid value or an exception occurs.
   */
  public static Double parseStringDouble(String str)
  {
    try
    {
      int sPos = 0;
      if (str.startsWith("+"))
        ++sPos;
      // A null string throws inside the try and yields null. Double.valueOf also accepts forms
      // such as "1e3" and "NaN".
      return Double.valueOf(str.substring(sPos).trim());
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  /**
   * Parse a String representation of an Integer number value.
   * A leading plus sign (+) in the string will be ignored.
   * @param str String to be parsed.
   * @return An Integer containing the string value, or null if
   * not a valid value or an exception occurs.
   */
  public static Integer parseStringInteger(String str)
  {
    try
    {
      int sPos = 0;
      if (str.startsWith("+"))
        ++sPos;
      // A value outside the int range, such as "3000000000", fails and gives null. parseStringLong
      // accepts that value.
      return Integer.valueOf(str.substring(sPos).trim());
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  /**
   * Parse a String representation of a Long number value.
   * A leading plus sign (+) in the string will be ignored.
   * @param str String to be parsed.
   * @return A Long containing the string value, or null if
   * not a valid value or an exception occurs.
   */
  public static Long parseStringLong(String str)
  {
    try
    {
      int sPos = 0;
      if (str.startsWith("+"))
        ++sPos;
      return Long.valueOf(str.substring(sPos).trim());
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  /**
   * Parse a String representation of the date and time.
   * @param str String to be parsed.
   * @return A Date containing the date- and time-value for the given String,
   * or null if the String could not be parsed.
   */
  public static Date parseStringXmlDate(String str)
  {
    // DateFormat is not thread-safe, so every parse locks the one shared formatter built in the
    // static block. The input must carry milliseconds and a literal trailing 'Z'. Strings in the
    // other two XML patterns fail and return null, as does a null string. DateFormat.parse(String)
    // may stop before the end and ignore trailing text.
    synchronized (parseXmlDateFormatterObj)
    {                   // synchronize parse formatter access
      try
      {
        return parseXmlDateFormatterObj.parse(str);        // return object
      }
      catch (Exception ex)
      {   // some type of parse exception
        return null;           // return null
      }
    }
  }

  /**
   * Set the instance of QWClient currently being used.
   * @param client the instance of QWClient.
   * @return client the instance of QWClient.
   */
  public static QWClient setClient(QWClient client) {
    currentClientObj = client;
    return client;
  }

  /**
   * Set the time zone in which quake information is displayed.
   * @param tz the time zone in which quake information is displayed.
   */
  public static void setTimeZone(TimeZone tz) {
	// A null zone resets to the default instead of being stored, so getZoneId and the formatters
	// never see null.
	if (tz == null) {
	  tz = DEFAULT_TIMEZONE;
	}
    timeZone = tz;
  }

  public static String toString(final Date date) {
    // The output is always ISO-8601 in UTC with a trailing Z, whatever the display time zone. A
    // null date throws.
    return Instant.ofEpochMilli(date.getTime()).toString();
  }
}
