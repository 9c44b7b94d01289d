package com.fendalia.quakewatch.server.pdl;

import com.fendalia.util.IstiXmlUtils;

import java.util.Date;

import org.jdom.Element;

/**
 * Class QWConvMsgRecord is used to hold a converted Quake Watch PDL or
 * QDDS message and related information.
 */
public class QWConvMsgRecord implements Comparable
{
  /**
   * A copy of the data element is attached to a new parent in getQWMsgElementObj.
   */
  protected final Element dataMsgElement;
  protected final long messageNumVal;
  protected final String fdrSourceHostStr;
  protected final long fdrSourceMsgNumVal;
  /**
   * Null until set. Ordering rests on this field (then the record ID) and equality only on it.
   */
  protected Date updateTimeObj = null;
  protected String recordIdStr = null;
  /**
   * Zero means not enqueued; enqueuedTimeBefore treats any value of zero or below as unset.
   */
  protected long enqueuedTimeVal = 0;


  /**
   * Creates a PDL or QDDS record object.
   * @param dataMsgElement the XML data message JDOM element object.
   * @param messageNumVal the record number value.
   * @param fdrSourceHostStr the source host name string (or null or an
   * empty string for none).
   * @param fdrSourceMsgNumVal the message number assigned on the source host.
   */
  public QWConvMsgRecord(Element dataMsgElement,long messageNumVal,
                         String fdrSourceHostStr,long fdrSourceMsgNumVal)
  {
    this.dataMsgElement = dataMsgElement;
    this.messageNumVal = messageNumVal;
    this.fdrSourceHostStr = fdrSourceHostStr;
    this.fdrSourceMsgNumVal = fdrSourceMsgNumVal;
  }

  /**
   * Creates a PDL or QDDS message element object for this record.
   * @return the PDL or QDDS message element object for this record,
   * or null if it could not be created.
   */
  public Element getQWMsgElementObj()
  {
    try
    {
      // JDOM lets an element have only one parent, so a copy of dataMsgElement is attached.
      final Element qwMsgElementObj = new Element("QWmessage").
                                    addContent((Element)dataMsgElement.clone());
      qwMsgElementObj.setAttribute("MsgNumber",Long.toString(messageNumVal));
      // FdrSourceHost and FdrSourceMsgNum are written together or not at all. A nonzero source
      // message number is dropped when the host is null or empty.
      if(fdrSourceHostStr != null && fdrSourceHostStr.length() > 0)
      {  //FdrSourceHost value available; add to element
        qwMsgElementObj.setAttribute("FdrSourceHost",fdrSourceHostStr);
        qwMsgElementObj.setAttribute("FdrSourceMsgNum",
                                            Long.toString(fdrSourceMsgNumVal));
      }
      return qwMsgElementObj;
    }
    catch(Exception ex)
    {     //couldn't create element
      return null;
    }
  }

  /**
   * Returns an archived form of the record.
   * @return the archived form of the record.
   */
  public String toArchivedForm()
  {
    try
    {  //create XML element for record
      final Element qwMsgElementObj = getQWMsgElementObj();
      if(qwMsgElementObj == null)
      { //unable to create XML element
        // Never returns null. Failures yield text starting with "<error:".
        return "<error: can't create QWmessage element>";
      }
      return IstiXmlUtils.elementToString(qwMsgElementObj);
    }
    catch(Exception ex)
    {     //unable to process
      return "<error: " + ex + ">";
    }
  }

  /**
   * Returns a string representation of this object.
   * @return A string representation of this object.
   */
  public String toString()
  {
    // With no update time or ID set, this gives "(updTime=0) " followed by the default Object
    // string.
    return "(updTime=" + getUpdateTimeVal() + ") " + getRecordIdStr();
  }

  /**
   * Compares the update times of two records.
   * @param obj object to compare against.
   * @return a negative value if the update time of this object is earlier
   * than that of obj (or the times are the same and the record ID sorts
   * first); 0 if both are the same; and a positive value otherwise.
   * @throws ClassCastException if obj is not a QWConvMsgRecord.
   */
  public int compareTo(Object obj)
  {
    final Date dateObj;
    if(obj instanceof QWConvMsgRecord)
      dateObj = ((QWConvMsgRecord)obj).updateTimeObj;
    else     //if not QWConvMsgRecord object then throw exception
      throw new ClassCastException();
    // A null update time sorts before any set time, and two nulls compare as equal times.
    final int cmpVal;
    if(updateTimeObj != null)
    {
      cmpVal = (dateObj != null) ? updateTimeObj.compareTo(dateObj) : 1;
    }
    else
      cmpVal = (dateObj == null) ? 0 : -1;
    // Equal update times are ordered by record ID, so a sorted set keeps both records.
    return (cmpVal != 0) ? cmpVal :
                 getRecordIdStr().compareTo(((QWConvMsgRecord)obj).getRecordIdStr());
  }

  /**
   * Compares the update times of two records for equality.
   * @param obj object to compare against.
   * @return true if both update times are equal or both are null;
   * false otherwise.
   * @throws ClassCastException if obj is not a QWConvMsgRecord.
   */
  public boolean equals(Object obj)
  {
    final Date dateObj;
    if(obj instanceof QWConvMsgRecord)
      dateObj = ((QWConvMsgRecord)obj).updateTimeObj;
    else     //if not QWConvMsgRecord object then throw exception
      throw new ClassCastException();
    if(updateTimeObj != null)
    {
      return (dateObj != null) ? updateTimeObj.equals(dateObj) : false;
    }
    else
      return (dateObj == null);   //return true or false
  }

  /**
   * Returns a hash code based on the update time.
   * @return the hash code of the update time, or zero
   * if the update time is null.
   */
  public int hashCode()
  {
    // Equal non-null update times give equal hash codes. With no time set, zero is used.
    return updateTimeObj != null ? updateTimeObj.hashCode() : 0;
  }

  /**
   * Gets the data message JDOM element object for this PDL or QDDS record.
   * @return the data message JDOM element object for this PDL or QDDS record.
   */
  public Element getDataMsgElement()
  {
    return dataMsgElement;
  }

  /**
   * Gets a record number value.
   * @return the record number value.
   */
  public long getMessageNumVal()
  {
    return messageNumVal;
  }

  /**
   * Gets the name or IP address of the source host.
   * @return the name or IP address of the source host.
   */
  public String getFdrSourceHostStr()
  {
    return fdrSourceHostStr;
  }

  /**
   * Gets the message number assigned on the source host.
   * @return the message number assigned on the source host.
   */
  public long getFdrSourceMsgNumVal()
  {
    return fdrSourceMsgNumVal;
  }

  /**
   * Sets the update time value.
   * @param timeObj the update time value to set.
   */
  public void setUpdateTimeObj(Date timeObj)
  {
    this.updateTimeObj = timeObj;
  }

  /**
   * Gets the update time value.
   * @return the update time value.
   */
  public Date getUpdateTimeObj()
  {
    return updateTimeObj;
  }

  /**
   * Gets the update time value.
   * @return the update time value (or zero if 'updateTimeObj' is null).
   */
  public long getUpdateTimeVal()
  {
    // A missing time gives 0, the same value as a time at the epoch.
    return (updateTimeObj != null) ? updateTimeObj.getTime() : 0;
  }

  /**
   * Sets the record-ID string.
   * @param idStr the record-ID string to set.
   */
  public void setRecordIdStr(String idStr)
  {
    this.recordIdStr = idStr;
  }

  /**
   * Gets the record-ID string.
   * @return the record-ID string.
   */
  public String getRecordIdStr()
  {
    // Falls back to Object.toString, so this never returns null.
    return (recordIdStr != null) ? recordIdStr : super.toString();
  }

  /**
   * Sets the time that the record was queued for processing.
   * @param enqueuedTimeVal the time that the record was queued for
   * processing.
   */
  public void setEnqueuedTimeVal(long enqueuedTimeVal)
  {
    this.enqueuedTimeVal = enqueuedTimeVal;
  }

  /**
   * Returns the time that the record was queued for processing.
   * @return the time that the record was queued for processing; zero
   * if not set.
   */
  public long getEnqueuedTimeVal()
  {
    return enqueuedTimeVal;
  }
  
  /**
   * Returns true if the enqueued time of this record is positive and
   * is smaller than the given 'timeChkVal' value.
   * @param timeChkVal the time value to check.
   * @return True if the enqueued time of this record is positive and
   * is smaller than the given 'timeChkVal' value; false otherwise.
   */
  public boolean enqueuedTimeBefore(long timeChkVal)
  {
    // The comparison is strict. With an enqueued time of 1000, a check value of 1000 gives false
    // and 1001 gives true.
    return (enqueuedTimeVal > 0) && (enqueuedTimeVal < timeChkVal);
  }
}
