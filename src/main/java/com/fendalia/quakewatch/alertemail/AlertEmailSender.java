package com.fendalia.quakewatch.alertemail;

import com.fendalia.quakewatch.alert.AlertMsgDateFormatterInterface;
import com.fendalia.quakewatch.alert.AlertRecipient;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.JavaMailUtil;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.StringConstants;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gis.LocationPlacesInterface;
import com.fendalia.util.queue.NotifyEventQueue;

import java.util.TimeZone;

import org.slf4j.Logger;

/**
 * Class AlertEmailSender represents an alert email message sender.  All
 * mail exceptions are caught by this class.
 *
 */
public class AlertEmailSender implements AlertEmailSenderInterface,
                                                         StringConstants
{
  /** Reference to logger object. */
  private static final Logger logger = LoggerFactory.getLogger(
                                             AlertEmailSender.class);
  /**
   * Formatter shared with callers through getAlertMsgDateFormatter(); this class pushes time-zone
   * and GMT changes into it.
   */
  protected final AlertMsgDateFormatterInterface alertMsgDateFormat;
  protected final boolean alertSenderTestModeFlag;
  public final CfgPropItem dontCheckSMTPFlagProp;
  public final CfgPropItem emailFromAddressProp;
  public final CfgPropItem emailFromNameProp;
  protected final String emailPropsGroupStr;
  protected final JavaMailUtil javaMailUtilObj;
  /**
   * Recipient of the most recent send attempt, compared by identity to decide whether a retry wait
   * starts.
   */
  protected AlertEmailRecipientInterface lastSendMsgRecipObj = null;
  protected boolean lastSendSuccessfulFlag = true;
  private TimeZone localTimeZone = null;

  /** Property for setting time zone of local system. */
  public final CfgPropItem localTimeZoneProp;
  /**
   * Guards the lazily cached localTimeZone, which updateLocalTimeZone() clears and
   * getLocalTimeZone() refills.
   */
  private final Object localTimeZoneSyncObj = new Object();
  protected final LocationPlacesInterface locationPlacesObj;
  /**
   * Upper bound for the doubling retry wait, e.g. 1000, 2000, 4000, 8000, 16000, then 32000 on
   * every later failure.
   */
  protected final int MAX_RESEND_WAITMS = 32000;

  /** Maximum send retries property. */
  public final CfgPropItem maxSendMailRetriesProp;
  protected String programRevisionText = null;  //server/program revision info
  /**
   * Serializes sends so the retry state (last recipient, success flag, wait time) is read and
   * updated as one unit.
   */
  protected final Object sendEmailMsgSyncObj = new Object();
  /**
   * Retry wait in ms; 0 means no wait is pending, and it is reset to 0 after a successful send.
   */
  protected int sendMsgRetryWaitMs = 0;
  protected final CfgProperties settingsProps;
  public final CfgPropItem smtpServerAddressProp;
  private final CfgPropItem smtpServerAuthProp;
  public final CfgPropItem useGMTShortFlagProp;


  /**
   * Constructor for alert email sender object.
   * @param settingsProps settings configuration properties object to use.
   * @param programRevisionText string containing program revision info.
   * @param alertMsgDateFormat alert message date/time formatter object.
   * @param locationPlacesObj location places object to use.
   * @param alertSenderTestModeFlag true if the test-mode flag should be set.
   * @param emailPropsGroupStr email properties group to use.
   */
  public AlertEmailSender(CfgProperties settingsProps,
                  String programRevisionText,
                  AlertMsgDateFormatterInterface alertMsgDateFormat,
                  LocationPlacesInterface locationPlacesObj,
                  boolean alertSenderTestModeFlag,
                  String emailPropsGroupStr)
  {
    this.settingsProps = settingsProps;
    this.programRevisionText = programRevisionText;
    this.alertMsgDateFormat = alertMsgDateFormat;
    this.locationPlacesObj = locationPlacesObj;
    this.alertSenderTestModeFlag = alertSenderTestModeFlag;
    this.emailPropsGroupStr = emailPropsGroupStr;
    emailFromNameProp = settingsProps.add("emailFromName",
               "",null,"'From' real-name for messages").
               setGroupSelObj(emailPropsGroupStr);
    emailFromAddressProp = settingsProps.add("emailFromAddress",
                "",null,"'From' email-address for messages").
               setGroupSelObj(emailPropsGroupStr);
    smtpServerAddressProp = settingsProps.add("smtpServerAddress",
                "",null,"Address or address:port of SMTP server for sending").
               setGroupSelObj(emailPropsGroupStr);
    smtpServerAuthProp = settingsProps.add("smtpServerAuth",
                "",null,"SMTP server authentication").
               setGroupSelObj(emailPropsGroupStr);
    maxSendMailRetriesProp = settingsProps.add("maxSendMailRetries",
                Integer.valueOf(10),null,"Maximum number of send-mail retries").
                setGroupSelObj(emailPropsGroupStr);
    localTimeZoneProp = settingsProps.add("localTimeZone",
              UtilFns.getTimeZoneID(),null,"Local time zone for messages").
              setValidator(UtilFns.timeZoneValidator).
              setGroupSelObj(emailPropsGroupStr);
    useGMTShortFlagProp = settingsProps.add("useGMTShortFlag",
        Boolean.FALSE,null,"Use GMT for date/times in short messages").
              setGroupSelObj(emailPropsGroupStr);
    // Must follow the creation of the SMTP address and auth properties, which are handed to the
    // mail utility here.
    javaMailUtilObj = new JavaMailUtil(settingsProps,
               smtpServerAddressProp,smtpServerAuthProp,null);
    javaMailUtilObj.setXMailerHeaderString(programRevisionText);
    dontCheckSMTPFlagProp = settingsProps.add("dontCheckSMTPFlag",
                Boolean.FALSE,null,"Don't check SMTP email server");
        //initialize local time zone in alert-message date/time formatter:
    updateLocalTimeZone(true);
        //add listener to update local time zone in alert-message date/time formatter
        // when property 'local time zone' changes:
    localTimeZoneProp.addDataChangedListener(
                                      new DataChangedListener()
             {
               public void dataChanged(Object sourceObj)
               {
                 updateLocalTimeZone(false);  //update alert msg date/time formatter
               }
             }
                                    );
        //add listener to update GMT flag in alert-message date/time formatter
        // when property 'use GMT' changes:
    useGMTShortFlagProp.addDataChangedListener(
                                      new DataChangedListener()
            {
              public void dataChanged(Object sourceObj)
              {
                updateShortDateFmtZone();
              }
            }
                                    );
  }

  /**
   * Checks if the 'From' email address and SMTP server address
   * properties are set.
   * @return 'true' if both properties contain non-blank values, 'false'
   * if not.
   */
  public final boolean areEmailPropsReady()
  {
    // Whitespace-only values count as not set.
    return (emailFromAddressProp.stringValue().trim().length() > 0 &&
            smtpServerAddressProp.stringValue().trim().length() > 0);
  }

  /**
   * Returns the alert message date/time formatter object in use.
   * @return The alert message date/time formatter object in use.
   */
  @Override
  public AlertMsgDateFormatterInterface getAlertMsgDateFormatter()
  {
    return alertMsgDateFormat;
  }

  /**
   * Returns a string for "From" display, example:
   * "Jane Example" &lt;jane@mail.example&gt;
   * @return A String for "From" display, example: 
   * "Jane Example" &lt;jane@mail.example&gt;
   */
  @Override
  public String getDisplayStr()
  {
    String nameStr;
    // An empty real-name gives just "<address>" with no quoted name.
    return ((nameStr=emailFromNameProp.stringValue()).length() > 0) ?
          '\"'+nameStr+"\" <"+emailFromAddressProp.stringValue()+'>' :
          '<'+emailFromAddressProp.stringValue()+'>';
  }

  /**
   * Gets the email properties group used for the send email message.
   * @return A String containing the group label for the send email
   * message to use.
   */
  public String getEmailPropsGroup()
  {
    return emailPropsGroupStr;
  }

  /**
   * Returns the JavaMailUtil object held by this class.  This will
   * give access to 'getErrorMessageString()'.
   * @return The JavaMailUtil object held by this class.
   */
  @Override
  public JavaMailUtil getJavaMailUtilObj()
  {
    return javaMailUtilObj;
  }

  /**
   * Returns the local time zone for the system.
   * @return A TimeZone object for the local time zone.
   */
  public TimeZone getLocalTimeZone()
  {
    synchronized(localTimeZoneSyncObj)
    {     //get local-time zone from local time zone property
      // Parsed only when the cache is empty; updateLocalTimeZone() empties it so a changed
      // property is parsed again.
      if(localTimeZone == null)      //if not cached then
        localTimeZone =              //get local-time zone from property
                UtilFns.parseTimeZoneID(localTimeZoneProp.stringValue());
      return localTimeZone;          //return local-time zone
    }
  }

  /**
   * Returns the location places object in use.
   * @return The location places object in use.
   */
  @Override
  public LocationPlacesInterface getLocationPlaces()
  {
    return locationPlacesObj;
  }

  /**
   * Returns the value of property 'max number of retries'.
   * @return the value of property 'max number of retries'.
   */
  @Override
  public int getMaxSendMessageRetries()
  {
    return maxSendMailRetriesProp.intValue();
  }

  /**
   * Returns the program revision info string.
   * @return Program revision string in format: "program-name
   * revision-string".
   */
  @Override
  public String getProgramRevisionText()
  {
    return programRevisionText;
  }

  /**
   * Checks if "test" mode is in effect for this object.
   * @return true if "test" mode is in effect for this object; false
   * if not.
   */
  @Override
  public boolean isTestMode()
  {
    return alertSenderTestModeFlag;
  }

  /**
   * Sends an email message to the given recipient.  All exceptions
   * will be caught by this method.
   * @param recipObj the target recipient object.
   * @param emailMsgObj the message object containing text to send.
   * @return true if message was sent successfully; false if error.
   */
  @Override
  public boolean sendEmailMessage(
          AlertEmailRecipientInterface recipObj,
          AlertEmailMessageInterface emailMsgObj)
  {
    synchronized(sendEmailMsgSyncObj)                 //insure send ok
    {
      try
      {       //check last send completed ok and waiting for
              // another send attempt:
        if(!lastSendSuccessfulFlag)
        {     //last send not ok
              //update wait time:
          if(sendMsgRetryWaitMs <= 0)  //if time not yet set then
          {       //if last attempt for same recipient
            // After a failure, a wait starts only if the same recipient tries again; another
            // recipient goes to the immediate-resend branch.
            if(lastSendMsgRecipObj == recipObj)
              sendMsgRetryWaitMs = 1000;     //init wait time
          }
          else    //time already set
          {
            // Doubles on each further call that follows a failure; line 278 caps it.
            sendMsgRetryWaitMs *= 2;        //update wait
          }
          if(sendMsgRetryWaitMs > MAX_RESEND_WAITMS)
            sendMsgRetryWaitMs = MAX_RESEND_WAITMS;
          if(sendMsgRetryWaitMs > 0)
          {     //wait value is set; wait some time before next send
            logger.trace("sendEmailMessage:  Waiting "+
                            sendMsgRetryWaitMs + " ms before next send-mail attempt");
              //get reference to alert message queue:
            NotifyEventQueue queueObj = recipObj.getAlertMessageQueue();
                   //make copy of wait time; record system time:
            int waitMsVal = sendMsgRetryWaitMs;
            long markTimeVal = System.currentTimeMillis();
            do
            {     //wait for alert message queue
              // The wait can end early on a queue notify, so the loop recomputes the remaining
              // time from markTimeVal and keeps waiting until the full wait has passed.
              queueObj.waitForNotify(waitMsVal);
              // A stopped queue ends the wait at once and the message is not sent.
              if(!queueObj.isRunning())       //if queue thread not running
                return false;                 //exit with error flag
                   //calculate wait time remaining; quit loop if <=0:
            } while((waitMsVal=sendMsgRetryWaitMs-
                                    (int)(System.currentTimeMillis()-markTimeVal)) > 0);
          }   //end if wait ms.
          else    //wait reset is set
          {       //do immediate resend; set non-zero wait time for next
                  // send if fails again:
            sendMsgRetryWaitMs = 500;
            if(!recipObj.getAlertMessageQueue().isRunning()) //if queue thread not running
              return false;                 //exit with error flag
          }     //end else wait reset is set
        }     //end if
        else       //resume time if send OK
        {     //last send ok; reset wait time
          sendMsgRetryWaitMs = 0;
            //check if recipient's queue is no longer running:
          if(!recipObj.getAlertMessageQueue().isRunning())
            return false;                 //exit with error flag
        }     //end else resume time if send OK
                   //save reference to last recipient:
        lastSendMsgRecipObj = recipObj;
              //send message & save boolean result:
        lastSendSuccessfulFlag = javaMailUtilObj.sendEmailMessage(
             emailFromAddressProp.stringValue(),
             emailFromNameProp.stringValue(),
             recipObj.getEmailAddressListStr(),
             emailMsgObj.getSubjectTextString(),
             emailMsgObj.getMessageTextString());
              //check if message sent ok:
        if(lastSendSuccessfulFlag)
        {     //message sent ok
          return true;          //exit with good send flag
        }
        else    //error sending message
        {     //log error message
          // getErrorMessageString() holds the mail utility's description of this failure.
          logger.warn("Unable to transmit msg for \""+
              recipObj.getRecipID() +"\":  " + javaMailUtilObj.getErrorMessageString());
        }     //end else error sending message
      }

      catch(Exception ex)
      {  //some other exception error sending message; log it
        logger.warn("Exception error transmitting msg for \""+
                recipObj.getRecipID()+"\":  "+ex);
        logger.debug("  msg:  " + emailMsgObj);
        logger.warn(UtilFns.getStackTraceString(ex));
      }
    }   //end synchronized(sendEmailMsgSyncObj)
    return false;    //return bad transmission flag
  }

  /**
   * Sends a message to the given recipient.  All exceptions
   * will be caught by this method.
   * @param recipObj the target recipient object (cast to
   * AlertEmailRecipientInterface).
   * @param alertMsgObj the message object containing text/binary data
   * to send (cast to AlertEmailMessageInterface).
   * @return true if message was sent successfully; false if error
   * or if the given objects are not valid email objects.
   */
  @Override
  public boolean sendMessage(AlertRecipient recipObj, Object alertMsgObj)
  {     //check message and recipient types
    // instanceof is also false for null, so null arguments are logged and rejected rather than
    // thrown.
    if(recipObj instanceof AlertEmailRecipientInterface &&
                      alertMsgObj instanceof AlertEmailMessageInterface)
    {     //email message and recipient objects are valid types
              //send message:
      return sendEmailMessage( (AlertEmailRecipientInterface)recipObj,
                                        (AlertEmailMessageInterface)alertMsgObj);
    }
    else    //invalid message/recipient object(s) given
    {     //log warning message
      logger.warn("Unable to transmit invalid message");
    }     //end else invalid message/recipient object(s) given
    return false;         //return bad transmission flag
  }

  /**
   * Updates the program revision information, including the
   * "X-Mailer" header string used for sent messages.
   * @param revStr String containing program revision information.
   */
  public void setProgramRevisionText(String revStr)
  {
    this.programRevisionText = revStr;
    // Also updates the X-Mailer header, so messages sent after this call carry the new text.
    javaMailUtilObj.setXMailerHeaderString(revStr);
  }

  /**
   * Updates the objects that are based on local time zone.  This
   * method is called when the object is created and again
   * if the local-time zone changes.
   * @param firstTimeFlag true for the first time the method is
   * called, false for subsequent times.
   */
  public void updateLocalTimeZone(boolean firstTimeFlag)
  {
    synchronized(localTimeZoneSyncObj)
    {     //clear currently saved local time zone
      // Only the cache is cleared; the next getLocalTimeZone() call parses the current property
      // value.
      localTimeZone = null;
    }
          //update time zone in alert-message date/time formatter
          // used for displaying the local date/time:
    alertMsgDateFormat.updateLocalTimeZone(useGMTShortFlagProp.booleanValue(),
                       localTimeZoneProp.stringValue(),firstTimeFlag);
  }

  /**
   * Updates the short-message date/time formatter object when the
   * 'use GMT' property changes value.
   */
  public void updateShortDateFmtZone()
  {
    // Passes the local zone ID along with the flag so the formatter has both when switching
    // between GMT and local time.
    alertMsgDateFormat.updateShortDateFmtZone(useGMTShortFlagProp.booleanValue(),
                                      localTimeZoneProp.stringValue());
  }
}

/* end of AlertEmailSender class */
