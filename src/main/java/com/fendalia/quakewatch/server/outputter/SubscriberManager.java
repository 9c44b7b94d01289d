package com.fendalia.quakewatch.server.outputter;

import com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlk;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWPushSubServicesHelper;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWPushSubServicesHolder;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWSubscriptionPOA;
import com.fendalia.quakewatch.server.QWServerMsgRecord;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.LogFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class SubscriberManager is the 'QWSubscription' object of the server's
 * message-push outputter:  it creates a 'CorbaOutSubscriber' for each
 * subscriber that connects, keeps the cache of server messages and hands
 * each new server message to every subscriber.  The object must be
 * activated on a POA (the subscribers are activated on the same POA).
 */
public class SubscriberManager extends QWSubscriptionPOA
{
  protected final LogFile logObj;
  protected final CfgProperties cfgPropsObj = new CfgProperties();
  /** Directory for the subscribers' message-tracking files. */
  protected final CfgPropItem trackingFileDirProp =
                                      cfgPropsObj.add("trackingFileDir","");
  /** Maximum age of messages sent to subscribers (ms, 0 = no limit). */
  protected final CfgPropItem maxMessageAgeMSProp =
                                cfgPropsObj.add("maxMessageAgeMS",Long.valueOf(0));
  /** Maximum number of queued messages per subscriber (0 = no limit). */
  protected final CfgPropItem maxMsgQueueCountProp =
                              cfgPropsObj.add("maxMsgQueueCount",Integer.valueOf(0));
  /** Time to keep retrying deliveries before disconnecting (ms). */
  protected final CfgPropItem maximumRetryMillisProp =
                       cfgPropsObj.add("maximumRetryMillis",Long.valueOf(300000));
  /** Delay before retrying a failed delivery (ms). */
  protected final CfgPropItem retryAfterFailDelayMSProp =
                      cfgPropsObj.add("retryAfterFailDelayMS",Long.valueOf(10000));
  protected final CfgPropItem unpackQWMessageProp =
                              cfgPropsObj.add("unpackQWMessage",Boolean.FALSE);
  protected final CfgPropItem unpackDataMessageProp =
                            cfgPropsObj.add("unpackDataMessage",Boolean.FALSE);
  protected final CfgPropItem unpackEQMessageProp =
                              cfgPropsObj.add("unpackEQMessage",Boolean.FALSE);
  /** true to send all messages to a subscriber with no domain/channel list. */
  protected final CfgPropItem subscribeAllDefaultProp =
                            cfgPropsObj.add("subscribeAllDefault",Boolean.TRUE);
  /** Subscribers by name. */
  protected final HashMap<String,CorbaOutSubscriber> subscribersMap =
                                      new HashMap<String,CorbaOutSubscriber>();
  /** Cache of server messages, oldest first. */
  protected final List<QWServerMsgRecord> serverMsgsList =
                                          new ArrayList<QWServerMsgRecord>();

  /**
   * Creates the manager.
   * @param logObj the log file object to use.
   */
  public SubscriberManager(LogFile logObj)
  {
    this.logObj = logObj;
  }

  /**
   * Processes the settings in the string.
   * @param settingsStr the settings string.
   * @throws IllegalArgumentException if a setting could not be processed.
   */
  public void processSettings(String settingsStr)
  {
    if(!cfgPropsObj.load(settingsStr))
      throw new IllegalArgumentException(cfgPropsObj.getErrorMessage());
  }

  /**
   * Connects a subscriber with a list of domain/channel pairs.
   * @param subscriberNameStr string identifying subscriber.
   * @param domainChanBlkArr the domain/channel pairs, or null for none.
   * @param subServicesHolder receives the subscriber's services object.
   * @return An empty string if successful, otherwise an error message.
   */
  public String connectPushSubscriberTo(String subscriberNameStr,
                                        DomainChanBlk[] domainChanBlkArr,
                                        QWPushSubServicesHolder subServicesHolder)
  {
    try
    {
      final CorbaOutSubscriber subscriberObj = new CorbaOutSubscriber(
                              subscriberNameStr,domainChanBlkArr,this);
      subServicesHolder.value = QWPushSubServicesHelper.narrow(
                           _default_POA().servant_to_reference(subscriberObj));
      final CorbaOutSubscriber oldObj;
      synchronized(subscribersMap)
      {
        oldObj = subscribersMap.put(subscriberNameStr,subscriberObj);
      }
      if(oldObj != null)       //if subscriber with same name then end it
        oldObj.terminateSubscriber();
      logObj.debug("SubscriberManager:  Connected subscriber '" +
                                                 subscriberNameStr + '\'');
      return "";
    }
    catch(Exception ex)
    {
      logObj.warning("SubscriberManager:  Error connecting subscriber '" +
                                       subscriberNameStr + "':  " + ex);
      return "Error connecting subscriber:  " + ex;
    }
  }

  /**
   * Connects a subscriber with no domain/channel pairs.
   * @param subscriberNameStr string identifying subscriber.
   * @param subServicesHolder receives the subscriber's services object.
   * @return An empty string if successful, otherwise an error message.
   */
  public String connectPushSubscriber(String subscriberNameStr,
                                     QWPushSubServicesHolder subServicesHolder)
  {
    return connectPushSubscriberTo(subscriberNameStr,null,subServicesHolder);
  }

  /**
   * Adds a server message to the cache and to the output queue of every
   * subscriber.
   * @param recObj the message-record object.
   */
  public void addServerMsg(QWServerMsgRecord recObj)
  {
    synchronized(serverMsgsList)
    {
      serverMsgsList.add(recObj);
      final long maxAgeMS = maxMessageAgeMSProp.longValue();
      if(maxAgeMS > 0)
      {  //remove cached messages too old to be sent to subscribers
        final long cutoffTime = System.currentTimeMillis() - maxAgeMS;
        while(serverMsgsList.size() > 1 &&
                       serverMsgsList.get(0).getTimeGenerated() < cutoffTime)
        {
          serverMsgsList.remove(0);
        }
      }
    }
    synchronized(subscribersMap)
    {
      for(CorbaOutSubscriber subscriberObj : subscribersMap.values())
        subscriberObj.addToOutputQueue(recObj);
    }
  }

  /**
   * Returns the cached server messages after the given message.
   * @param timeGenVal the time-generated value of the message.
   * @param msgNumVal the number of the message (0 for all messages
   * generated at the given time).
   * @return A new list of message-record objects, oldest first.
   */
  public List getServerMsgs(long timeGenVal,long msgNumVal)
  {
    final List<QWServerMsgRecord> listObj = new ArrayList<QWServerMsgRecord>();
    synchronized(serverMsgsList)
    {
      for(QWServerMsgRecord recObj : serverMsgsList)
      {
        if(recObj.getTimeGenerated() > timeGenVal ||
                                      (recObj.getTimeGenerated() == timeGenVal &&
                                                recObj.msgNumber > msgNumVal))
        {
          listObj.add(recObj);
        }
      }
    }
    return listObj;
  }

  /**
   * Returns the last cached server message.
   * @return The last message-record object, or null if none.
   */
  public QWServerMsgRecord getLastServerMsgObj()
  {
    synchronized(serverMsgsList)
    {
      return serverMsgsList.isEmpty() ? null :
                                serverMsgsList.get(serverMsgsList.size()-1);
    }
  }

  /**
   * Removes a subscriber from the list.
   * @param subscriberNameStr the name of the subscriber.
   */
  public void removeSubscriber(String subscriberNameStr)
  {
    synchronized(subscribersMap)
    {
      subscribersMap.remove(subscriberNameStr);
    }
  }

  /**
   * Builds the name of the message-tracking file for a subscriber.
   * @param subscriberNameStr the name of the subscriber.
   * @return The tracking-file name.
   */
  public String buildTrackingFileName(String subscriberNameStr)
  {
    return new File(trackingFileDirProp.stringValue(),
             subscriberNameStr.replaceAll("[^A-Za-z0-9._-]","_") + ".trk").getPath();
  }

  public LogFile getLogFileObj()
  {
    return logObj;
  }

  public long getMaxMessageAgeMS()
  {
    return maxMessageAgeMSProp.longValue();
  }

  public int getMaxMsgQueueCount()
  {
    return maxMsgQueueCountProp.intValue();
  }

  public long getMaximumRetryMillis()
  {
    return maximumRetryMillisProp.longValue();
  }

  public long getRetryAfterFailDelayMS()
  {
    return retryAfterFailDelayMSProp.longValue();
  }

  public boolean getUnpackQWMessageFlag()
  {
    return unpackQWMessageProp.booleanValue();
  }

  public boolean getUnpackDataMessageFlag()
  {
    return unpackDataMessageProp.booleanValue();
  }

  public boolean getUnpackEQMessageFlag()
  {
    return unpackEQMessageProp.booleanValue();
  }

  public boolean getSubscribeAllDefaultFlag()
  {
    return subscribeAllDefaultProp.booleanValue();
  }
}
