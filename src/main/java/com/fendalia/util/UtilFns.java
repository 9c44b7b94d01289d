package com.fendalia.util;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Class UtilFns contains various static utility methods.
 */
public class UtilFns
{
  /** Line separator string for the platform. */
  public static final String newline = System.getProperty("line.separator");
  /** Time zone object for GMT. */
  public static final TimeZone GMT_TIME_ZONE_OBJ = TimeZone.getTimeZone("GMT");
  /** URL used to mean "no URL"; callers compare against it by identity. */
  public static final URL EMPTY_URL;
  /** Validator allowing only the available time zone IDs. */
  public static final CfgPropValidator timeZoneValidator =
                                new CfgPropValidator(TimeZone.getAvailableIDs());
  /** Format used by 'timeMillisToString()' and 'parseStringToDate()'. */
  private static final String DATE_FMT_STR = "yyyy-MM-dd HH:mm:ss.SSS z";
  /** Listeners told (with the new locale) when the default locale changes. */
  private static final List<DataChangedListener> localeListeners =
                                      Collections.synchronizedList(new ArrayList<>());
  /** Reader for console input; created when first needed. */
  private static BufferedReader consoleReaderObj = null;

  static
  {
    URL urlObj = null;
    try
    {
      urlObj = new URL("file", "", "");
    }
    catch(Exception ex)
    {  //not expected for the "file" protocol
    }
    EMPTY_URL = urlObj;
  }

  private UtilFns()
  {
  }

  /**
   * Concatenates byte arrays.
   * @param arr first array.
   * @param moreArrs arrays to append.
   * @return A new array holding all the bytes.
   */
  public static byte[] addAll(byte[] arr, byte[]... moreArrs)
  {
    int len = arr.length;
    for(byte[] a : moreArrs)
      len += a.length;
    final byte[] retArr = java.util.Arrays.copyOf(arr, len);
    int pos = arr.length;
    for(byte[] a : moreArrs)
    {
      System.arraycopy(a, 0, retArr, pos, a.length);
      pos += a.length;
    }
    return retArr;
  }

  /**
   * Adds a listener that is called, with the new locale as its source
   * object, when the default locale is changed.
   * @param listenerObj the listener to add.
   */
  public static void addDataChangedListener(DataChangedListener listenerObj)
  {
    localeListeners.add(listenerObj);
  }

  /**
   * Returns the default locale.
   * @return The default locale.
   */
  public static Locale getDefaultLocale()
  {
    return Locale.getDefault();
  }

  /**
   * Sounds a beep.
   */
  public static void beep()
  {
    Toolkit.getDefaultToolkit().beep();
  }

  /**
   * Converts a boolean to a string.
   * @param flag the value.
   * @return "true" or "false".
   */
  public static String booleanToString(boolean flag)
  {
    return flag ? "true" : "false";
  }

  /**
   * Converts a string to a boolean.
   * @param str the string ("true" or "false", case ignored).
   * @param defaultFlag value returned for null or other strings.
   * @return The boolean value.
   */
  public static boolean stringToBoolean(String str, boolean defaultFlag)
  {
    if(str != null)
    {
      str = str.trim();
      if(str.equalsIgnoreCase("true"))
        return true;
      if(str.equalsIgnoreCase("false"))
        return false;
    }
    return defaultFlag;
  }

  /**
   * Converts a string to a boolean; anything but "true" (case ignored)
   * gives false.
   * @param str the string.
   * @return The boolean value.
   */
  public static boolean stringToBoolean(String str)
  {
    return stringToBoolean(str, false);
  }

  /**
   * Returns the string with its first letter in upper case.
   * @param str the string.
   * @return The capitalized string.
   */
  public static String capFirstLetter(String str)
  {
    return (str == null || str.isEmpty()) ? str :
                      Character.toUpperCase(str.charAt(0)) + str.substring(1);
  }

  /**
   * Returns a display version of a name:  underscores become spaces and
   * each word starts with an upper-case letter ("audible" gives "Audible").
   * @param str the name.
   * @return The display string.
   */
  public static String getPrettyString(String str)
  {
    final char[] arr = str.replace('_', ' ').toCharArray();
    for(int i = 0; i < arr.length; ++i)
    {
      if(i == 0 || arr[i-1] == ' ')
        arr[i] = Character.toUpperCase(arr[i]);
    }
    return new String(arr);
  }

  /**
   * Checks that the running Java version is at least the given version.
   * @param minVersionStr the minimum version (e.g. "1.8" or "11").
   * @return null if the version is OK, otherwise an error message.
   */
  public static String checkJavaVersion(String minVersionStr)
  {
    final String verStr = System.getProperty("java.version");
    return (compareVersionStrings(verStr, minVersionStr) >= 0) ? null :
             "Java version " + verStr + " is older than the required minimum " +
                                                         "version " + minVersionStr;
  }

  /**
   * Closes the given object, ignoring any errors.
   * @param obj the object to close, or null.
   */
  public static void closeQuietly(Closeable obj)
  {
    try
    {
      if(obj != null)
        obj.close();
    }
    catch(Exception ex)
    {  //ignore close error
    }
  }

  /**
   * Compares two version strings made of numbers separated by other
   * characters (e.g. "1.8.0_292" or "3.5"); missing numbers count as zero
   * and a null string is lower than any other.
   * @param str1 the first version string.
   * @param str2 the second version string.
   * @return A negative, zero or positive value if the first version is
   * lower, equal or higher than the second.
   */
  public static int compareVersionStrings(String str1, String str2)
  {
    if(str1 == null || str2 == null)
      return (str1 == null) ? ((str2 == null) ? 0 : -1) : 1;
    final String[] arr1 = str1.trim().split("\\D+");
    final String[] arr2 = str2.trim().split("\\D+");
    for(int i = 0; i < Math.max(arr1.length, arr2.length); ++i)
    {
      final int c = Long.compare(versionPart(arr1, i), versionPart(arr2, i));
      if(c != 0)
        return c;
    }
    return 0;
  }

  private static long versionPart(String[] arr, int i)
  {
    return (i < arr.length && !arr[i].isEmpty()) ? Long.parseLong(arr[i]) : 0;
  }

  /**
   * Compares two version strings (see 'compareVersionStrings()').
   * @param str1 the first version string.
   * @param str2 the second version string.
   * @return A negative, zero or positive value if the first version is
   * lower, equal or higher than the second.
   */
  public static int compVersionStrs(String str1, String str2)
  {
    return compareVersionStrings(str1, str2);
  }

  /**
   * Returns the string preceded by enough spaces to center it in a field
   * of the given length.
   * @param str the string.
   * @param fieldLen the field length.
   * @return The centered string.
   */
  public static String createCenteredString(String str, int fieldLen)
  {
    final int padLen = (fieldLen - str.length()) / 2;
    return (padLen > 0) ? " ".repeat(padLen) + str : str;
  }

  /**
   * Creates a date formatter.
   * @param patternStr the 'SimpleDateFormat' pattern.
   * @param timeZoneObj the time zone to use.
   * @param localeObj the locale to use.
   * @return A new date-format object.
   */
  public static DateFormat createDateFormatObj(String patternStr,
                                   TimeZone timeZoneObj, Locale localeObj)
  {
    final DateFormat fmtObj = new SimpleDateFormat(patternStr, localeObj);
    fmtObj.setTimeZone(timeZoneObj);
    return fmtObj;
  }

  /**
   * Creates a date formatter using the default locale.
   * @param patternStr the 'SimpleDateFormat' pattern.
   * @param timeZoneObj the time zone to use.
   * @return A new date-format object.
   */
  public static DateFormat createDateFormatObj(String patternStr,
                                                     TimeZone timeZoneObj)
  {
    return createDateFormatObj(patternStr, timeZoneObj, getDefaultLocale());
  }

  /**
   * Creates a number formatter with the given number of decimal places.
   * @param minDecimals the minimum number of decimal places.
   * @param maxDecimals the maximum number of decimal places.
   * @return A new number-format object for the default locale.
   */
  public static NumberFormat createFloatNumberFormat(int minDecimals,
                                                           int maxDecimals)
  {
    final NumberFormat fmtObj = NumberFormat.getInstance(getDefaultLocale());
    fmtObj.setMinimumFractionDigits(minDecimals);
    fmtObj.setMaximumFractionDigits(maxDecimals);
    return fmtObj;
  }

  /**
   * Creates a number formatter with a fixed number of decimal places.
   * @param decimals the number of decimal places.
   * @return A new number-format object for the default locale.
   */
  public static NumberFormat createFloatNumberFormat(int decimals)
  {
    return createFloatNumberFormat(decimals, decimals);
  }

  /**
   * Sets the decimal-format symbols used by a number formatter.
   * @param fmtObj the number formatter (ignored if not a 'DecimalFormat').
   * @param symbolsObj the symbols to use.
   */
  public static void setDecimalFormatSymbols(NumberFormat fmtObj,
                                          DecimalFormatSymbols symbolsObj)
  {
    if(fmtObj instanceof DecimalFormat)
    {
      synchronized(fmtObj)
      {
        ((DecimalFormat)fmtObj).setDecimalFormatSymbols(symbolsObj);
      }
    }
  }

  /**
   * Creates a timer that calls the listener after the delay and then
   * every period; it runs once 'start()' is called.
   * @param listenerObj the listener to call.
   * @param delayMs the delay before the first call, in milliseconds.
   * @param periodMs the time between calls, in milliseconds.
   * @param daemonFlag true for a daemon timer thread.
   * @return A new timer object.
   */
  public static IstiTimer createTimer(ActionListener listenerObj,
                             long delayMs, long periodMs, boolean daemonFlag)
  {
    return new IstiTimer(listenerObj, delayMs, periodMs, daemonFlag);
  }

  /**
   * Creates a URL for a URL string or a file name.
   * @param str the URL string or file name.
   * @return The URL, or null if the string is null, empty or unusable.
   */
  public static URL createURL(String str)
  {
    if(str == null || str.isEmpty())
      return null;
    try
    {
      return new URI(str).toURL();
    }
    catch(Exception ex)
    {  //not a URL; try it as a file name
    }
    try
    {
      return new File(str).toURI().toURL();
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * Returns the elements of the enumeration as a comma-separated list.
   * @param enumObj the enumeration.
   * @return The list string.
   */
  public static String enumToListString(Enumeration enumObj)
  {
    return listObjToListStr(Collections.list(enumObj), ",");
  }

  /**
   * Returns the 'toString()' values of the list items separated by the
   * given string.
   * @param listObj the list.
   * @param sepStr the separator.
   * @return The list string.
   */
  public static String listObjToListStr(List listObj, String sepStr)
  {
    final StringBuilder sb = new StringBuilder();
    for(Iterator it = listObj.iterator(); it.hasNext(); )
    {
      sb.append(it.next());
      if(it.hasNext())
        sb.append(sepStr);
    }
    return sb.toString();
  }

  /**
   * Null-safe test of two objects for equality.
   * @param o1 the first object.
   * @param o2 the second object.
   * @return true if both are null or 'o1.equals(o2)'.
   */
  public static boolean equals(Object o1, Object o2)
  {
    return Objects.equals(o1, o2);
  }

  /**
   * Converts a number to a string without trailing zeros
   * (5.0 gives "5", 4.5 gives "4.5").
   * @param val the value.
   * @return The string.
   */
  public static String floatNumberToString(double val)
  {
    return (val == (long)val) ? Long.toString((long)val) : Double.toString(val);
  }

  /**
   * Returns the amount of memory that may still be allocated.
   * @return The available memory, in bytes.
   */
  public static long getAvailableMemory()
  {
    final Runtime rt = Runtime.getRuntime();
    return rt.maxMemory() - rt.totalMemory() + rt.freeMemory();
  }

  /**
   * Appends memory-usage information, in megabytes.
   * @param sb the buffer to append to.
   * @param maxFlag true to also append the maximum memory.
   */
  public static void getMemoryInfo(StringBuilder sb, boolean maxFlag)
  {
    final Runtime rt = Runtime.getRuntime();
    final long mb = 1024 * 1024;
    sb.append((rt.totalMemory() - rt.freeMemory()) / mb).append("MB used, ").
                                   append(rt.totalMemory() / mb).append("MB total");
    if(maxFlag)
      sb.append(", ").append(rt.maxMemory() / mb).append("MB max");
  }

  /**
   * Returns the local-host address.  If the address found by name is a
   * loopback or fake address and 'findRealFlag' is set, the network
   * interfaces are searched for a real IPv4 address.
   * @param findRealFlag true to search for a real address.
   * @param infoBuff buffer that receives a description of how the address
   * was found, or null.
   * @return The address, or null if none was found.
   */
  public static InetAddress getLocalHostAddrObj(boolean findRealFlag,
                                                      StringBuffer infoBuff)
  {
    InetAddress addrObj = null;
    try
    {
      addrObj = InetAddress.getLocalHost();
      if(infoBuff != null)
        infoBuff.append("Local host address by name:  ").append(addrObj);
      if(!findRealFlag || !(addrObj.isLoopbackAddress() ||
                                   isFakeIPAddress(addrObj.getHostAddress())))
        return addrObj;
    }
    catch(Exception ex)
    {
      if(infoBuff != null)
        infoBuff.append("Local host lookup error:  ").append(ex);
    }
    try
    {
      for(NetworkInterface intfObj :
                      Collections.list(NetworkInterface.getNetworkInterfaces()))
      {
        for(InetAddress aObj : Collections.list(intfObj.getInetAddresses()))
        {
          if(aObj instanceof Inet4Address && !aObj.isLoopbackAddress() &&
                                       !isFakeIPAddress(aObj.getHostAddress()))
          {
            if(infoBuff != null)
              infoBuff.append("; address from interface ").
                             append(intfObj.getName()).append(":  ").append(aObj);
            return aObj;
          }
        }
      }
    }
    catch(Exception ex)
    {
      if(infoBuff != null)
        infoBuff.append("; interface search error:  ").append(ex);
    }
    return addrObj;
  }

  /**
   * Returns the IP string of an address.
   * @param addrObj the address, or null.
   * @return The IP string, or an empty string if null.
   */
  public static String getLocalHostIP(InetAddress addrObj)
  {
    return (addrObj != null) ? addrObj.getHostAddress() : "";
  }

  /**
   * Returns the host name of an address.
   * @param addrObj the address, or null.
   * @return The host name, or an empty string if null.
   */
  public static String getLocalHostName(InetAddress addrObj)
  {
    return (addrObj != null) ? addrObj.getHostName() : "";
  }

  /**
   * Tests for an IP address that does not reach the host from outside
   * (loopback, "any" or link-local).
   * @param ipStr the IP string.
   * @return true if the address is fake.
   */
  public static boolean isFakeIPAddress(String ipStr)
  {
    return ipStr == null || ipStr.startsWith("127.") ||
                 ipStr.startsWith("0.") || ipStr.startsWith("169.254.") ||
                                          ipStr.equals("::1") || ipStr.isEmpty();
  }

  /**
   * Returns the name and version of the operating system.
   * @return The name and version.
   */
  public static String getOsName()
  {
    return System.getProperty("os.name") + " " + System.getProperty("os.version");
  }

  /**
   * Tests for a Mac operating system.
   * @return true if running on a Mac.
   */
  public static boolean isMac()
  {
    return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
  }

  /**
   * Appends the type of the trust store in use.
   * @param sb the buffer to append to.
   * @param defaultStr type to use when none is set, or null for the
   * key-store default type.
   * @param prefixStr text appended before the type.
   * @return The trust-store type.
   */
  public static String getTrustStoreType(StringBuilder sb, String defaultStr,
                                                           String prefixStr)
  {
    final String typeStr = System.getProperty("javax.net.ssl.trustStoreType",
                  (defaultStr != null) ? defaultStr : KeyStore.getDefaultType());
    sb.append(prefixStr).append(typeStr);
    return typeStr;
  }

  /**
   * Returns the stack trace of a throwable as a string.
   * @param throwableObj the throwable.
   * @return The stack-trace string.
   */
  public static String getStackTraceString(Throwable throwableObj)
  {
    final StringWriter strWtr = new StringWriter();
    throwableObj.printStackTrace(new PrintWriter(strWtr));
    return strWtr.toString();
  }

  /**
   * Returns the ID of the default time zone.
   * @return The time-zone ID.
   */
  public static String getTimeZoneID()
  {
    return TimeZone.getDefault().getID();
  }

  /**
   * Returns the time zone for an ID (GMT if not known).
   * @param idStr the time-zone ID.
   * @return The time zone.
   */
  public static TimeZone parseTimeZoneID(String idStr)
  {
    return TimeZone.getTimeZone(idStr);
  }

  /**
   * Returns a line entered on the console, without waiting.
   * @return The line, or null if no complete input is available.
   */
  public static synchronized String getUserConsoleString()
  {
    try
    {
      if(consoleReaderObj == null)
        consoleReaderObj = new BufferedReader(new InputStreamReader(System.in));
      return consoleReaderObj.ready() ? consoleReaderObj.readLine() : null;
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * Returns the position of the first whitespace character at or after
   * the given position.
   * @param str the string.
   * @param fromIdx the start position.
   * @return The position, or -1 if none.
   */
  public static int indexOfWhitespace(String str, int fromIdx)
  {
    for(int i = Math.max(fromIdx, 0); i < str.length(); ++i)
    {
      if(Character.isWhitespace(str.charAt(i)))
        return i;
    }
    return -1;
  }

  /**
   * Tests for a null, empty or whitespace-only string.
   * @param str the string.
   * @return true if blank.
   */
  public static boolean isBlank(String str)
  {
    return str == null || str.trim().isEmpty();
  }

  /**
   * Tests if the string is a URL address ("scheme://...").
   * @param str the string.
   * @return true if the string is a URL address.
   */
  public static boolean isURLAddress(String str)
  {
    return str != null && str.trim().matches("[A-Za-z][A-Za-z0-9+.-]+://.*");
  }

  /**
   * Parses a list string into a vector of items.  Separators inside
   * double quotes do not split; the quotes are kept.
   * @param listStr the list string.
   * @param sepChar the separator character.
   * @param trimFlag true to trim whitespace from each item.
   * @return A vector of item strings.
   */
  public static Vector listStringToVector(String listStr, char sepChar,
                                                          boolean trimFlag)
  {
    return new Vector(parseSeparatedSubstrsToList(listStr,
                              String.valueOf(sepChar), '"', trimFlag, false));
  }

  /**
   * Parses a comma-separated list string into a vector of trimmed items.
   * @param listStr the list string.
   * @return A vector of item strings.
   */
  public static Vector listStringToVector(String listStr)
  {
    return listStringToVector(listStr, ',', true);
  }

  /**
   * Replaces each run of whitespace with a single space.
   * @param str the string.
   * @return The normalized string.
   */
  public static String normalizeString(String str)
  {
    return str.replaceAll("\\s+", " ");
  }

  /**
   * Splits a string at each occurrence of the separator.
   * @param str the string.
   * @param sepStr the separator.
   * @return An array of substrings (empty for a null or empty string).
   */
  public static String[] parseSeparatedSubstrings(String str, String sepStr)
  {
    return (String[])parseSeparatedSubstrsToList(str, sepStr).toArray(new String[0]);
  }

  /**
   * Splits a string at each occurrence of the separator.
   * @param str the string.
   * @param sepStr the separator.
   * @return A list of substrings (empty for a null or empty string).
   */
  public static ArrayList parseSeparatedSubstrsToList(String str, String sepStr)
  {
    return parseSeparatedSubstrsToList(str, sepStr, '\0', false, false);
  }

  /**
   * Splits a string at each occurrence of the separator; separators
   * between quote characters do not split.
   * @param str the string.
   * @param sepStr the separator.
   * @param quoteChar the quote character.
   * @param trimFlag true to trim whitespace from each substring.
   * @param removeQuotesFlag true to remove the quote characters.
   * @return A list of substrings (empty for a null or empty string).
   */
  public static ArrayList parseSeparatedSubstrsToList(String str,
                  String sepStr, char quoteChar, boolean trimFlag,
                                                   boolean removeQuotesFlag)
  {
    final ArrayList<String> listObj = new ArrayList<>();
    if(str == null || str.isEmpty())
      return listObj;
    final StringBuilder sb = new StringBuilder();
    boolean inQuoteFlag = false;
    for(int i = 0; i < str.length(); ++i)
    {
      final char ch = str.charAt(i);
      if(ch == quoteChar && quoteChar != '\0')
      {
        inQuoteFlag = !inQuoteFlag;
        if(!removeQuotesFlag)
          sb.append(ch);
      }
      else if(!inQuoteFlag && str.startsWith(sepStr, i))
      {
        listObj.add(trimFlag ? sb.toString().trim() : sb.toString());
        sb.setLength(0);
        i += sepStr.length() - 1;
      }
      else
        sb.append(ch);
    }
    listObj.add(trimFlag ? sb.toString().trim() : sb.toString());
    return listObj;
  }

  /**
   * Removes double-quote characters from the start and end of a string.
   * @param str the string, or null.
   * @param trimFlag true to trim whitespace before removing the quotes.
   * @return The string without surrounding quotes, or null if null given.
   */
  public static String removeQuoteChars(String str, boolean trimFlag)
  {
    if(str == null)
      return null;
    if(trimFlag)
      str = str.trim();
    if(str.startsWith("\""))
      str = str.substring(1);
    if(str.endsWith("\""))
      str = str.substring(0, str.length() - 1);
    return str;
  }

  /**
   * Converts a time value to a string (GMT), readable by
   * 'parseStringToDate()'.
   * @param timeVal time in milliseconds since 1/1/1970.
   * @return The date string.
   */
  public static String timeMillisToString(long timeVal)
  {
    return createDateFormatObj(DATE_FMT_STR, GMT_TIME_ZONE_OBJ, Locale.US).
                                                     format(new Date(timeVal));
  }

  /**
   * Parses a date string made by 'timeMillisToString()'.
   * @param str the date string.
   * @return The date, or null if the string could not be parsed.
   */
  public static Date parseStringToDate(String str)
  {
    try
    {
      return createDateFormatObj(DATE_FMT_STR, GMT_TIME_ZONE_OBJ, Locale.US).
                                                            parse(str.trim());
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * Puts the string on the system clipboard.
   * @param str the string.
   */
  public static void setClipboard(String str)
  {
    final StringSelection selObj = new StringSelection(str);
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selObj, selObj);
  }

  /**
   * Sleeps for the given time; an interrupt ends the sleep early.
   * @param timeMs the time in milliseconds.
   */
  public static void sleep(long timeMs)
  {
    try
    {
      Thread.sleep(timeMs);
    }
    catch(InterruptedException ex)
    {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Wraps a string at whitespace so that lines are no longer than the
   * given length where possible (a word longer than a line is not split).
   * @param str the string.
   * @param lineLen the maximum line length.
   * @param indentStr text put at the start of each new line, or null.
   * @param newlineStr text put at each line break.
   * @return The wrapped string.
   */
  public static String softWordWrapString(String str, int lineLen,
                                         String indentStr, String newlineStr)
  {
    final StringBuilder sb = new StringBuilder();
    int curLen = 0;
    boolean lineStartFlag = true;
    for(String wordStr : str.trim().split("\\s+"))
    {
      if(!lineStartFlag && curLen + 1 + wordStr.length() > lineLen)
      {  //word does not fit on this line; start next line
        sb.append(newlineStr);
        if(indentStr != null)
          sb.append(indentStr);
        curLen = (indentStr != null) ? indentStr.length() : 0;
        lineStartFlag = true;
      }
      if(!lineStartFlag)
      {
        sb.append(' ');
        ++curLen;
      }
      sb.append(wordStr);
      curLen += wordStr.length();
      lineStartFlag = false;
    }
    return sb.toString();
  }
}
