package com.fendalia.quakewatch.server;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.UtilFns;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Class FeederParserHandler creates the message parser named by the
 * "feederParserClass" setting of a feeder and uses it to parse feeder
 * message strings into 'DataMessage' elements.
 */
public class FeederParserHandler
{
  /** Name of the message-parser class (empty for none). */
  protected final CfgPropItem feederParserClassProp = new CfgPropItem(
                     "feederParserClass","",null,"Feeder message-parser class");
  /** Formatter for the time-received strings. */
  protected final DateFormat xmlDateFormatterObj = UtilFns.createDateFormatObj(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            TimeZone.getTimeZone("GMT"),Locale.US);
  /** Message-parser object, or null if not created. */
  protected MsgParserIntf msgParserObj = null;
  /** Last error message, or null if none. */
  protected String errorMessageString = null;

  /**
   * Returns the "feederParserClass" property item.
   * @return The "feederParserClass" property item.
   */
  public CfgPropItem getFeederParserClassProp()
  {
    return feederParserClassProp;
  }

  /**
   * Determines if a message-parser class is specified.
   * @return true if a message-parser class name is specified.
   */
  public boolean isParserClassSpecified()
  {
    return feederParserClassProp.stringValue().trim().length() > 0;
  }

  /**
   * Creates the message-parser object named by the "feederParserClass"
   * property.
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessageString()').
   */
  public boolean instantiateParserObj()
  {
    final String classNameStr = feederParserClassProp.stringValue().trim();
    try
    {
      final Object obj = Class.forName(classNameStr).getDeclaredConstructor().
                                                                 newInstance();
      if(obj instanceof MsgParserIntf)
      {  //class implements the message-parser interface
        msgParserObj = (MsgParserIntf)obj;
        return true;
      }
      errorMessageString = "Feeder-parser class (\"" + classNameStr +
                                   "\") does not implement 'MsgParserIntf'";
    }
    catch(Exception ex)
    {  //error loading class or creating object
      errorMessageString = "Unable to create feeder-parser object (\"" +
                                              classNameStr + "\"):  " + ex;
    }
    return false;
  }

  /**
   * Parses a feeder message string into a 'DataMessage' element, using
   * the message-parser object (its element is put into a new 'DataMessage'
   * element unless it is one).
   * @param messageStr the message string.
   * @param relayMsgNumVal the value for the "RelayMsgNum" attribute of
   * the 'DataMessage' element, or -1 for none.
   * @param timeReceivedObj the time the message was received, or null
   * for the current time.
   * @param startPos the position in the message string where the
   * message data starts.
   * @return A new 'DataMessage' element, or null if the message could not
   * be parsed (see 'getErrorMessageString()').
   */
  public Element parseFeederMessageStr(String messageStr,long relayMsgNumVal,
                                         Date timeReceivedObj,int startPos)
  {
    if(msgParserObj == null)
    {
      errorMessageString = "Feeder-parser object not created";
      return null;
    }
    final String timeReceivedStr;
    synchronized(xmlDateFormatterObj)
    {
      timeReceivedStr = xmlDateFormatterObj.format(
                       (timeReceivedObj != null) ? timeReceivedObj : new Date());
    }
    final Attribute actionAttribObj = new Attribute("Action","Update");
    final Element elemObj;
    synchronized(msgParserObj)
    {  //parser objects keep state (error message, formatters)
      if((elemObj=msgParserObj.parseMsgString(messageStr.substring(startPos),
                                   timeReceivedStr,actionAttribObj)) == null)
      {  //error parsing message
        errorMessageString = msgParserObj.getErrorMessage();
        return null;
      }
    }
    final Element dataMsgElement;      //use parser's element if in server form
    if("DataMessage".equals(elemObj.getName()))
      dataMsgElement = elemObj;
    else
      (dataMsgElement=new Element("DataMessage")).setAttribute(actionAttribObj).addContent(elemObj);
    if(relayMsgNumVal >= 0)
      dataMsgElement.setAttribute("RelayMsgNum",Long.toString(relayMsgNumVal));
    return dataMsgElement;
  }

  /**
   * Returns the last error message.
   * @return The error message string, or null if none.
   */
  public String getErrorMessageString()
  {
    return errorMessageString;
  }
}
