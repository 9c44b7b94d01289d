package com.fendalia.quakewatch.server;

import com.fendalia.util.UtilFns;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Class CubeParserSupport is the base of the parsers that decode CUBE
 * messages into XML elements; it holds the field helpers they share.
 */
public abstract class CubeParserSupport implements MsgParserIntf
{
  /** Message-type codes; the index of a code selects the parser case
      (earthquake, delete, text comment, link to addon, trump). */
  protected static final Vector<String> msgStringsVec = new Vector<String>(
                              Arrays.asList("E ","DE","TX","LI","TR"));
  /** Link-to-addon product codes and their product-type strings. */
  protected static final HashMap<String,String> prodTypeXlatTable =
                                                  new HashMap<String,String>();
  static
  {
    prodTypeXlatTable.put("sm","ShakeMapURL");
    prodTypeXlatTable.put("fm","FocalMech1URL");
    prodTypeXlatTable.put("fm2","FocalMech2URL");
    prodTypeXlatTable.put("rt","RealTimeMechURL");
    prodTypeXlatTable.put("mt","MomentTensorURL");
    prodTypeXlatTable.put("dyfi","DidYouFeelIt");
    prodTypeXlatTable.put("ts","Tsunami");
  }
  /** Formatter for CUBE origin times ("yyyyMMddHHmmssS" plus "00"). */
  protected final DateFormat cubeDateFormatterObj = UtilFns.createDateFormatObj(
                "yyyyMMddHHmmssSSS",TimeZone.getTimeZone("GMT"),Locale.US);
  /** Formatter for XML time strings. */
  protected final DateFormat xmlDateFormatterObj = UtilFns.createDateFormatObj(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            TimeZone.getTimeZone("GMT"),Locale.US);
  /** Formatter for decimal values. */
  protected final NumberFormat decValFormatObj =
                                         NumberFormat.getInstance(Locale.US);
  /** Message for the last parsing error, or null if none. */
  private String errorMessageStr = null;

  /**
   * Creates the parser.
   */
  public CubeParserSupport()
  {
    decValFormatObj.setMinimumFractionDigits(1);
    decValFormatObj.setMaximumFractionDigits(4);
    decValFormatObj.setGroupingUsed(false);
  }

  /**
   * Parses the data of a CUBE message string.
   * @param messageString string containing message characters.
   * @param timeReceivedStr the time string to be used in the XML message.
   * @param actionAttribObj the action attribute; its value is set to the
   * action of the message ("Delete", "Update", "Trump", etc).
   * @return A JDOM Element object, or null if string could not be parsed.
   */
  protected abstract Element parseCubeMsgStringData(String messageString,
                      String timeReceivedStr,Attribute actionAttribObj);

  /**
   * Parses a CUBE message string.
   * @param messageString the message string.
   * @param timeReceivedStr the time-received string to be used in the
   * XML message.
   * @param actionAttribObj the action attribute for the message.
   * @return A new XML element, or null if the string could not be parsed
   * (see 'getErrorMessage()').
   */
  public Element parseMsgString(String messageString,String timeReceivedStr,
                                                 Attribute actionAttribObj)
  {
    errorMessageStr = null;
    return parseCubeMsgStringData(messageString,timeReceivedStr,
                                                           actionAttribObj);
  }

  /**
   * Sets the error message.
   * @param str the error message string.
   */
  protected void setErrorMessage(String str)
  {
    errorMessageStr = str;
  }

  /**
   * Returns the message for the last parsing error.
   * @return The error message string, or null if none.
   */
  public String getErrorMessage()
  {
    return errorMessageStr;
  }

  /**
   * Parses a numeric CUBE field and divides it by the given scale.
   * @param str the field string.
   * @param divisorVal the value to divide by.
   * @param fieldNameStr the field name, for the error message.
   * @return The value, or null if the field could not be parsed (the
   * error message is set).
   */
  protected Double parseCubicDouble(String str,double divisorVal,
                                                        String fieldNameStr)
  {
    try
    {
      return Double.valueOf(Double.parseDouble(str.trim()) / divisorVal);
    }
    catch(NumberFormatException ex)
    {
      setErrorMessage("Unable to parse " + fieldNameStr + " (\"" + str + "\")");
      return null;
    }
  }

  /**
   * Parses an integer CUBE field.
   * @param str the field string.
   * @param fieldNameStr the field name, for the error message.
   * @return The value, or null if the field could not be parsed (the
   * error message is set).
   */
  protected Integer parseCubicInteger(String str,String fieldNameStr)
  {
    try
    {
      return Integer.valueOf(str.trim());
    }
    catch(NumberFormatException ex)
    {
      setErrorMessage("Unable to parse " + fieldNameStr + " (\"" + str + "\")");
      return null;
    }
  }

  /**
   * Returns a field of the message string; a field that runs past the end
   * of the message is cut at the end.
   * @param messageString the message string.
   * @param msgStrLen the length of the message string.
   * @param startPos the start position of the field.
   * @param endPos the end position of the field (exclusive).
   * @return The field string, or null if the message ends before the
   * start position.
   */
  protected String getMsgSubstring(String messageString,int msgStrLen,
                                                    int startPos,int endPos)
  {
    return (startPos < msgStrLen) ?
        messageString.substring(startPos,Math.min(endPos,msgStrLen)) : null;
  }

  /**
   * Calculates the Menlo Park check character of a CUBE message.
   * @param str the message characters before the check character.
   * @return The check character.
   */
  public static char calcMenloCheckChar(String str)
  {
    int sumVal = 0;
    for(int i = 0;i < str.length();++i)
    {  //rotate 16-bit sum right by one and add character
      sumVal = (((sumVal & 1) != 0) ? 0x8000 : 0) + (sumVal >> 1) + str.charAt(i);
      sumVal &= 0xFFFF;
    }
    return (char)(36 + sumVal % 91);
  }

  /**
   * Translates a link-to-addon product code into a product-type string.
   * @param codeStr the product code (in any case).
   * @return The product-type string, or null if the code is not known.
   */
  protected String getProdTypeXlatEntry(String codeStr)
  {
    return prodTypeXlatTable.get(codeStr.toLowerCase());
  }
}
