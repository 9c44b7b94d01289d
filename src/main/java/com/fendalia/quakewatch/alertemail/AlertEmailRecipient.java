package com.fendalia.quakewatch.alertemail;

import com.fendalia.quakewatch.alert.AlertRecipient;
import com.fendalia.quakewatch.alert.AlertSenderInterface;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWProgramInformationInterface;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.UtilFns;
import com.fendalia.util.queue.NotifyEventQueue;

import org.jdom2.Element;
import org.slf4j.Logger;

/**
 * Class AlertEmailRecipient holds information about a entity that will
 * receive QWEvent message alerts via email.
 */
public class AlertEmailRecipient extends AlertRecipient
                                  implements AlertEmailRecipientInterface
{
  /** Logging object for this class. */
  private static final Logger logger = LoggerFactory.getLogger(
      AlertEmailRecipient.class);

  /**
   * Created by setupMessageQueue and replaced on each call. It stays null until then, e.g. when
   * the protected constructor runs with initFlag false.
   */
  protected NotifyEventQueue alertEmailMessageQueue;

  /**
   * Throws unless the program info supplies an email-type alert sender. A null sender fails the
   * instanceof test and also throws.
   */
  public static AlertEmailSenderInterface getAlertEmailSender(
                            final QWProgramInformationInterface progInfoObjNoNull)
                                              throws RecipientSetupException
  {
    final AlertSenderInterface alertSenderObj =
                           progInfoObjNoNull.getAlertSender(AlertEmailSenderInterface.class);
    if(alertSenderObj instanceof AlertEmailSenderInterface)
    {     //alert sender for email was found
      return (AlertEmailSenderInterface)alertSenderObj;
    }
    throw new RecipientSetupException(
                                 "Unable to find 'AlertEmailSenderInterface'");
  }

  /** The list of email address for the recipient */
  public final CfgPropItem emailAddressListProp =   //add email address property:
      cfgProps.add("emailAddressList","",
           null,"Email address(es)"
          ).setGroupSelObj("General");
  /** Flag for enabling the sending of emails to this recipient. */
  public final CfgPropItem emailsEnabledFlagProp =  //add emails enabled property:
      cfgProps.add("emailsEnabledFlag",Boolean.TRUE,
           null,"Enable sending emails to this recipient"
          ).setGroupSelObj("General");
  /** Flag for use long email message instead of short ones. */
  public final CfgPropItem longEmailFormatFlagProp = //add email format flag property:
      cfgProps.add("longEmailFormatFlag",Boolean.TRUE,
           null,"Use \"long\" email message format"
          ).setGroupSelObj("General");
  protected final AlertEmailSenderInterface alertEmailSenderObj;
  /**
   * Counts messages queued, not messages actually delivered. It is not synchronized.
   */
  protected long numberOfAlertsCount = 0;

  /**
   * Creates a 'AlertEmailRecipient' object.
   * @param sourceRecipientObj instance to copy attributes from.
   * @throws RecipientSetupException if an error occurs.
   */
  public AlertEmailRecipient(final AlertEmailRecipient sourceRecipientObj)
          throws RecipientSetupException {
    // The copy shares the source's sender but gets its own queue and a newly started processing
    // thread.
    super(sourceRecipientObj);
    alertEmailSenderObj = sourceRecipientObj.alertEmailSenderObj;
    setupMessageQueue(true);
  }

  /**
   * Creates a 'AlertEmailRecipient' object.
   * @param progInfoObjNoNull the program info object.
   * @throws RecipientSetupException if an error occurs.
   */
  public AlertEmailRecipient(final QWProgramInformationInterface progInfoObjNoNull)
                                              throws RecipientSetupException
  {
    super(progInfoObjNoNull);
    // The email property items are added by field initializers, which run after the superclass
    // constructor. Removing and re-adding moves the global flag to the end of the list after them.
    if(globalAlarmEnabledFlagProp != null)
    {
      if(cfgProps.remove(globalAlarmEnabledFlagProp) != null)
        cfgProps.add(globalAlarmEnabledFlagProp);      //move prop to end of list
    }
    alertEmailSenderObj = getAlertEmailSender(progInfoObjNoNull);
    // The queue thread is not started here. It stays idle until startThread is called on it.
    setupMessageQueue(false);
  }

  /**
   * Creates a 'AlertEmailRecipient' object.
   * @param progInfoObjNoNull the program info object.
   * @param recipientElementObjNoNull the configuration 'Element' object to load
   * from.
   * @throws RecipientSetupException if an error occurs.
   */
  public AlertEmailRecipient(final QWProgramInformationInterface progInfoObjNoNull,
                             final Element recipientElementObjNoNull)
                                              throws RecipientSetupException
  {
    this(progInfoObjNoNull,recipientElementObjNoNull,true);
  }

  /**
   * Creates a 'AlertEmailRecipient' object.
   * @param progInfoObjNoNull the program info object.
   * @param recipientElementObjNoNull the configuration 'Element' object to load
   * from.
   * @param initFlag if true initialization is run; if false it is not.
   * @throws RecipientSetupException if an error occurs.
   */
  protected AlertEmailRecipient(final QWProgramInformationInterface progInfoObjNoNull,
                                final Element recipientElementObjNoNull,
                                final boolean initFlag)
                                              throws RecipientSetupException
  {
    super(progInfoObjNoNull,recipientElementObjNoNull);

    if(globalAlarmEnabledFlagProp != null)
    {
      if(cfgProps.remove(globalAlarmEnabledFlagProp) != null)
        cfgProps.add(globalAlarmEnabledFlagProp);      //move prop to end of list
    }
    alertEmailSenderObj = getAlertEmailSender(progInfoObjNoNull);
    // With initFlag false neither settings nor queue are set up. The caller must call init before
    // messages are pushed.
    if(initFlag)
      init(recipientElementObjNoNull);     //create message queue and start thread
  }


  /**
   * Create an 'AlertEmailMessage' message object.
   * @param eventObj the QWEvent object to use in creating the message.
   * @param messageType the type of alert message.
   * @return A AlertEmailMessage object.
   */
  protected AlertEmailMessage createAlertEmailMessage(final QWEvent eventObj,
                                                    final int messageType)
  {
    // The format flag is read at each call, so a config change applies to the next message. May
    // return null.
    return AlertEmailMessage.createAlertEmailMessage(alertEmailSenderObj, messageType, eventObj,
                                           longEmailFormatFlagProp.booleanValue());
  }

  /**
   * Returns the alert message queue.
   * @return The alert message queue.
   */
  @Override
  public NotifyEventQueue getAlertMessageQueue()
  {
    return alertEmailMessageQueue;
  }

  /**
   * Returns a string representing the email address list.
   * @return A string representing the email address list.
   */
  @Override
  public String getEmailAddressListStr()
  {
    return emailAddressListProp.stringValue();
  }

  /**
   * Returns the recipient description identifier.
   * @return The recipient description identifier.
   */
  @Override
  public String getRecipID()
  {
    String recipIDStr;
    // Uses the trimmed name if non-empty. Otherwise it uses the address list, cut to 40 characters
    // plus "...". A 50-character list gives its first 40 characters, trimmed, then "...". Both
    // empty gives "".
    if((recipIDStr = recipientNameProp.stringValue().trim()).length() > 0)
      return recipIDStr;                     //use recipient name
    if((recipIDStr = emailAddressListProp.stringValue().trim()).length() > 40)
    {        //email addresses list is lengthy; add "..." on end
      return recipIDStr.substring(0,40).trim() + "...";
    }
    return recipIDStr;         //email address list
  }

  /**
   * Initialize this instance of AlertRecipient with information from the
   * supplied Element object.
   * @param recipientElementObjNoNull The Element object to use to init.
   * @throws RecipientSetupException if an error occurs.
   */
  protected final void init(final Element recipientElementObjNoNull) throws RecipientSetupException
  {
    // Settings must load first, because setupMessageQueue names the queue from getRecipID.
    loadFromElement(recipientElementObjNoNull);  //load settings from config
    setupMessageQueue(true);
  }

  /**
   * Checks if the sending of alerts to this recipient is enabled.
   * @return True if the sending of alerts to this recipient is enabled,
   * false if not.
   */
  @Override
  public boolean isSendEnabled()
  {
    return !recipDeletedFlag && emailsEnabledFlagProp.booleanValue();
  }

  /**
   * Push an 'AlertEmailMessage' object onto the message queue.
   * @param emailMsgObj the message.
   */
  protected void pushAlertEmailMsgToQueue(
                             final AlertEmailMessageInterface emailMsgObj)
  {
    logger.trace(getLogPrefixText() + "Pushing msg onto queue:  " +
                     emailMsgObj.toString());
    // The message is only queued here; the queue thread sends it later.
    alertEmailMessageQueue.pushEvent(emailMsgObj);
    ++numberOfAlertsCount;
  }

  /**
   * Generate an e-mail message for the given event.  The e-mail message
   * is added to the message queue for later transmission.
   * @param eventObj the event object.
   * @param messageType alert message type value.
   */
  @Override
  public void sendAlertMessage(final QWEvent eventObj, final int messageType)
  {
    logger.debug(getLogPrefixText() + AlertEmailMessage.getMsgTypeTagStr(messageType) +
        " alert email triggered for event:  " + eventObj.getDisplayString());
    try
    {
      AlertEmailMessageInterface emailMsgObj;
      if((emailMsgObj = createAlertEmailMessage(eventObj, messageType)) != null)
      {     //alert email message generated OK
        // Without an SMTP server address the message is dropped and only a warning is logged. It
        // is still the cached last message.
        if(alertEmailSenderObj.getJavaMailUtilObj().smtpServerAddressProp.stringValue().length() > 0)
          pushAlertEmailMsgToQueue(emailMsgObj);
        else
        {
          logger.warn(getLogPrefixText() +
              "Unable to generate alert email; SMTP server address not setup");
        }
      }
      else
      {
        logger.warn(getLogPrefixText() +
            "Unable to generate alert email; network data-source code not supported; event:  " +
            eventObj.getDisplayString());
      }
    }
    catch(Exception ex)
    {
      // Any failure building or queuing the message is logged here and not passed to the caller.
      logger.warn(getLogPrefixText() + "Error generating alert email:  " + ex);
      logger.warn(UtilFns.getStackTraceString(ex));
    }
  }

  /**
   * Enable or disable the sending of alerts to this recipient.
   * @param val true to enable sending; false to disable sending.
   */
  @Override
  public void setSendEnabled(final boolean val)
  {
    emailsEnabledFlagProp.setValue(val);
  }

  protected final void setupMessageQueue(boolean startThreadFlag)
  {
    // The queue name is fixed from the recipient ID at creation. Later renames do not change it.
    alertEmailMessageQueue = new NotifyEventQueue(getRecipID() + "AlertEmailMessageQueue") {
      @Override
      public void run()
      {
        try
        {
          AlertEmailRecipient.logger.trace(AlertEmailRecipient.this.getLogPrefixText() +
              "Starting alert email message queue processing loop");
          // Queue items that are not email messages are skipped.
          while(!finishRunning())
          {    //loop while continue thread state
            final Object obj;
            if((obj = waitForEvent()) instanceof AlertEmailMessageInterface)
              AlertEmailRecipient.this.transmitAlertEmailMessage((AlertEmailMessageInterface)obj);
          }
          AlertEmailRecipient.logger.trace(AlertEmailRecipient.this.getLogPrefixText() +
              "Exiting alert email message queue processing loop");
        }
        catch(Exception ex)
        {     //some error
          AlertEmailRecipient.logger.warn(AlertEmailRecipient.this.getLogPrefixText() +
              "Error processing alert-email-message queue item:  " + ex);
          AlertEmailRecipient.logger.warn(UtilFns.getStackTraceString(ex));
        }
      }
    };
    if(startThreadFlag)
      alertEmailMessageQueue.startThread();  //start queue processing thread
  }

  /**
   * Stop the thread used to process the message queue.
   */
  @Override
  public void terminateMsgQueueThread()
  {
    alertEmailMessageQueue.stopThread();
  }

  /**
   * Returns a description string representing this object.
   * @return A description string representing this object.
   */
  @Override
  public String toString()
  {
    final int numRegions;
    int cnt = 0;
    String nameStr;
    if((nameStr = recipientNameProp.stringValue().trim()).length() > 0)
    {
      nameStr = "\"" + nameStr + "\"";
      ++cnt;
    }
    String emailStr;
    if((emailStr = emailAddressListProp.stringValue().trim()).length() > 0)
    {
      emailStr = "<" + emailStr + ">";
      ++cnt;
    }
    return (isSendEnabled() ? "" : "(disabled) ") + nameStr + ((cnt >= 2) ? " " : "") +
            emailStr + " [" + numberOfAlertsCount + " alert" +
            ((numberOfAlertsCount != 1) ? "s" : "") + "]" +
            (((numRegions=getNumRegions()) > 0) ? (" (" + numRegions + " region" +
             ((numRegions != 1) ? "s)" : ")")) : "");
  }

  /**
   * Transmit the given 'AlertEmailMessage' object.
   * @param emailMsgObj the alert email-message object.
   */
  protected void transmitAlertEmailMessage(
                                final AlertEmailMessageInterface emailMsgObj)
  {
    logger.trace(getLogPrefixText() +
                  "Transmitting queued msg:  " + emailMsgObj.toString());
    try
    {
      // A limit of zero or less makes this loop retry until a send succeeds. Otherwise it makes
      // limit + 1 attempts: with 2, three attempts, then it logs a count of 3. There is no delay
      // between attempts.
      final int maxSendMessageRetries = alertEmailSenderObj.
                                                     getMaxSendMessageRetries();
      int retryCount = 0;
      do
      {     //loop until success or too many failures
        if(alertEmailSenderObj.sendEmailMessage(this, emailMsgObj))
        {   //send successful; display message
          logger.trace(getLogPrefixText() +
              "Successfully transmitted msg:  " + emailMsgObj.toString());
          return;
        }
      }
      while(++retryCount <= maxSendMessageRetries || maxSendMessageRetries <= 0);
      logger.warn(getLogPrefixText() +
                                "Too many failures (" + retryCount + "), unable to send message");
        // The full message goes to debug level only. The warning above names just the failure
        // count.
        logger.debug("  msg:  " + emailMsgObj);
    }
    catch(Exception ex)
    {    //some other error; display message
      logger.warn(getLogPrefixText() +
                                                               "Exception error transmitting msg:  " + ex);
        logger.debug("  msg:  " + emailMsgObj);
      logger.warn(UtilFns.getStackTraceString(ex));
    }
  }
}
