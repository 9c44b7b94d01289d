package com.fendalia.quakewatch.alertemail;

import com.fendalia.omutil.SeismicNetworkInfo;
import com.fendalia.omutil.SeismicNetworkInfoFactory;
import com.fendalia.quakewatch.alert.AlertMessage;
import com.fendalia.quakewatch.alert.AlertMsgDateFormatterInterface;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gis.LocationDistanceInformation;
import com.fendalia.util.gis.LocationPlacesInterface;

import java.util.Date;

import org.slf4j.Logger;

/**
 * AlertEmailMessage is a simple class that encapsulates information about
 * the any alert e-mail messages that need to be sent, and it generates the
 * text for the "short" and "long" formats.
 */
public class AlertEmailMessage extends AlertMessage
            implements AlertEmailMessageInterface
{
  /** Logging object for this class. */
  private static final Logger logger = LoggerFactory.getLogger(
                                                      AlertEmailMessage.class);

  /** Centered header line for a cancelled earthquake report. */
  public static final String CANCELLED_EQREP_HDRSTR =
                          UtilFns.createCenteredString(
                                    "== EARTHQUAKE REPORT CANCELLATION ==",
                                    CENTER_FIELD_LEN);
  /** Comma-space separator string. */
  public static final String CSSTR = ", ";
  /** Text string used in the subject of a message to indicate the
   * earthquake has been deleted. */
  public static final String EQ_DELETED_STR = "Earthquake Deleted";
  /** Text string used in the subject of a "long" event message. */
  public static final String EQ_MESSAGE_STR = "Earthquake Message";
  /** Statement for earthquake deleted event message. */
  public static final String EVENT_DELETED_STR =
                                     "The duty seismologist has deleted event ";
  /** Statement added to event messages for "reviewed" events. */
  public static final String EVENT_REVIEWED_STR =
                                 "This event has been reviewed by a seismologist.";
  /** Heading for the "additional earthquake parameters" section. */
  public static final String ADDITIONAL_EQPARAMS_STR =
                                                "ADDITIONAL EARTHQUAKE PARAMETERS";
  /** String appended to the message to indicate "more details". */
  public static final String MORE_INFOABOUT_STR = "More information about this event is available at";
  /** String used to separate lines in e-mail text. */
  public static final String NLSTR = "\n";
  /** Statement added to event messages for "unreviewed" events. */
  public static final String NOT_REVIEWED_STR =
                                           "This is a computer-generated message and has not yet been reviewed by a\nseismologist.";
  /** Centered header line for a preliminary earthquake report. */
  public static final String PRELIM_EQREP_HDRSTR =
                               UtilFns.createCenteredString(
                                         "== PRELIMINARY EARTHQUAKE REPORT ==",
                                         CENTER_FIELD_LEN);
  /** Heading for the "principal earthquake parameters" section. */
  public static final String PRINCIPAL_EQPARAMS_STR = "PRINCIPAL EARTHQUAKE PARAMETERS";
  /** String used in the subject of a message to indicate the
   * earthquake has been deleted. */
  public static final String QUAKE_DELETED_STR = " Quake Deleted";
  /** String used in the subject of a message to indicate the subject type. */
  public static final String QUAKE_REPORT_STR = " Quake Report";
  /** String used to indicate the report supersedes any earlier reports. */
  public static final String REP_SUPERSEDES_STR =
                                       "This report supersedes any earlier reports about this event.";
  /** Heading for the source information section. */
  public static final String SOURCE_CONTACTS_STR = "SOURCE OF INFORMATION/CONTACTS";
  /** Underline string used below section headings. */
  public static final String UNDERLINE_32CHARS_STR =
                                                   "_______________________________";

  /** Flag set true if the message is in the long format; false if short. */
  public final boolean longMsgFormatFlag;
  /** Text string used to add a space and indicate this is a "test" message. */
  private final String subjectTestTextString;
  /** The string holding the message text. */
  private String messageTextString;
  /** The string holding the subject text. */
  private String subjectTextString;
  /** Horizontal spacer string for adding to 2nd line of timestamp. */
  private static final String HORIZ_SPACER_STR = "                    ";
  /** Value used to save the last "long" message object created */
  private static AlertEmailMessage lastLongMessageObj = null;
  /** Synchronization object for the last "long" message object created */
  private static final Object lastLongMsgSyncObj = new Object();
  /** Value used to save the last "short" message object created */
  private static AlertEmailMessage lastShortMessageObj = null;
  /** Synchronization object for the last "short" message object created */
  private static final Object lastShortMsgSyncObj = new Object();

  /**
   * Creates an 'AlertEmailMessage' object.
   * @param emailSenderObj the alert email sender.
   * @param messageType type of alert message.
   * @param eventObj the QWEvent object to use in creating the message.
   * @param longMsgFormatFlag the type of message.
   * @return A AlertEmailMessage object, or null if no network information
   * is available for the event's data source.
   */
  public static AlertEmailMessage createAlertEmailMessage(
                                      final AlertEmailSenderInterface emailSenderObj,
                                      int messageType, QWEvent eventObj,
                                                       boolean longMsgFormatFlag)
  {
    // Keeps one cached message per format. If the type, event and format match the last message
    // built, that same object is returned and no new one is built.
    SeismicNetworkInfo networkInfoObj;
    if(longMsgFormatFlag)
    {       //long message
      synchronized(lastLongMsgSyncObj)
      {  //don't create message twice if it is the same
        // The lock covers only this check. Two threads with the same parameters can both miss here
        // and each build a message. Whichever constructor finishes last becomes the cached one.
        if(lastLongMessageObj != null &&
            lastLongMessageObj.isSameParams(messageType,eventObj,
                                            longMsgFormatFlag))
        {     //same message params as previous message
          // The cache check comes before the network lookup, so a cached message is returned even
          // if that lookup would now return null.
          return lastLongMessageObj;
        }
      }
      //get network information
      if((networkInfoObj =
          SeismicNetworkInfoFactory.getSeismicNetworkInfo(
                                      eventObj.getDataSource())) != null)
      {     //got network information
        // The constructor itself stores the new object as the last "long" message, so no caching
        // is needed here.
        return new AlertEmailMessage(emailSenderObj,messageType,eventObj,
                                     longMsgFormatFlag,networkInfoObj);
      }
    }
    else
    {       //short message
      synchronized(lastShortMsgSyncObj)
      {  //don't create message twice if it is the same
        if(lastShortMessageObj != null &&
            lastShortMessageObj.isSameParams(messageType,eventObj,
                                             longMsgFormatFlag))
        {     //same message params as previous message
          return lastShortMessageObj;
        }
      }
      //get network information
      if((networkInfoObj =
          SeismicNetworkInfoFactory.getSeismicNetworkInfo(
                                      eventObj.getDataSource())) != null)
      {     //got network information
        return new AlertEmailMessage(emailSenderObj,messageType,eventObj,
                                     longMsgFormatFlag,networkInfoObj);
      }
    }
    // A null result means the event's data source has no network information. AlertEmailRecipient
    // logs this as an unsupported data-source code.
    return null;            //unable to generate alarm text info
  }

  /**
   * Creates a 'AlertEmailMessage' object.
   * @param emailSenderObj the alert email sender.
   * @param messageType the type of alert message.
   * @param eventObj the QWEvent object to use in creating the message.
   * @param longMsgFormatFlag true if the message should be in the long format,
   * false for short format.
   * @param networkInfoObj seismic network information for the email.
   */
  protected AlertEmailMessage(final AlertEmailSenderInterface emailSenderObj,
                              int messageType, QWEvent eventObj,
                              boolean longMsgFormatFlag,
                              SeismicNetworkInfo networkInfoObj)
  {
    // The superclass must run first. It sets up the inherited messageType, eventObj and magnitude
    // string fields used below.
    super(messageType,eventObj,networkInfoObj);
    this.longMsgFormatFlag = longMsgFormatFlag;    //save msg format flag
    //get date formatter and location places objects for email sender
    final AlertMsgDateFormatterInterface alertMsgDateFormat =
                                         emailSenderObj.getAlertMsgDateFormatter();
    final LocationPlacesInterface locationPlacesObj = //get location places inter
        emailSenderObj.getLocationPlaces();
    // A non-empty value also acts as the test-mode flag for the long-format body. It is kept apart
    // from subjectTextString and only added in getSubjectTextString.
    subjectTestTextString =        //configure test-msg message for email subject.
        (emailSenderObj.isTestMode() ? " - TEST" : "");
    LocationDistanceInformation[] infoArr;
    String eventIDStr = eventObj.getEventIDKey();
    // "???" is used only in the deletion sentences. The "Event ID" row passes the raw, possibly
    // null, ID to showValOrNA.
    String eventIDQStr = (eventIDStr != null) ? eventIDStr : "???";
    if(longMsgFormatFlag)
    {    //long message
      subjectTextString =      //configure subject info:  ML Type:
          evtMagValTypeStr + " " + networkInfoObj.getName();
      // Message type 2 is the deletion case. Every other type value is formatted as a report
      // creation or update.
      if(messageType != 2)
      {  //message type 2 is report deletion
        subjectTextString += (" " + EQ_MESSAGE_STR);
      }
      else
      {
        subjectTextString += (" " + EQ_DELETED_STR);
      }
      final StringBuffer buff = new StringBuffer();
      //configure event-report header string
      buff.append((messageType != 2) ?
                                                  PRELIM_EQREP_HDRSTR : CANCELLED_EQREP_HDRSTR);
      buff.append(NLSTR);         //append new-line separator
      if(subjectTestTextString.length() > 0)
      {    //Test mode indicated in setup
        buff.append("== This report is for technical testing only, all recipients disregard. ==\n\n");
      }
      if(messageType != 2)
      {  //message is for report creation/update
        // A null or blank version is left out. Otherwise it starts the supersedes line, e.g.
        // "Version 3:  This report supersedes ...".
        String version = eventObj.getVersionObj();
        if(version != null && version.length() > 0)
        {  //event has non-blank version specified
          buff.append("Version ");
          buff.append(version);
          buff.append(":  ");
        }
        buff.append(REP_SUPERSEDES_STR + NLSTR + NLSTR);
        //configure event reviewed or not-yet-reviewed status line:
        buff.append(((eventObj.isVerified()) ?
                                                    EVENT_REVIEWED_STR : NOT_REVIEWED_STR) +
                    NLSTR + NLSTR);
      }
      else
      {  //message is for report deletion
        // Deletion text skips the parameter and distance sections. It goes straight to the
        // source/contacts section.
        buff.append(EVENT_DELETED_STR + eventIDQStr);
        buff.append(".\n\n");     //append event spacer line
      }
      if(messageType != 2)
      {  //message is for report creation/update
        //configure heading line for principal parameters:
        buff.append(PRINCIPAL_EQPARAMS_STR + NLSTR +
                   UNDERLINE_32CHARS_STR + NLSTR + NLSTR);
        //configure data row:
        buff.append("Magnitude        :  " + eventMagValStr +
                    " M" + eventMagTypeStr +
                    ((eventObj.isQuarry()) ? " (A probable quarry explosion)" :
                       QWUtils.getMagnitudeDescStr(
                                                 eventObj.getMagnitude())) +
                    NLSTR);
        //configure date/time strings line:
        final Date date = new Date(eventObj.getTime());
        // Row labels are 20 characters wide, e.g. "Event Date & Time:  ". HORIZ_SPACER_STR is 20
        // spaces, so each second line lines up under the value above it.
        buff.append("Event Date & Time:  " +
                    alertMsgDateFormat.formatLongMsgDate(
                                                       date,false) + NLSTR);
        //configure 2nd date/time strings line:
        buff.append(HORIZ_SPACER_STR +
                    alertMsgDateFormat.formatLongMsgDate(
                                                                 date,true) + NLSTR);
        //configure coordinates strings line:
        buff.append("Coordinates      :  " +
                    eventObj.getLatitudeString(true) + CSSTR +
                    eventObj.getLongitudeString(true) + NLSTR);
        //configure 2nd coordinates strings line:
        buff.append(HORIZ_SPACER_STR +
                    eventObj.getLatitudeString(true,true) + CSSTR +
                    eventObj.getLongitudeString(true,true) + NLSTR);
        //configure depth string line:
        buff.append("Depth            :  " +
                    eventObj.getDepthString(false) + " km (" +
                    eventObj.getDepthString(true) +" miles)" + NLSTR);
        buff.append(NLSTR);         //append new-line separator
        //generate location-distance information for closest places
        if((infoArr = locationPlacesObj.getLocationDistInfo(
            eventObj.getLatitude(),eventObj.getLongitude(),
            eventObj.isQuarry())) != null)
        {     //location-distance information generated OK
          for(int i=0; i<infoArr.length; ++i)
          {   //for each location-distance information object
            final LocationDistanceInformation distInfoObj = infoArr[i];
            // Adding 0.5 before the int cast rounds non-negative values to the nearest whole
            // number. For example, 25000 m gives 25.0 km, 25.0 * 0.6214 + 0.5 = 16.03, so 16
            // miles; the km value stays 25.
            final double kmVal = distInfoObj.getDistMeters() / 1000.0;
            final int mileVal = (int)(kmVal *        //convert km to miles
                                               0.621371192237334 + 0.5);
            // The singular "mile" is used only when the rounded value is exactly 1, so 0 reads "0
            // miles".
            buff.append(mileVal + " mile" +
                        ((mileVal != 1) ? "s" : "") + " (" +
                        ((int)(kmVal + 0.5)) + " km) " +
                        distInfoObj.getAzimString() +
                        " of " + distInfoObj.getName() + NLSTR);
          }
          buff.append(NLSTR);       //append new-line separator
        }
        else
        {
          logger.debug("AlertEmailMessage:  Unable to generate distance-" +
                        "to-closest-locations info for event " + eventObj.getEventIDKey());
        }

        buff.append(MORE_INFOABOUT_STR + NLSTR);
        buff.append(QWUtils.getClient().getUSGSEventPageUrlStr(
                                                      eventObj) + NLSTR + NLSTR);

        //configure heading line for additional parameters:
        buff.append(ADDITIONAL_EQPARAMS_STR + NLSTR +
                    UNDERLINE_32CHARS_STR + NLSTR + NLSTR);
        //configure Event ID string line:
        buff.append("Event ID                   :  " +
            showValOrNA(eventIDStr) + NLSTR + NLSTR);
      }
      //configure source-of-information heading and network name lines:
      buff.append(SOURCE_CONTACTS_STR + NLSTR +
          UNDERLINE_32CHARS_STR + NLSTR + NLSTR + networkInfoObj.getName()
          + NLSTR + NLSTR);
          //configure info/contacts string line:
      if (!networkInfoObj.getLinkString().isEmpty())
      {
        buff.append(networkInfoObj.getLinkString() + NLSTR + NLSTR);
      }
      buff.append(UNDERLINE_32CHARS_STR + NLSTR + NLSTR +
          "You are receiving this \"" +
          getMsgTypeTagStr(messageType) +
          "\" message via " +
          emailSenderObj.getProgramRevisionText() +
          ", configured to send mail from " +
          emailSenderObj.getDisplayStr() + NLSTR);
      // The body is final once assigned here. Only setMessageTextString changes it later.
      messageTextString = buff.toString(); //assign full text message
      // The new object is published as the cached one only after both texts are complete. A cache
      // hit never sees a half-built message.
      synchronized(lastLongMsgSyncObj)
      {  //save as last created "long" message
        lastLongMessageObj = this;
      }
    }
    else
    {    //short message
      final String fromStr =             //configure "from" string for msg.
          "From: " + networkInfoObj.getName() + NLSTR;
      if(messageType != 2)
      {  //message is for report creation/update
        // The short subject uses only the magnitude value. The short body puts the magnitude type
        // before the value.
        subjectTextString = "M" + eventMagValStr + QUAKE_REPORT_STR;
        LocationDistanceInformation distInfoObj;
        String locStr;
        if((distInfoObj = locationPlacesObj.getShortMsgLocDistInfo(
            eventObj.getLatitude(),eventObj.getLongitude(),
            eventObj.isQuarry())) != null)
        {     //location-distance info was generated ok
          final double kmVal = distInfoObj.getDistMeters() / 1000.0;
          // The short format gives rounded miles only, as "mi", with no km figure.
          final int mileVal = (int)(kmVal *          //convert km to miles
                                             0.621371192237334 + 0.5);
          locStr = mileVal + " mi " +
              distInfoObj.getAzimString() + " of " +
              distInfoObj.getName() + CSSTR;
        }
        else             //info not available; just use empty string
          locStr = "";
        final Date date = new Date(eventObj.getTime());  //get event date/time
        messageTextString = fromStr + "M" +
                (eventMagTypeStr + eventMagValStr) +
                CSSTR + locStr +       //append mag type and location
                alertMsgDateFormat.formatShortMsgDate(date);
                                                         //append date/time
      }
      else
      {  //message is for report deletion
        subjectTextString = "M" + eventMagValStr + QUAKE_DELETED_STR;
        // Short deletion text carries no date, just the network line and the deleted event ID.
        messageTextString = fromStr + EVENT_DELETED_STR + eventIDQStr;
      }
      synchronized(lastShortMsgSyncObj)
      {  //save as last created "short" message
        lastShortMessageObj = this;
      }
    }
  }

  /**
   * Returns a formatted string representing the message contents.
   * @return A string representing the message contents.
   */
  @Override
  public String getMessageTextString()
  {
    return messageTextString;
  }

  /**
   * Returns a string representing the subject of the message.
   * @return A string representing the subject of the message.
   */
  @Override
  public String getSubjectTextString()
  {
    // The test suffix is added at read time, so subjects replaced through setSubjectTextString
    // still carry " - TEST".
    return subjectTextString + subjectTestTextString;
  }

  /**
   * Checks if the given parameters are the same as the parameters of
   * this message.
   * @param messageType type of alert message.
   * @param eventObj the QWEvent object to use in creating the message.
   * @param longMsgFormatFlag the type of message.
   * @return True if the given params matches this message; false otherwise.
   */
  public boolean isSameParams(int messageType, QWEvent eventObj,
                                                       boolean longMsgFormatFlag)
  {
    // All three values must match for the cached message to be reused. A null event never matches,
    // per the equals contract.
    return this.messageType == messageType && this.eventObj.equals(eventObj) &&
                       this.longMsgFormatFlag == longMsgFormatFlag;
  }

  /**
   * Sets the message text String; this allows modifying the
   * user-interface message for an existing alarm object.
   * @param string message string
   */
  protected void setMessageTextString(final String string)
  {
    // The cached instance is not replaced. Later cache hits for the same parameters return this
    // changed text.
    messageTextString = string;
  }

  /**
   * Sets the subject text String; this allows modifying the
   * subject-heading for an existing alarm object.
   * @param string subject string
   */
  protected void setSubjectTextString(final String string)
  {
    subjectTextString = string;
  }

  /**
   * Convert this message to a string.
   * @return A string describing this alert message.
   */
  @Override
  public String toString()
  {
    return "MessageType=\"" + getMsgTypeTagStr() + "\", " +
        "Event=\"" + eventObj.getDisplayString() + "\", Format=\"" +
        ((longMsgFormatFlag) ? "long" : "short") + "\"";
  }
}
