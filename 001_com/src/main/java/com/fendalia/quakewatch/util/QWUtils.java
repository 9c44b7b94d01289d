package com.fendalia.quakewatch.util;

import com.fendalia.openorbutil.EvtChEventType;
import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.TwoObjectMatcher;
import com.fendalia.util.UtilFns;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import org.jdom.Element;

/**
 * Class QWUtils defines miscellaneous utility methods.
 */
public class QWUtils implements QWConstants
{
  /** Format string for date-strings. */
  public static final String xmlDateFormatString =
                                                 "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
  /** Format string for date-strings. */
  public static final String xmlDateFormat2String =
                                                 "yyyy-MM-dd'T'HH:mm:ss.SSS";
  /** Time zone object with method for GMT. */
  public static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");

  /** Factor for converting kilometers to miles. */
  public static final double KM_TO_MILE = 0.621371192237334;
  /** Factor for converting miles to kilometers. */
  public static final double MILE_TO_KM = 1.609344;
  /** Constant value to be used as the smallest floating-point value. */
  public static final float FLOAT_ZERO_VAL = 0.00001F;
  /** Space character string. */
  public static final String SPACE_STR = " ";

      // DateFormat object for parsing XML date strings.
  private static final DateFormat parseXmlDateFormatterObj = 
                                 UtilFns.createDateFormatObj(xmlDateFormatString,
                                                   gmtTimeZone,Locale.US);
  /**
   * Created on first use by getDegMinStr(). The listener below updates its decimal symbols when
   * the default locale changes.
   */
  private static NumberFormat twoDigitFormatter = null;
  /** Guards creation and use of 'twoDigitFormatter'. */
  private static final Object twoDigitFormatterLock = new Object();
  
  //listen for changes to default Locale to ensure correct decimal separator is used
  //in degree/min string
  static
  {
    UtilFns.addDataChangedListener(new DataChangedListener()
    {
      @Override
      public void dataChanged(Object sourceObj)
      {
        final Locale localeObj = UtilFns.getDefaultLocale();

        // Only notifications whose source equals the current default locale are handled. Other
        // data-change events are ignored.
        if(sourceObj.equals(localeObj))
        {  //new locale
          final DecimalFormatSymbols newSymbols =
                           new DecimalFormatSymbols(localeObj);
          synchronized(twoDigitFormatterLock)
          {
            UtilFns.setDecimalFormatSymbols(twoDigitFormatter,newSymbols);
          }
        }
      }
    });
  }

  /**
   * Private constructor prevents instantiation from outside. This class
   * is to be used simply as a container for static methods. Therefore,
   * there is no need for the client of this class to instantiate it.
   */
  private QWUtils()
  {}

  /**
   * Checks the Java version for a minimum level ("1.8").
   * @return The result of 'UtilFns.checkJavaVersion()' for the
   * minimum Java version level.
   */
  public static String checkJavaVersion()
  {
    return UtilFns.checkJavaVersion("1.8");
  }

  /**
   * Load properties from a properties file into a Properties object.
   * @param fileNameStr properties filename.
   * @return A newly created Properties object with the properties loaded.
   * @throws FileNotFoundException if an error occurs, such as the
   * specified file is not found.
   * @throws IOException if an I/O error occurs while reading from
   * the specified file.
   */
  public static Properties loadPropsFromFile(String fileNameStr) throws 
                                  FileNotFoundException,IOException {
    final Properties propsObj = new Properties();
    // The constructor throws FileNotFoundException before the try, so there is no open stream to
    // close in that case.
    final BufferedInputStream stmObj = 
                 new BufferedInputStream(new FileInputStream(fileNameStr));
    try
    {
      propsObj.load(stmObj);
    }
    catch(IOException | RuntimeException ex)
    {  //error loading properties file; close input stream
      // Close the stream before rethrowing so a failed load does not leave the file open.
      stmObj.close();
      throw ex;       //pass exception out
    }
    stmObj.close();
    return propsObj;
  }

  /**
   * Gets the text that can be used to generate a signature.
   * @param qwMsgElement the QuakeWatch message element.
   * @return the text.
   */
  public static String getTextForSignature(Element qwMsgElement)
  {
    final StringBuffer buff = new StringBuffer();
    // Child elements are serialised in document order and joined with no separator. A child that
    // fails to serialise is left out, so the text covers only the remaining children.
    final Iterator itr = qwMsgElement.getChildren().iterator();
    while (itr.hasNext())
    {
      try {
        buff.append(
             IstiXmlUtils.elementToString((Element) itr.next()));
      }
      catch(Exception e) {}
    }
    return buff.toString();
  }

  /**
   * Gets the XML Date Formatter object.
   * @return XML Date Formatter object.
   */
  public static DateFormat getXmlDateFormatterObj()
  {
    // A new formatter is returned on each call, so callers may use it without sharing or locking.
    return UtilFns.createDateFormatObj(xmlDateFormatString,
                                                   gmtTimeZone,Locale.US);
  }

  /**
   * Gets the second XML Date Formatter object (without the
   * trailing 'Z').
   *
   * @return XML Date Formatter object (without the trailing 'Z').
   */
  public static DateFormat getXmlDateFormatter2Obj()
  {
    // Same as above, but the pattern has no trailing 'Z'. Values are still formatted and parsed in
    // GMT.
    return UtilFns.createDateFormatObj(xmlDateFormat2String,
                                                   gmtTimeZone,Locale.US);
  }

  /**
   * Parses a String to a Double object.
   * @param str a String object representing a floating-point number.
   * @return A Double object, or null if the parse fails.
   */
  public static Double parseStringDouble(String str)
  {
    try
    {  //parse double float value from string
      int sPos = 0;
      // The '+' check comes before trimming. For example "+12 " gives 12. A null string throws
      // inside the try and yields null.
      if(str.startsWith("+"))       //if leading plus sign then increment
        ++sPos;                     //string start position
      return Double.valueOf(str.substring(sPos).trim());
    }
    catch(Exception ex)
    {  //some sort of problem parsing string (probably number format excpt);
      return null;               //show failure
    }
  }

  /**
   * Parses a String to an Integer object.
   * @param str a String object representing an integer number.
   * @return An Integer object, or null if the parse fails.
   */
  public static Integer parseStringInteger(String str)
  {
    try
    {  //parse integer value from string
      int sPos = 0;
      // Same sign handling as parseStringDouble(); "+7" gives 7 and a non-integer text gives null.
      if(str.startsWith("+"))       //if leading plus sign then increment
        ++sPos;                     //string start position
      return Integer.valueOf(str.substring(sPos).trim());
    }
    catch(Exception ex)
    {  //some sort of problem parsing string (probably number format excpt);
      return null;               //show failure
    }
  }

  /**
   * Parses a String to a Long object.
   * @param str a String object representing an integer number.
   * @return A Long object, or null if the parse fails.
   */
  public static Long parseStringLong(String str)
  {
    try
    {  //parse long integer value from string
      int sPos = 0;
      // Same sign handling; values outside the long range fail to parse and give null.
      if(str.startsWith("+"))       //if leading plus sign then increment
        ++sPos;                     //string start position
      return Long.valueOf(str.substring(sPos).trim());
    }
    catch(Exception ex)
    {  //some sort of problem parsing string (probably number format excpt);
      return null;               //show failure
    }
  }

  /**
   * Parses a String to a Date object using the XML date/time format.
   * @param str a String object representing a date/time value in
   * XML format.
   * @return A Date object, or null if the parse fails.
   */
  public static Date parseStringXmlDate(String str)
  {
// access to method for parsing dates is synchronized, as the
// shared DateFormat object is not thread safe.
    synchronized(parseXmlDateFormatterObj)
    {
      try {  //parse date/time value from string
        // The shared formatter expects the trailing 'Z'; a null or mismatched string returns null.
        return (parseXmlDateFormatterObj.parse(str));
      }
      catch(Exception ex) {  //error parsing string
        return (null);
      }
    }
  }

  /**
   * Convert a float to a string with the specified max number of
   * fractional digits.
   * @param number the float number.
   * @param numDigits the number of fraction digits.
   * @return String representation of the number.
   */
  public static String convertFloatToString(double number, int numDigits)
  {
    // A new format object is made per call, with numDigits as the fraction-digit limit.
    return(UtilFns.createFloatNumberFormat(numDigits).format(number));
  }

  /**
   * Convert a float to a string with the specified minimum and
   * maximum number of fractional digits.
   * @param number the float number.
   * @param minDigits minimum number of fraction digits to print.
   * @param maxDigits maximum number of digits after the decimal.
   * @return String representation of the number.
   */
  public static String convertFloatToString(double number,
                                       int minDigits, int maxDigits)
  {
    return(UtilFns.createFloatNumberFormat(minDigits,
                                                maxDigits).format(number));
  }

  /**
   * Compares two floating point values.
   * @param val1 a float value to compare.
   * @param val2 a second float value to compare.
   * @return true if the first float value is nearly equal to the second
   * compared float value; false if not.
   */
  public static boolean isNearlyEqual(float val1, float val2)
  {
    // Absolute tolerance with a strict less-than. For example 1.000001 and 1.0 differ by 0.000001
    // and compare equal; a difference of exactly 0.00001 does not.
    return (Math.abs(val2 - val1) < FLOAT_ZERO_VAL);
  }

    /**
     * Parses a string giving a list of event types into an array of
     * {@link EvtChEventType} elements.
     * <p>The expected format of each entry within the list
     * is: "domain"+":"+"type"
     * <p>The expected format of the whole list is
     * "entry"+","+"entry"+","+"entry"+...
     * <p>The <code>UtilFns.listStringToVector()</code> method is used to
     * parse the list.
     * @param listStr the list string.
     * @param extraDomainStr an extra domain string to include in the list
     * (or null for none).
     * @param extraTypeStr an extra type string to include in the list
     * (or null for none).
     * @return An array of {@link EvtChEventType} elements,
     * or null if the list is empty or an error occurs parsing the list.
     */
    public static EvtChEventType[] listStringToEventTypeArray(
                            String listStr, String extraDomainStr, String extraTypeStr)
    {
        try
      {     //encapsulate in case of errors thrown by methods used
        // A null or all-whitespace list gives null, whatever extra pair is supplied.
        if(listStr == null || (listStr=listStr.trim()).length() <= 0)
        return null;      //list string empty
        boolean extraFlag;
        // If either extra string is given, the missing one becomes "" so the pair can be compared
        // with parsed entries.
        if(extraFlag = (extraDomainStr != null || extraTypeStr != null))
        {  //extra-pair strings were specified
      if(extraDomainStr == null)   //use empty string for domain string
          extraDomainStr = "";
      if(extraTypeStr == null)  //use empty string for type string
          extraTypeStr = "";
    }
        final Vector itemsVec = UtilFns.listStringToVector(
                                             listStr,',',true);   //parse list
        final Iterator iterObj = itemsVec.iterator();
      final Vector eventTypeVec = new Vector();
        while(iterObj.hasNext())
      {     //for each item in list; get event-type string(s)
        final String itemStr = (String)iterObj.next();
        // Empty items, such as those between adjacent commas, are skipped.
        if(itemStr.length() > 0)
        {
      final int p;       //parse "domain" & "type" substrings:
      final String domainStr,typeStr;
      // The colon splits domain from type. For example "abc:def" gives domain "abc" and type
      // "def", and "abc" gives domain "abc" with type "".
      if((p=UtilFns.findCharPos(itemStr,':')) >= 0)
      {  //colon separator found; separate entry strings
        domainStr = UtilFns.removeQuoteChars(
                                 itemStr.substring(0,p),true).trim();
        typeStr = UtilFns.removeQuoteChars(
                               itemStr.substring(p+1),true).trim();
      }
      else
      {  //no colon separator; use entry as "domain" string
        domainStr = UtilFns.removeQuoteChars(itemStr,true).trim();
        typeStr = "";
      }
      eventTypeVec.add(     //add type object to vector
                       new EvtChEventType(domainStr,typeStr));
      // The extra pair is appended only if no parsed entry matches it exactly. Duplicates among
      // the parsed entries themselves are kept.
      if(extraFlag && domainStr.equals(extraDomainStr) &&
                                          typeStr.equals(extraTypeStr))
      {    //extra-pair strings match previous entry
        extraFlag = false;       //show not to add to list
      }
        }
      }
      if(extraFlag)     //if add flag still on then
        eventTypeVec.add(new EvtChEventType(extraDomainStr,
                                                 extraTypeStr));  //add extra
        final int p;
        // If every item was empty and there is no extra pair, null is returned rather than an
        // empty array.
        if((p=eventTypeVec.size()) <= 0)     //if no entries parsed then
      return null;      //return null reference
        return (EvtChEventType[])eventTypeVec.toArray(
                                            new EvtChEventType[p]);
      }
      catch(Exception ex)
      {     //some sort of error thrown
        // Any error gives the same null result as an empty list.
        return null;    //return null reference
      }
    }

    /**
     * Parses a string giving a list of event types into an array of
     * {@link EvtChEventType} elements.
     * <p>The expected format of each entry within the list
     * is: "domain"+":"+"type"
     * <p>The expected format of the whole list is
     * "entry"+","+"entry"+","+"entry"+...
     * <p>The <code>UtilFns.listStringToVector()</code> method is used to
     * parse the list.
     * @param listStr the list string.
     * @return An array of {@link EvtChEventType} elements,
     * or null if the list is empty or an error occurs parsing the list.
     */
    public static EvtChEventType[] listStringToEventTypeArray(
                                                            String listStr)
    {
      return listStringToEventTypeArray(listStr, null, null);
    }

  /**
   * Converts an array of event types into a comma-separated list string.
   * @param list the array of event types.
   * @return the list string.
   */
  public static String typeArraytoListString(EvtChEventType[] list)
  {
    StringBuffer sb  = new StringBuffer();
    // A null array throws NullPointerException; an empty array gives "". Entries are joined by
    // commas without spaces, e.g. "a,b,c".
    int i, max =  list.length;
    if (max> 0)
    {
      for (i=0; i < max ; i++)  {
        sb.append(list[i].toListString());
        if ( (i+1) < max) sb.append(",");
      }
    }
    return sb.toString();
  }

  /**
   * Converts a valid list string into a {@link TwoObjectMatcher} object.
   * @param listStr the list string of event types.
   * @return <tt>null</tt> if the list string is <tt>null</tt> or the
   * conversion cannot be done.
   */
  public static TwoObjectMatcher listStringToMatcher(String listStr)
  {
    EvtChEventType[] typeArr = listStringToEventTypeArray(listStr, null, null);
    if (typeArr == null) return null;
    int typeArrLen = typeArr.length;
    if (typeArrLen <= 0) return null;
    TwoObjectMatcher matcherObj = new TwoObjectMatcher();
    for (int i=0; i < typeArrLen; i++)
    {
      // Each entry's domain and type strings are added as one pair to the matcher.
      matcherObj.add(typeArr[i].domainStr, typeArr[i].typeStr);
    }
    return matcherObj;
  }

  /**
   * Creates a string describing a latitude or longitude in a degrees-
   * minutes format.  The returned value is of the form "27 deg 13.2 min",
   * using the value 27.22 as an example.
   * @param value the latitude or longitude value.
   * @param degStr the string to use for the degrees label.
   * @param minStr the string to use for the minutes label.
   * @return the string describing a latitude or longitude in a degrees-
   * minutes format.
   */
  public static String getDegMinStr(double value, String degStr, String minStr)
  {
//get degrees and minutes values:
    final boolean negFlag = (value < 0);
    final double absVal = Math.abs(value);
    int degVal = (int)absVal;
    // Degrees and minutes come from the absolute value and the sign is printed in front. For
    // example 27.22 gives 27 degrees and 0.22*60 = 13.2 minutes, and -27.22 gives -27 degrees
    // with minutes printed as 13.2.
    double minVal = Math.round((absVal - degVal) * 6000) / 100.0;
    if(minVal >= 60)
    {  //minutes rounded up to a whole degree; carry into degrees
      ++degVal;
      minVal -= 60;
    }

    // NumberFormat is not thread-safe, so it is created and used under a lock that the locale
    // listener also holds.
    synchronized(twoDigitFormatterLock)
    {
      if(twoDigitFormatter == null)
      {
        twoDigitFormatter = UtilFns.createFloatNumberFormat(2);
      }
      return ((negFlag && (degVal != 0 || minVal != 0)) ? "-" : "") + degVal +
            SPACE_STR + degStr + SPACE_STR +
            twoDigitFormatter.format((minVal >= 0) ? minVal:-minVal) + SPACE_STR + minStr;
    }
  }

  /**
   * Uses the labels "deg" and "min", e.g. "27 deg 13.2 min".
   */
  public static String getDegMinStr(double value)
  {
    return getDegMinStr(value, "deg", "min");
  }

  /**
   * Get the magnitude description string for the given numerical value.
   * Classes: [ great >= 8, major >= 7, strong >= 6, moderate >= 5,
   * light >= 4, minor >= 3, micro > 0 ]
   * @param magVal the magnitude value.
   * @return the magnitude description string, or "" if the value is
   * not greater than zero.
   */
  public static String getMagnitudeDescStr(double magVal)
  {
    String descStr;
    // Lower bounds are inclusive: 7.0 is "major" and 6.99 is "strong". Zero or negative values
    // give "".
    if (magVal >= 8.)
    {
      descStr = "great";
    }
    else if (magVal >= 7.)
    {
      descStr = "major";
    }
    else if (magVal >= 6.)
    {
      descStr = "strong";
    }
    else if (magVal >= 5.)
    {
      descStr = "moderate";
    }
    else if (magVal >= 4.)
    {
      descStr = "light";
    }
    else if (magVal >= 3.)
    {
      descStr = "minor";
    }
    else if (magVal > 0.)
    {
      descStr = "micro";
    }
    else
    {
      return "";
    }
    // The result begins with a space so it can be appended directly after the magnitude text.
    return " (A "+descStr+" earthquake)";
  }

    /**
     * Returns string used for the magnitude type which represents the given
     * type character.
     * @param magCh magnitude type character.
     * @return Magnitude type string, or "" if no match found.
     */
    public static String magTypeCharToStr(char magCh)
    {
        // Matching ignores case; characters not listed give "".
        switch(Character.toUpperCase(magCh))
    {
      case   'B':    return "b";   //body wave
      case   'C':    return "d";
      case   'D':    return "d";   //duration type
      case   'E':    return "e";   //energy
      case   'G':    return "l";
      case   'I':    return "i";
      case   'L':    return "L";   //local magnitude
      case   'N':    return "bLg";
      case   'O':    return "w";
      case   'P':    return "b";
      case   'S':    return "s";   //surface wave
      case   'T':    return "t";
      case   'W':    return "w";
    }
    return "";
  }


  /**
   * Returns string used for the magnitude type which represents the first
   * character in the given string.
   * @param magCharStr string portion containing the magnitude-type character.
   * @return Magnitude type string, or "" if no match found.
   */
  public static String magTypeCharToStr(String magCharStr)
  {
    // An empty string maps to ' ', which matches no case and so gives "". A null string throws
    // NullPointerException.
    return magTypeCharToStr((magCharStr.length() > 0) ? magCharStr.charAt(0) :
                                                                        ' ');
  }


  /**
   * A structure used to return an Element object and a message format
   * identifier value.
   */
  public static class ElemAndMsgFmtSpec
  {
    public final Element elementObj;
    public final int messageFormatSpec;

    /**
     * Constructor that initializes the internal data.
     * @param elementObj an Element object.
     * @param messageFormatSpec a message format identifier value.
     */
    public ElemAndMsgFmtSpec(Element elementObj, int messageFormatSpec)
    {
      this.elementObj = elementObj;
      this.messageFormatSpec = messageFormatSpec;
    }
  }

  /**
   * Determines the message format used for the XML data message.
   * @param dataMsgElemObj the XML data message element.
   * @return An ElemAndMsgFmtSpec object containing the first child element
   * named "quakeMessage" or "quakeml" (format value 2) or "EQMessage"
   * (format value 1); or the given element with format value 0 if no
   * such child element is found.
   */
  public static ElemAndMsgFmtSpec determineMessageFormat(Element dataMsgElemObj)
  {
    final List listObj;           //get list of elements inside data element
    // The first matching child in document order wins; children that are not Elements are skipped.
    if((listObj=dataMsgElemObj.getChildren()) != null)
    {  //got list of data-message child elements; step through list
      final Iterator iterObj = listObj.iterator();
      while(iterObj.hasNext())
      {  //for each object in sub-element list found; or until match found
        final Object obj;
        if((obj=iterObj.next()) instanceof Element)
        {  //child object is an Element; check name
          final Element elemObj = (Element)obj;
          final String nameStr = elemObj.getName();
          if("quakeMessage".equals(nameStr) ||
                                    "quakeml".equals(nameStr))
          {  //sub-element is quake message or QuakeML; return sub-element
            return new ElemAndMsgFmtSpec(elemObj,2);
          }
          if("EQMessage".equals(nameStr))  //if old-style msg then
            return new ElemAndMsgFmtSpec(elemObj,1);
        }
      }
      // If no child matches, the given element itself is returned with format value 0.
      return new ElemAndMsgFmtSpec(dataMsgElemObj,0);
    }
    return new ElemAndMsgFmtSpec(dataMsgElemObj,0);
  }

}
