package com.fendalia.quakewatch.server.outputter;

import com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlk;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWPushSubServicesPOA;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWRecMsgCallBack;
import com.fendalia.quakewatch.server.QWServerMsgRecord;
import com.fendalia.util.FileUtils;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.LogFile;
import com.fendalia.util.TwoObjectMatcher;
import com.fendalia.util.queue.NotifyEventQueue;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.omg.CORBA.OBJECT_NOT_EXIST;

/**
 * Class CorbaOutSubscriber handles the subscriber invocation methods
 * and a thread for delivering messages to a subscriber.
 */
public class CorbaOutSubscriber extends QWPushSubServicesPOA
{
  /** Name for subscriber. */
  protected final String subscriberNameStr;
  /** Subscriber manager object for this object. */
  protected final SubscriberManager subscriberManagerObj;
  /** Identifier filename for this subscriber. */
  protected final String trackingFileNameStr;
  /** LogFile object. */
  protected final LogFile logObj;
  /** Maximum age (in msec) of messages that can be sent to this subscriber. */
  protected final long maxMessageAgeMS;
  /** Maximum number of messages to be queued for this subscriber. */
  protected final int maxMsgQueueCount;
  /** Maximum number of millisec to retry message deliveries. */
  protected final long maximumRetryMillis;
  /** Flag set true if QWMessage portion of messages should be sent. */
  protected final boolean unpackQWMessageFlag;
  /** Flag set true if DataMessage portion of messages should be sent. */
  protected final boolean unpackDataMessageFlag;
  /** Flag set true if EQMessage portion of messages should be sent. */
  protected final boolean unpackEQMessageFlag;
  /** Value of subscribeAll-on-connect flag to use. */
  protected final boolean subscribeAllDefaultFlag;
  /** Thread and queue for sending messages to subscribers. */
  protected final MessageOutputQueue messageOutputQueueObj;
  /** Flag set true if subscriber is active. */
  protected boolean subscriberActiveFlag;
  /** The receive-message call-back object for the subscriber. */
  protected QWRecMsgCallBack messageCallBackObj = null;
  /** Message call-back enabled flag. */
  protected boolean msgCallBackEnabledFlag = false;
  /** Synchronization object for 'messageCallBackObj'. */
  protected final Object msgCallBackSyncObj = new Object();
  /** The collection of domain-name/channel-name entries for the
    * subscriber. */
  protected final TwoObjectMatcher domainChanMatcherObj =
                                                    new TwoObjectMatcher();
  /** String for '*' value. */
  protected static final String ASTERISK_STR = "*";
  /** Processing result; error. */
  protected static final int PROCRES_COMM_ERR = 0;
  /** Processing result; success. */
  protected static final int PROCRES_SUCCESS = 1;
  /** Processing result; call-back disabled. */
  protected static final int PROCRES_CB_DISABLED = 2;
  /** Processing result; message didn't match domain/channel list. */
  protected static final int PROCRES_NOT_DOMCH = 3;
  /** Processing result; message too old, dropped. */
  protected static final int PROCRES_MSG_TOOOLD = 4;
  /** Processing result; processing error. */
  protected static final int PROCRES_PROC_ERROR = 5;
  /** Subscriber terminated indicator string. */
  protected static final String SUB_TERM_STR = "Subscriber terminated";

  /**
   * Constructor.
   * @param subscriberNameStr the name for this subscriber.
   * @param domainChanBlkArr the domain/channel entries for the
   * subscriber or null for none.
   * @param subscriberManagerObj the subscriber-manager object.
   */
  public CorbaOutSubscriber(String subscriberNameStr,
               DomainChanBlk[] domainChanBlkArr,
               SubscriberManager subscriberManagerObj)
  {
    this.subscriberNameStr = subscriberNameStr;
    this.subscriberManagerObj = subscriberManagerObj;
    // This must be set before setDomainChanBlkArr(), because subscribe() throws OBJECT_NOT_EXIST
    // while the flag is false.
    subscriberActiveFlag = true;     //set flag for subscriber active
    logObj = subscriberManagerObj.getLogFileObj();
    maxMessageAgeMS = subscriberManagerObj.getMaxMessageAgeMS();
    maxMsgQueueCount = subscriberManagerObj.getMaxMsgQueueCount();
    maximumRetryMillis = subscriberManagerObj.getMaximumRetryMillis();
    unpackQWMessageFlag = subscriberManagerObj.getUnpackQWMessageFlag();
    unpackDataMessageFlag = subscriberManagerObj.getUnpackDataMessageFlag();
    unpackEQMessageFlag = subscriberManagerObj.getUnpackEQMessageFlag();
    subscribeAllDefaultFlag =
                         subscriberManagerObj.getSubscribeAllDefaultFlag();
    trackingFileNameStr =
                   subscriberManagerObj.buildTrackingFileName(subscriberNameStr);
    // The domain/channel list is filled before the thread starts, so the queue thread never
    // matches messages against a half-built list.
    setDomainChanBlkArr(domainChanBlkArr);
    messageOutputQueueObj = new MessageOutputQueue();
    messageOutputQueueObj.startThread();    //start message queue/output thread
  }

  /**
   * Sets the domain/channel entries for the subscriber to track.
   * @param domainChanBlkArr the domain/channel entries for the
   * subscriber or null for none.
   */
  public final void setDomainChanBlkArr(DomainChanBlk[] domainChanBlkArr)
  {
    // Each entry passes through subscribe(), so null and "*" names are normalized there. Passing
    // null leaves an empty list.
    domainChanMatcherObj.clear();   //clear any existing entries
    if (domainChanBlkArr != null)                   //if array given then
    {
      for(int idx = 0;idx < domainChanBlkArr.length;++idx)   //for each entry
      {
        subscribe(domainChanBlkArr[idx].domainStr,
                       domainChanBlkArr[idx].channelStr);  //add to list
      }
    }
  }

  /**
   * Adds the given message-record object to the message output queue.
   * @param qwSvrMsgRecObj the message-record object to be added.
   */
  public void addToOutputQueue(QWServerMsgRecord qwSvrMsgRecObj)
  {
    messageOutputQueueObj.pushEvent(qwSvrMsgRecObj);
  }

  /**
   * Terminates/deactivates this subscriber (should also stop thread,
   * release objects, etc).
   */
  public void terminateSubscriber()
  {
    logObj.debug3("CorbaOutSubscriber:  Terminating processing thread for " +
                                              "subscriber '" +
                                              subscriberNameStr + '\'');
    // This is cleared first, so service calls made during teardown throw OBJECT_NOT_EXIST.
    subscriberActiveFlag = false;
    messageOutputQueueObj.stopThread();     //stop message output thread
    messageOutputQueueObj.clearEvents();    //clear all queued entries
    QWRecMsgCallBack callBackObj;
    // The call-back reference is taken and cleared under the lock, then released outside it. The
    // queue thread then sees call-backs disabled, not a released object.
    synchronized(msgCallBackSyncObj)
    {  //synchronize access to 'messageCallBackObj'
      callBackObj = messageCallBackObj;     //get message call-back object
      messageCallBackObj = null;            //clear object reference
      msgCallBackEnabledFlag = false;       //disable usage
    }
    if(callBackObj != null)
    {  //call-back object reference found
      try                                   //release message call-back object
      {
        callBackObj._release();
        logObj.debug2("CorbaOutSubscriber:  Released CORBA " +
                      "message-call-back object for subscriber '" +
                                              subscriberNameStr + '\'');
      }
      catch(Exception ex)
      {
        logObj.debug("CorbaOutSubscriber:  Error releasing CORBA " +
                     "message-call-back object for subscriber '" +
                                        subscriberNameStr + "':  " + ex);
      }
    }
    try
    {  //deactivate this object (release resources and permit finalization)
      // Failures here are only logged, so teardown never throws to the caller.
      _default_POA().deactivate_object(_object_id());
      logObj.debug2("CorbaOutSubscriber:  Deactivated CORBA object " +
                                    "for subscriber '" +
                                              subscriberNameStr + '\'');
    }
    catch(Exception ex)
    {
      logObj.debug("CorbaOutSubscriber:  Error deactivating CORBA " +
                   "object for subscriber '" +
                                        subscriberNameStr + "':  " + ex);
    }
  }

  /**
   * Loads the message output queue with previous messages, if available.
   * This method should only be called from the queue-output thread.
   */
  protected void preloadQueueFromServerCache()
  {
    try
    {
      logObj.debug2("CorbaOutSubscriber:  Performing preload of message " +
                    "queue for subscriber '" +
                                    subscriberNameStr + "', trkFName=\"" +
                                    trackingFileNameStr + "\"");
      long trkTimeGen,trkMsgNum;
      try
      {  //open tracking file for reading
        final BufferedReader rdrObj =
                     new BufferedReader(new FileReader(trackingFileNameStr));
        // An empty file makes readLine() return null. The resulting exception is caught only by
        // the outer handler, which ends the preload with a warning.
        final String trkDataStr = rdrObj.readLine();  //get line of data
        rdrObj.close();                         //close reader and file
        int pos;
        // The expected format is "msgNum timeGen", for example "57 90000". The space must come
        // after at least one character. substring(pos) still includes the space, which trim()
        // removes.
        if((pos=trkDataStr.indexOf(' ')) > 0)
        {  //space char was found; parse values
          trkMsgNum = Long.parseLong(trkDataStr.substring(0,pos).trim());
          trkTimeGen = Long.parseLong(trkDataStr.substring(pos).trim());
          logObj.debug2("CorbaOutSubscriber:  Loaded values from " +
                        "message-tracking file \"" +
                                        trackingFileNameStr +
                                        "\" for subscriber '" +
                                        subscriberNameStr + "':  msgNum=" +
                                        trkMsgNum + ", timeGen=" + trkTimeGen);
        }
        else
        {  //unable to parse data
          logObj.warning("CorbaOutSubscriber:  Invalid data in " +
                             "message-tracking file \"" +
                                            trackingFileNameStr +
                                            "\" for subscriber '" +
                                            subscriberNameStr + '\'');
          trkTimeGen = trkMsgNum = 0;  //use default values
        }
      }
      catch(FileNotFoundException ex)
      {
        trkTimeGen = trkMsgNum = 0;       //use default values
        logObj.debug2("CorbaOutSubscriber:  No message-tracking " +
                      "file \"" + trackingFileNameStr +
                                        "\" found for subscriber '" +
                                        subscriberNameStr + '\'');
      }
      catch(IOException ex)
      {
        logObj.warning("CorbaOutSubscriber:  Error reading " +
                           "message-tracking file \"" +
                                          trackingFileNameStr +
                                          "\" for subscriber '" +
                                          subscriberNameStr + "':  " + ex);
        trkTimeGen = trkMsgNum = 0;       //use default values
      }
      catch(NumberFormatException ex)
      {
        logObj.warning("CorbaOutSubscriber:  Error parsing values " +
                           "in message-tracking file \"" +
                                          trackingFileNameStr +
                                          "\" for subscriber '" +
                                          subscriberNameStr + "':  " + ex);
        trkTimeGen = trkMsgNum = 0;       //use default values
      }
      long messageCount = 0;               //initialize message count value
      // A time of zero, from a missing, unreadable or unparsable file, means nothing is preloaded.
      if(trkTimeGen > 0)
      {  //valid time value obtained
        final long minTimeVal = System.currentTimeMillis() - //get too-old time
                                                    maxMessageAgeMS;
        // Example: with maxMessageAgeMS 60000 and a current time of 1000000, minTimeVal is 940000.
        // A tracked time of 900000 is moved up to 940000, and the message number is zeroed because
        // it no longer pairs with the moved time.
        if(maxMessageAgeMS > 0 && trkTimeGen < minTimeVal)
        {  //max-age value was specified and time value is too old
          logObj.debug2("CorbaOutSubscriber:  Loaded message-time value (" +
                        trkTimeGen + ") from message-tracking file for " +
                                    "subscriber '" +
                                    subscriberNameStr + "' too old; " +
                                    "moved up to " + minTimeVal);
          trkTimeGen = minTimeVal;       //set to max age allowed
          trkMsgNum = 0;                 //force use of all messages
        }
          //get list of last messages from server cache:
        List msgsListObj = subscriberManagerObj.getServerMsgs(
                                                       trkTimeGen,trkMsgNum);
        if(maxMsgQueueCount > 0)
        {  //max-message limit value was specified
          final int msgsListSize = msgsListObj.size();
          final int dropCount;
          // Example: 120 cached messages with a limit of 100 give a dropCount of 20.
          // subList(20,120) keeps the last 100 entries of the list.
          if((dropCount=msgsListSize-maxMsgQueueCount) > 0)
          {  //too many messages; drop some of the older ones
            msgsListObj = msgsListObj.subList(dropCount,msgsListSize);
            logObj.debug("CorbaOutSubscriber:  Too many messages (" +
                       msgsListSize + ") for queue during preload " +
                                            "(limit=" +
                                            maxMsgQueueCount + ", " +
                                            "dropCount=" + dropCount +
                                            ") for subscriber '" +
                                            subscriberNameStr + '\'');
          }
        }
          //iterate list of messages and add to output queue:
        final Iterator iterObj = msgsListObj.iterator();
        while(iterObj.hasNext())
        {     //for each message in list
          final Object obj;
          // Entries that are not message records are skipped and are not counted.
          if((obj=iterObj.next()) instanceof QWServerMsgRecord)
          {  //message-record object is valid
            addToOutputQueue((QWServerMsgRecord)obj);    //save to queue
            ++messageCount;                 //increment message count
          }
        }
      }
      // When nothing was preloaded, the newest cached message is written to the tracking file, so
      // the next preload starts from the current position. The write is skipped when the file
      // already holds the same pair, or when the record has no positive number or time.
      if(messageCount <= 0)
      {  //no messages preloaded into queue
        //get last message-record object:
        final QWServerMsgRecord recObj;
        final long recTimeGenVal;
        if((recObj=subscriberManagerObj.getLastServerMsgObj()) != null &&
                   recObj.msgNumber > 0 &&
                   (recTimeGenVal=recObj.getTimeGenerated()) > 0 &&
                   (recObj.msgNumber != trkMsgNum ||
                                           recTimeGenVal != trkTimeGen))
        {  //last message-record object is valid and differs from tracking file
          logObj.debug2("CorbaOutSubscriber:  No messages preloaded; writing " +
                                            "values to " +
                        "message-tracking file \"" +
                                        trackingFileNameStr +
                                        "\" for subscriber '" +
                                        subscriberNameStr + "':  msgNum=" +
                                        recObj.msgNumber + ", timeGen=" +
                                        recTimeGenVal);
          try              //write message number and time value to file
          {
            FileUtils.writeStringToFile(trackingFileNameStr,recObj.msgNumber +
                                                      " " + recTimeGenVal);
          }
          catch(Exception ex)
          {
            logObj.warning("CorbaOutSubscriber:  Error writing " +
                               "message-tracking file \"" +
                                              trackingFileNameStr +
                                              "\" for subscriber '" +
                                              subscriberNameStr + "':  " + ex);
          }
        }
        else
        {  //no last message-record object is available
          logObj.debug2("CorbaOutSubscriber:  No messages preloaded " +
                        "into queue for subscriber '" +
                                        subscriberNameStr + '\'');
        }
      }
      else
      {  //one or more messages preloaded into queue
        logObj.debug2("CorbaOutSubscriber:  Preloaded messages into " +
                      "queue for subscriber '" +
                                    subscriberNameStr + "', count = " +
                                    messageCount);
      }
    }
    catch(Exception ex)
    {
      logObj.warning("CorbaOutSubscriber:  Error preloading message " +
                         "queue for subscriber '" +
                                        subscriberNameStr + "':  " + ex);
    }
  }

  /**
   * Processes the given message-record object from the message output queue.
   * This method should only be called from the queue-output thread.
   * @param qwSvrMsgRecObj the message-record object.
   * @return The processing result status.
   */
  protected int processMsgFromQueue(QWServerMsgRecord qwSvrMsgRecObj)
  {
    final int retVal;
    try
    {
      // Both values are copied under the lock as a pair. The enabled flag is only set true while a
      // call-back object is present, so when the copied flag is true the copied object is
      // non-null.
      boolean enabledFlag;         //get copies of 'msgCallBackEnabledFlag' and
      QWRecMsgCallBack callBackObj;      //'messageCallBackObj' objects
      synchronized(msgCallBackSyncObj)
      {  //synchronize access to 'messageCallBackObj'
        enabledFlag = msgCallBackEnabledFlag;
        callBackObj = messageCallBackObj;
      }
      if(enabledFlag)
      {  //message call-back is enabled
        // The age check runs only when a positive max age is configured. A message older than that
        // is dropped, not delivered.
        if(maxMessageAgeMS > 0 && System.currentTimeMillis() -
                                     qwSvrMsgRecObj.getTimeGenerated() > maxMessageAgeMS)
        {  //max-age value is active and message is too old
          logObj.debug2("CorbaOutSubscriber:  Not delivering message (" +
                        qwSvrMsgRecObj.msgNumber +
                        ") to subscriber '" + subscriberNameStr +
                        "' because message age (" +
                        qwSvrMsgRecObj.getTimeGenerated() +
                        ") is too old");
          retVal = PROCRES_MSG_TOOOLD;
        }
        else if(checkMsgDomainChanValues(qwSvrMsgRecObj))
        {  //message matches domain/channel list
          String msgDataStr;
          // Each deeper unpack level applies only when the outer flag is also set. Without
          // DataMessage unpacking, the whole DataMessage element is sent. With DataMessage but not
          // EQMessage unpacking, the DataMessage child content is sent. With all three flags, the
          // Event element is sent if present, otherwise the EQMessage child content.
          if(unpackQWMessageFlag)
          {           //unpack sub-elements if flag set
            final Element qwMsgElemObj,dataMsgElemObj;
            dataMsgElemObj = (qwMsgElemObj=qwSvrMsgRecObj.getQWMsgElementObj()) !=
                                    null?qwMsgElemObj.getChild("DataMessage"):null;
            if(unpackDataMessageFlag && dataMsgElemObj != null)
            {  //unpack DataMessage element
              final Element eqElemObj;
              // EQMessage is found in any namespace, but Event is looked up only in EQMessage's
              // own namespace.
              if(unpackEQMessageFlag && (eqElemObj=IstiXmlUtils.
                                getAnyNSChild(dataMsgElemObj,"EQMessage"))
                                                        != null)
              {  //unpack EQMessage element
                final Element eventElemObj;
                msgDataStr = (eventElemObj=eqElemObj.getChild(
                    "Event",eqElemObj.getNamespace()))
                    != null?IstiXmlUtils.elementToString(eventElemObj):
                    IstiXmlUtils.getChildDataStr(eqElemObj);
              }
              else      //don't unpack EQMessage
                msgDataStr = IstiXmlUtils.getChildDataStr(dataMsgElemObj);
            }
            else                    //don't unpack DataMessage
              msgDataStr = IstiXmlUtils.elementToString(dataMsgElemObj);
          }
          else                     //don't unpack QWMessage
            msgDataStr = qwSvrMsgRecObj.toArchivedForm();
                   //convert escaped codes back into control characters:
          msgDataStr = IstiXmlUtils.ctrlCharsFromEscapedCodes(msgDataStr);
          logObj.debug4("CorbaOutSubscriber:  Delivering message (" +
                        qwSvrMsgRecObj.msgNumber +
                        ") to subscriber '" + subscriberNameStr + "':  " +
                        msgDataStr);
          try
          {  //send message via call-back object
            // A false reply disables call-backs for later messages, but this message still counts
            // as success and is written to the tracking file.
            if(!callBackObj.receiveMessage(msgDataStr))
            {  //false value received from call; set flag for call-back disabled
              synchronized(msgCallBackSyncObj)  //synchronize access to flag
                {msgCallBackEnabledFlag = false;}     //set flag for disabled
            }
            retVal = PROCRES_SUCCESS;    //default is success
          }
          catch(Exception ex)
          {
            logObj.warning("CorbaOutSubscriber:  Error delivering message (" +
                           qwSvrMsgRecObj.msgNumber + ") to subscriber '" +
                                          subscriberNameStr + "':  " + ex);
            // Returning here skips the tracking-file write below, and the run loop treats this
            // result as a retry case rather than a drop.
            return PROCRES_COMM_ERR;    //exit method with error return value
          }
        }
        else                               //domain/channel mismatch
          retVal = PROCRES_NOT_DOMCH;
        // The tracking file is updated after success, a domain/channel mismatch or a too-old drop,
        // so it records the last message handled whether or not it was delivered. A comm error
        // returns before this point, so the failed message is not recorded and a later preload
        // will find it again.
        try          //write message number and time value to tracking file
        {
          FileUtils.writeStringToFile(trackingFileNameStr,qwSvrMsgRecObj.msgNumber +
                                        " " + qwSvrMsgRecObj.getTimeGenerated());
        }
        catch(Exception ex)
        {
          logObj.warning("CorbaOutSubscriber:  Error updating " +
                             "message-tracking file \"" + trackingFileNameStr +
                                              "\" for subscriber '" +
                                              subscriberNameStr + "':  " + ex);
        }
      }
      else
      {  //message call-back is disabled
        logObj.debug3("CorbaOutSubscriber:  Not delivering message (" +
                      qwSvrMsgRecObj.msgNumber + ") to subscriber '" +
                                        subscriberNameStr + "' because " +
                      "call-back is disabled");
        retVal = PROCRES_CB_DISABLED;       //disabled return code
      }
    }
    catch(Exception ex)
    {
      logObj.warning("CorbaOutSubscriber:  Error processing message " +
                         "from queue for subscriber '" +
                                        subscriberNameStr + "':  " + ex);
      // The run loop drops messages with this result rather than retrying them.
      return PROCRES_PROC_ERROR;     //had processing error exit
    }
    return retVal;
  }

  /**
   * Checks the given message-record object to see if its domain/channel values
   * match the list of domain/channel values being tracked by this subscriber.
   * @param qwSvrMsgRecObj the message-record object to check.
   * @return true if the given message-record object domain/channel values
   * match this subscriber; false if not.
   */
  protected boolean checkMsgDomainChanValues(QWServerMsgRecord qwSvrMsgRecObj)
  {
    // With an empty list, the subscribe-all default decides whether anything matches.
    if(domainChanMatcherObj.isEmpty())           //if no entries then
      return subscribeAllDefaultFlag;       //subscribe-all flag is OK
    // Wildcards are stored as empty strings, so the pair "","" is the "*","*" entry.
    if(domainChanMatcherObj.contains("",""))      //if "*","*" found then
      return true;    //this will be done in many cases so return quickly
    String msgDomainStr,msgChanStr;
    // Null event fields are treated as empty, which only the "*","*" entry matches.
    if((msgDomainStr=qwSvrMsgRecObj.msgEvtDomainStr) == null)  //if null then
      msgDomainStr = "";
    if((msgChanStr=qwSvrMsgRecObj.msgEvtTypeStr) == null)      //if null then
      msgChanStr = "";
    // Both names present: an exact pair, a domain with any channel, or any domain with the channel
    // all match. With only one name present, only the entry with that name and an empty other side
    // matches.
    if(msgDomainStr.length() > 0)         //if domain-name not empty then
    {
      if(msgChanStr.length() > 0)
      {     //channel-name is not empty; check for match
        if(domainChanMatcherObj.contains(msgDomainStr,msgChanStr) ||
                domainChanMatcherObj.contains(msgDomainStr,"") ||
                domainChanMatcherObj.contains("",msgChanStr))
          return true;      //if domain/channel match then return 'true'
      }
      else if(domainChanMatcherObj.contains(msgDomainStr,msgChanStr))
        return true;
    }
    else if(msgChanStr.length() > 0)      //if chan-name not empty then
    {        //if domain/channel match then return 'true'
      if(domainChanMatcherObj.contains(msgDomainStr,msgChanStr))
        return true;
    }
    logObj.debug2("CorbaOutSubscriber:  Not delivering message (" +
                      qwSvrMsgRecObj.msgNumber + ") to subscriber '" +
                      subscriberNameStr + "' because no match on " +
                      "domain/channel values (\"" + msgDomainStr + "\" / \"" +
                      msgChanStr + "\")");
    return false;          //no match; return 'false'
  }

  /**
   * Method used to verify CORBA connectivity.
   * (Satisfies method required by 'QWPushSubServices' interface;
   * this is a normal blocking method.)
   */
  public void checkConnection()
  {
    if(!subscriberActiveFlag)                //if not active subscriber then
      throw new OBJECT_NOT_EXIST(SUB_TERM_STR);  //throw exception if terminated
    // A connection check also wakes the queue thread whenever messages are waiting.
    if(!messageOutputQueueObj.isEmpty())     //if message queue not empty then
      messageOutputQueueObj.notifyThread();  //notify queue-processing thread
  }

  //service methods:

  /**
   * Deregister from service.
   * (Satisfies method required by 'QWPushSubServices' interface;
   * this is a normal blocking method.)
   *
   * @return "ok": on success; or an error message on failure.
   */
  public String disconnectSubscriber()
  {
    try
    {
      logObj.debug3("CorbaOutSubscriber:  'disconnectSubscriber()' " +
                               "method invoked for subscriber '" +
                                              subscriberNameStr + '\'');
      // The subscriber is removed from the manager before teardown.
      subscriberManagerObj.removeSubscriber(
                                        subscriberNameStr);    //remove from list
      terminateSubscriber();                   //do basic deactivation/release
      return "ok";                             //OK; return ack string
    }
    catch(Exception ex)
    {
      final String msgStr = "Error disconnecting subscriber:  " + ex;
      logObj.warning("CorbaOutSubscriber:  " + msgStr);
      return msgStr;                           //error; return description
    }
  }

  /**
   * Sets up a connection to receive messages.
   * @param messageCallBackObj the call-back object that will be used to send
   * messages to the subscriber, or null to clear the object.
   * @param initialEnableFlag true to enable call-backs; false to disable.
   * (Satisfies method required by 'QWPushSubServices' interface;
   * this is a normal blocking method.)
   */
  public void connectRecMsgCallBack(QWRecMsgCallBack messageCallBackObj,
                                               boolean initialEnableFlag)
  {
    if(!subscriberActiveFlag)          //if not active subscriber then
      throw new OBJECT_NOT_EXIST(SUB_TERM_STR);   //throw exception if terminated
    synchronized(msgCallBackSyncObj)
    {     //synchronize access to 'messageCallBackObj'
      this.messageCallBackObj = messageCallBackObj;    //set call-back object
      // A null call-back always leaves call-backs disabled, whatever flag is passed.
      msgCallBackEnabledFlag =                         //if call-back is null
                    (messageCallBackObj!=null)?initialEnableFlag:false;
    }
    if(initialEnableFlag)               //if enabling then
      messageOutputQueueObj.notifyThread();    //notify queue-processing thread
  }

  /**
   * Enables or disables receiving messages.
   * @param enableFlag true to enable call-backs; false to disable.
   * (Satisfies method required by 'QWPushSubServices' interface;
   * this is a normal blocking method.)
   */
  public void setCallBackEnabled(boolean enableFlag)
  {
    if(!subscriberActiveFlag)               //if not active subscriber then
      throw new OBJECT_NOT_EXIST(SUB_TERM_STR);         //throw exception if terminated
    synchronized(msgCallBackSyncObj)
    {     //synchronize access to 'messageCallBackObj'
      // Enabling has no effect until a call-back object has been connected.
      msgCallBackEnabledFlag =                         //if call-back is null
                    (messageCallBackObj!=null)?enableFlag:false;
    }
    if(enableFlag)                      //if enabling then
      messageOutputQueueObj.notifyThread();    //notify queue-processing thread
  }

  /**
   * Adds a domain name and channel type for event subscriptions and
   * allow the client to register interest in all events on a particular
   * domain. You can register for all event types on all domains using "*"
   * for both the domain and channel name.
   * @param domainStr the domain string.
   * @param chanStr the channel string.
   * (Satisfies method required by 'QWPushSubServices' interface;
   * this is a normal blocking method.)
   */
  public void subscribe(String domainStr,String chanStr)
  {
    if(!subscriberActiveFlag)                    //if not active subscriber then
      throw new OBJECT_NOT_EXIST(SUB_TERM_STR);       //throw exception if terminated
    try
    {
      // Null and "*" are both stored as "", so an explicit empty string also acts as a wildcard.
      if(domainStr == null || domainStr.equals(ASTERISK_STR))  //if '*'
        domainStr = "";                               //then use empty string
      if(chanStr == null || chanStr.equals(ASTERISK_STR))
        chanStr = "";               //add entry to collection
      domainChanMatcherObj.add(domainStr,chanStr);
      logObj.debug2("CorbaOutSubscriber:  Subscriber '" +
                                           subscriberNameStr +
                                           "' registered to domain/channel " +
                                           "\"" + domainStr + "\" / \"" +
                                           chanStr + '\"');
    }
    catch(Exception ex)
    {
      logObj.warning("CorbaOutSubscriber:  Error with subscriber '" +
                                            subscriberNameStr + "' " +
                                            "registering to domain/channel " +
                                            "\"" + domainStr + "\" / \"" +
                                            chanStr + "\":  " + ex);
    }
  }

  /**
   * Removes a domain name and channel type from event subscriptions.
   * @param domainStr the domain string.
   * @param chanStr the channel string.
   * (Satisfies method required by 'QWPushSubServices' interface;
   * this is a normal blocking method.)
   */
  public void unsubscribe(String domainStr,String chanStr)
  {
    if(!subscriberActiveFlag)                    //if not active subscriber then
      throw new OBJECT_NOT_EXIST(SUB_TERM_STR);       //throw exception if terminated
    try
    {
      // The same normalization as subscribe() is applied, so "*" and null remove the same entry.
      if(domainStr == null || domainStr.equals(ASTERISK_STR))  //if '*'
        domainStr = "";                               //then use empty string
      if(chanStr == null || chanStr.equals(ASTERISK_STR))
        chanStr = "";               //remove entry from collection
      domainChanMatcherObj.remove(domainStr,chanStr);
      logObj.debug2("CorbaOutSubscriber:  Subscriber '" +
                                           subscriberNameStr +
                                           "' unregistered from domain/channel " +
                                           "\"" + domainStr + "\" / \"" +
                                           chanStr + '\"');
    }
    catch(Exception ex)
    {
      logObj.warning("CorbaOutSubscriber:  Error with subscriber '" +
                                            subscriberNameStr + "' " +
                                            "unregistering from domain/channel " +
                                            "\"" + domainStr + "\" / \"" +
                                            chanStr + "\":  " + ex);
    }
  }

  /**
   * Class MessageOutputQueue handles the queue-processing thread that polls
   * messages from the event queue for output to the subscriber.
   */
  protected class MessageOutputQueue extends NotifyEventQueue
  {
    /**
     * Constructor.
     */
    public MessageOutputQueue()
    {
      // The thread name carries the subscriber name.
      super("MessageOutputQueue--'" + subscriberNameStr + '\'');
    }

    /**
     * Run method.
     */
    public void run()
    {
      logObj.debug2("CorbaOutSubscriber:  Starting message-queue " +
                    "processing thread for subscriber '" +
                                    subscriberNameStr + '\'');
      // The preload runs on the queue thread before the delivery loop, not on the constructing
      // thread.
      preloadQueueFromServerCache();            //load messages from server cache
      try
      {
        // This waits up to 2 seconds before the loop starts.
        waitForNotify(2000);           //wait for messages in queue (2 sec max)
        long notifyWaitTimeMs = 0;     //initialize notify-wait time to zero
        long firstFailureTimeMs = 0;   //not currently in multiple-failure mode
        boolean lastDeliveryFlag = true;  //last delivery was OK if flag set
        // Starting at -1 keeps the first pass from being treated as following a comm error.
        int procResVal = -1;
        Object obj;
        while(!finishRunning())
        {     //while thread not finished
          // After a comm error the loop waits even if the queue is not empty. This spaces out
          // retries by the retry-after-fail delay instead of redelivering at once. While
          // call-backs are disabled it waits for the notification that enables them.
          if(isEmpty() || procResVal == PROCRES_COMM_ERR || !msgCallBackEnabledFlag)
          {   //queue is empty or had comm-error processing last message
            waitForNotify(notifyWaitTimeMs);    //wait for messages in queue
            if(finishRunning())      //if thread is finished then
              break;                 //exit
          }
          // At most one message is dropped per pass, so the queue shrinks back to the limit over
          // several passes. The pull does not change procResVal, so a preceding comm error still
          // causes a wait on the next pass.
          if(maxMsgQueueCount > 0 && getQueueSize() > maxMsgQueueCount)
          {   //max-message limit value was specified and queue is too large
              //get next message to check and get rid of it:
            obj = pullEvent();
            // After a drop, the next comm error is treated as a first failure and restarts the
            // retry window.
            lastDeliveryFlag = true;    //default to OK status for next time
            logObj.warning("CorbaOutSubscriber:  Too many messages in " +
                               "queue (limit=" + maxMsgQueueCount +
                                            ") for subscriber '" +
                                            subscriberNameStr +
                                            "'; dropping oldest message" +
                        ((obj instanceof QWServerMsgRecord)?" (" +
                          ((QWServerMsgRecord)obj).msgNumber + ')':""));
          }
          else if(msgCallBackEnabledFlag && (obj=pullEvent()) instanceof
                                                    QWServerMsgRecord)
          {     //not too many messages in queue
              //message-call-back is enabled and message obtained
            final QWServerMsgRecord qwSvrMsgRecObj =
                                                       (QWServerMsgRecord)obj;
            logObj.debug5("CorbaOutSubscriber:  Unqueuing message (" +
                          qwSvrMsgRecObj.msgNumber + ") for subscriber '" +
                                            subscriberNameStr + '\'');
            procResVal = processMsgFromQueue(qwSvrMsgRecObj);
            if(procResVal == PROCRES_SUCCESS)
            {     //successful processing result
              notifyWaitTimeMs = 0;         //no wait before checking next msg
              lastDeliveryFlag = true;      //set OK flag so it won't be dropped
            }
            else if(procResVal >= PROCRES_NOT_DOMCH)   //not-matched-domch, msg-too-old or proc-error
            {   //message not sent to subscriber
              notifyWaitTimeMs = 0;         //no wait before checking next msg
            }
            else if(procResVal == PROCRES_COMM_ERR)
            {   //error occurred while attempting to deliver message
              // Only a success or an overflow drop resets lastDeliveryFlag, so the failure window
              // keeps running across skipped messages. For example, with maximumRetryMillis
              // 300000, a failure at 10000 followed by another at 320000 gives 310000 elapsed and
              // disconnects the subscriber.
              if(lastDeliveryFlag)          //last delivery was OK
              {     //first time that delivery fails
                lastDeliveryFlag = false;   //indicate failure for this time
                firstFailureTimeMs =        //save first system-time value
                                       System.currentTimeMillis();
                logObj.debug("CorbaOutSubscriber:  Set lastDeliveryFlag=" +
                                            lastDeliveryFlag +
                                            " and firstFailureTimeMs=" +
                                            firstFailureTimeMs +
                                            " for subscriber '" +
                                            subscriberNameStr + '\'');
              }
              else if(firstFailureTimeMs > 0)
              {  //not first time that delivery fails; check elapsed time
                final long failTimeVal;
                if((failTimeVal=System.currentTimeMillis() -
                                   firstFailureTimeMs) > maximumRetryMillis)
                {  //elapsed time exceeds max retry amount; close subscriber
                  logObj.warning("CorbaOutSubscriber:  " +
                                 "Disconnecting subscriber '" +
                                 subscriberNameStr + "' after delivery " +
                                 "failures for " + (failTimeVal/1000) +
                                 " seconds (limit = " +
                                 (maximumRetryMillis/1000) + " seconds)");
                  // This also stops this thread through terminateSubscriber(), and the break
                  // leaves the loop at once.
                  disconnectSubscriber();          //disconnect subscriber
                  break;                           //exit processing loop
                }
                logObj.debug("CorbaOutSubscriber:  Keeping subscriber '" +
                             subscriberNameStr + "' connected after " +
                             "delivery failures for " +
                             (failTimeVal/1000) + " seconds (limit = " +
                             (maximumRetryMillis/1000) + " seconds)");
              }
              else   //first-fail time not yet setup; fix/warning
              {
                logObj.warning("CorbaOutSubscriber:  Subscriber first-" +
                               "fail time not setup (" + firstFailureTimeMs +
                               ") for subscriber '" +
                               subscriberNameStr + '\'');
                firstFailureTimeMs = System.currentTimeMillis();
                logObj.debug("CorbaOutSubscriber:  Set firstFailureTimeMs=" +
                            firstFailureTimeMs + " for subscriber '" +
                            subscriberNameStr + '\'');
              }
              // The failed message goes back into the queue, so it is the one retried after the
              // retry delay.
              pushEventBackNoNotify(obj);       //save msg object to retry queue
                   //wait before retrying delivery:
              notifyWaitTimeMs = subscriberManagerObj.getRetryAfterFailDelayMS();
            }
            else
            {     //callback-disabled result
              // The message is kept for later delivery. The next pass sees the flag as disabled
              // and does not pull it.
              pushEventBackNoNotify(obj);  //save msg object back to queue
              notifyWaitTimeMs = 0;
            }
          }
          else
          {
            // This branch is reached when call-backs are disabled or the pull gave no message
            // record.
            if(shouldFinishWork())         //if this thread should terminate then
              stopThread();                //stop this thread after queue empty
            notifyWaitTimeMs = 0;          //no wait before checking for next msg
          }
        }
      }
      catch(Exception ex)
      {
        // Any exception here ends the thread, and queued messages are no longer delivered.
        logObj.warning("CorbaOutSubscriber:  Terminating " +
                           "queue-processing for subscriber '" +
                                        subscriberNameStr + "' after " +
                                        "error:  " + ex);
      }
      logObj.debug2("CorbaOutSubscriber:  Exiting message-queue " +
                    "processing thread for subscriber '" +
                                    subscriberNameStr + '\'');
    }
  }
}
