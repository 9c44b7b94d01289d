package com.fendalia.quakewatch.server;

import com.fendalia.util.Archivable;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.UtilFns;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import org.jdom.Element;

/**
 * Class QWServerMsgRecord holds a server message:  a 'QWmessage' element
 * (attributes "MsgNumber", "TimeGenerated", "MsgEvtDomain" and
 * "MsgEvtType", holding the 'DataMessage' element) and the values taken
 * from it.
 */
public class QWServerMsgRecord implements Archivable
{
  /** Message number (zero if none). */
  public final long msgNumber;
  /** Event domain name of the message (null if none). */
  public final String msgEvtDomainStr;
  /** Event type name of the message (null if none). */
  public final String msgEvtTypeStr;
  /** Time-generated value (msec since epoch, zero if none). */
  protected final long timeGeneratedVal;
  /** The 'QWmessage' element. */
  protected final Element qwMsgElementObj;

  /**
   * Creates a record from its archived form (a 'QWmessage' element string).
   * @param dataStr the archived form of the record.
   * @param mkrObj marker parameter for the archived-form constructor.
   * @throws Exception if the string is not a valid 'QWmessage' element.
   */
  public QWServerMsgRecord(String dataStr,Archivable.Marker mkrObj)
                                                             throws Exception
  {
    qwMsgElementObj = IstiXmlUtils.stringToElement(dataStr);
    if(!"QWmessage".equals(qwMsgElementObj.getName()))
    {
      throw new IllegalArgumentException("Message element is not 'QWmessage' (\"" +
                                        qwMsgElementObj.getName() + "\")");
    }
    final String numStr = qwMsgElementObj.getAttributeValue("MsgNumber");
    msgNumber = (numStr != null) ? Long.parseLong(numStr.trim()) : 0;
    final String timeStr = qwMsgElementObj.getAttributeValue("TimeGenerated");
    if(timeStr != null)
    {  //time-generated value found; parse it
      final DateFormat fmtObj = UtilFns.createDateFormatObj(
              "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",TimeZone.getTimeZone("GMT"),Locale.US);
      try
      {
        timeGeneratedVal = fmtObj.parse(timeStr.trim()).getTime();
      }
      catch(ParseException ex)
      {
        throw new IllegalArgumentException("Invalid TimeGenerated value (\"" +
                                                           timeStr + "\")");
      }
    }
    else
      timeGeneratedVal = 0;
    msgEvtDomainStr = qwMsgElementObj.getAttributeValue("MsgEvtDomain");
    msgEvtTypeStr = qwMsgElementObj.getAttributeValue("MsgEvtType");
  }

  /**
   * Returns the time-generated value of the message.
   * @return The time-generated value (msec since epoch), or zero if none.
   */
  public long getTimeGenerated()
  {
    return timeGeneratedVal;
  }

  /**
   * Returns the 'QWmessage' element of the message.
   * @return The 'QWmessage' element.
   */
  public Element getQWMsgElementObj()
  {
    return qwMsgElementObj;
  }

  /**
   * Returns the archived form of the record.
   * @return The 'QWmessage' element as a string.
   */
  public String toArchivedForm()
  {
    return IstiXmlUtils.elementToString(qwMsgElementObj);
  }
}
