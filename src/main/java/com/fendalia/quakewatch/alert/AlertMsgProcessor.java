package com.fendalia.quakewatch.alert;

import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.ModIterator;
import com.fendalia.util.UtilFns;

import java.util.List;

import org.slf4j.Logger;

/**
 * Class AlertMsgProcessor processes newly-received events and passes
 * them to alert recipients, if enabled.
 */
public class AlertMsgProcessor
{
  /** Logger for this class. */
  private static final Logger logger = LoggerFactory.getLogger(AlertMsgProcessor.class);
  private final List alertRecipientsListObj;

  /**
   * Creates an alert message processor.
   * @param alertRecipientsListObj list of recipients to receive alerts
   */
  public AlertMsgProcessor(List alertRecipientsListObj)
  {
    this.alertRecipientsListObj = alertRecipientsListObj;
  }

  /**
   * Processes a new event, passing it to alert recipients if enabled.
   * @param evtObj event object to be processed
   * @param listedEvtObj for a deleted event, the listed event it removes (it holds the
   * recipients already alerted and the values for the 'cancel' message), else null
   */
  public void newEvent(QWEvent evtObj, QWEvent listedEvtObj)
  {
// Any exception is logged here and never reaches the caller. Recipients after the one that failed
// get nothing for this event.
try  // put inside a big try block, on the chance we encounter a null
{
    // Popping empties the event's recipient list as it goes. Each recipient that was alerted
    // earlier gets exactly one cancel, and the list is gone afterwards. Disabled recipients are
    // still removed, but no cancel is sent to them.
    if(evtObj.isDeleted())
    {    //event marked as deleted
         //get alert recipient list for event (if any) and send 'cancel'
         //message to each; clear event recipient alarm list
      AlertRecipient recipObj;    //pop next recipient from list:
      while(listedEvtObj != null &&
            (recipObj=AlertRecipient.popFirstEventRecAlarmRecip(listedEvtObj)) != null)
      {
        if(recipObj.isSendEnabled())
        {    //alert sending enabled for recipient
          recipObj.sendCancelAlertMessage(listedEvtObj);
        }
      }
      return;
    }
    // An update whose event data did not change sends no messages to anyone.
    if(evtObj.getUpdateFlag() && !evtObj.isModified())
    {    //update-flag is set for event and event-data not updated
      return;
    }

    //if the magnitude object is null then note this in the log
    if (evtObj.getMagnitudeObj() == null)
    {
        logger.trace("AlertMsgProcessor - Received event has no magnitude:  "+evtObj.getEventIDKey()+"  "+evtObj.toString().trim());
    }
    else    //show notation of event being processed in log
    {
      logger.trace("AlertMsgProcessor - Received event:  "+evtObj.getEventIDKey()
                                                             +"  "+evtObj.toString().trim());
    }
    // This is read once, before the loop. If no list exists yet, the first add creates a new list
    // that this reference does not see.
    final List alarmRecipListObj =     //get recipient list for event (if any)
                        AlertRecipient.getEventRecAlarmRecipList(evtObj);
    final List supersededAlarmRecipListObj;
    // A recipient already alerted for the event this one supersedes gets an update instead of a
    // new-event alert.
    final QWEvent superEvtObj = evtObj.getSupersededEventObj();
    if(superEvtObj != null)
    {    //event has superseded event; get superseded event recipient list
      supersededAlarmRecipListObj =
                        AlertRecipient.getEventRecAlarmRecipList(superEvtObj);
    }
    else    //no superseded event
      supersededAlarmRecipListObj = null;
    final ModIterator iterObj = new ModIterator(alertRecipientsListObj);
    AlertRecipient recipObj;
    if(iterObj.hasNext())
    {    //recipient list not empty
      do
      {
        recipObj = (AlertRecipient)iterObj.next();
        // Null entries and disabled recipients are skipped and only logged.
        if(recipObj != null && recipObj.isSendEnabled())
        {    //recipient item exists and is enabled to send messages
               //set flag true if recipient is on list for this event:
          boolean prevAlertFlag = (alarmRecipListObj != null &&
                                alarmRecipListObj.contains(recipObj));
          if(recipObj.checkAlarmEventRec(evtObj))
          {    //event passes audible-visible alarm check for this recipient
            if(!prevAlertFlag)
            {    //alert not already triggered for this event for recipient
              // The recipient is recorded before sending, so a later update or a cancel for this
              // event reaches it.
              recipObj.addToEventRecAlarmRecipList(evtObj);
                   // if superseded event then check if same recipient on
                   // superseded event list:
              prevAlertFlag = (supersededAlarmRecipListObj != null &&
                          supersededAlarmRecipListObj.contains(recipObj));
              if(!prevAlertFlag)
              {    //superseded event alert not yet triggered; is new alert
                recipObj.sendNewAlertMessage(evtObj);    //send new-event alert
              }
              else
              {    //superseded event alert already triggered
                   //send update message
                recipObj.sendUpdateAlertMessage(evtObj);
              }
            }
            else
            {    //alert already triggered for this event for recipient
                 //send update message
              recipObj.sendUpdateAlertMessage(evtObj);
            }
          }
          else
          {    // event does not pass alarm check for this recipient
            // The event no longer meets this recipient's alarm conditions, but the recipient was
            // alerted before. It still gets an update and stays on the event's list.
            if(prevAlertFlag)
            {    //alert previously triggered for this event for recipient
                 //send update message
              recipObj.sendUpdateAlertMessage(evtObj);
            }
            else
            {    //alert not previously triggered for this event for recipient
              logger.trace("AlertMsgProcessor:  Event "+evtObj.getEventIDKey()
                               +" alert not sent, no trigger for recipient:  "+recipObj);
            }
          }
        }
        else
        {       //item is null or alerts not enabled for recipient
          logger.trace("AlertMsgProcessor:  Event alert not sent, recipient not enabled ({}): {}",recipObj,
                             QWUtils.getID(evtObj));
        }
      } while(iterObj.hasNext());
    }
    else
    {    //recipient list empty
      logger.trace("AlertMsgProcessor:  Event alert not sent, recipient list empty: {}",
                         QWUtils.getID(evtObj));
    }
}
catch(Exception ex)
{
  logger.warn("Error processing event object:  "+ex);
  logger.debug("  event: {}",QWUtils.getID(evtObj));
  logger.warn(UtilFns.getStackTraceString(ex));
}
  }
}
