package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.alert.AlertMsgProcessor;
import com.fendalia.quakewatch.client.utils.QWEventList;
import com.fendalia.quakewatch.client.utils.ShakeMapFileManager;
import com.fendalia.quakewatch.client.utils.ShakeMapLayerTask;
import com.fendalia.quakewatch.client.utils.ShakeMapLayerType;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.event.QWEventIdList;
import com.fendalia.quakewatch.event.QWEventQueue;
import com.fendalia.quakewatch.event.QWEventUtils;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.TimeConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * <code>QWEventUpdater</code> is a class for posting events to the selected list, 
 * updating layers on the map, and triggering alarms and alerts.
 */
public class QWEventUpdater extends QWEventUtils implements ActionListener, 
                                          DataChangedListener, Runnable, TimeConstants
{
  private static final Logger logger = LoggerFactory.getLogger(QWEventUpdater.class);
    /**
     * Age checks run at most once every 60000 ms when events changed the list during a pass, and
     * every 30000 ms (half) otherwise.
     */
    private final long checkEventAgeMax=60000L;
    private final long checkEventAgeMin=checkEventAgeMax/2;
    private final QWAlarmManager alarmManager;
    private final AlertMsgProcessor alertMsgProcessor;
    private final QWEventQueue eventQueue;             // new events from thread
    private final QWEventJListManager eventListManagerObj;
    /**
     * Holds every received event, including ones that fail the filter, so that refilterEvents()
     * can bring them back when the filter changes.
     */
    private final QWEventList allEvents = new QWEventList(logger,null); // all events received
    private final QWEarthquakeLayer eqLayerObj;
    private final QWClient clientObj;
    private QWClientGuiEventProcessor guiEventProcessor;
    private volatile boolean stop;
    private long lastCheckEventAgeTime;
    private long noAutoSelAfterManualMs;  // no auto selection if last selection less than x ms ago
                                          // <= 0 no limit
    private long maxAutoSelectNewMS;      // maximum age in milliseconds for event to be auto selected
                                          // <=0 no limit
    private boolean autoSelNewEventsFlag; // true if selection automatically switched to new events
    private boolean checkAlarmsFlag=false;
    
  /**
   * This is a class for posting events to the selected list, updating layers on
   * the map, and triggering alarms and alerts.
   * @param clientObj the client
   */
  public QWEventUpdater(QWClient clientObj)
  {
    this.clientObj = clientObj;
    this.alarmManager = clientObj.getAlarmManager();
    this.alertMsgProcessor = new AlertMsgProcessor( clientObj.getAlertRecipientsList() );
    this.eventQueue = clientObj.getEventQueue();
    this.eventListManagerObj = clientObj.getEventListManagerObj();
    this.eqLayerObj = clientObj.getEarthquakeLayer();
    guiEventProcessor = new QWClientGuiEventProcessor(clientObj);
    // The helper also loads the property's current value at once, so these fields are set before
    // the first run().
    addDataChangedListener(clientObj.cfgObj.autoSelNewEventsFlagProp.addDataChangedListener(this));
    addDataChangedListener(clientObj.cfgObj.noAutoSelAfterManSecsProp.addDataChangedListener(this));
    addDataChangedListener(clientObj.cfgObj.maxAutoSelNewHoursProp.addDataChangedListener(this));
    // Filter changes reach dataChanged() and trigger refilterEvents() through the "Filters" group
    // check.
    clientObj.cfgObj.filterConfig.addDataChangedListener(this); // see dataChanged(Object)
  }

  /**
   * Called when the event update timer expires, processes all available events.
   * @param e the action event
   */
    @Override
  public void actionPerformed(final ActionEvent e)
  {
    run();
  }

  /**
   * Registers this as a listener and applies the current value immediately.
   */
  private final void addDataChangedListener(CfgPropItem cfgPropItem)
  {
    cfgPropItem.addDataChangedListener(this);
    dataChanged(cfgPropItem);
  }

    /**
     * Checks current event list for old events and removes them; events that no
     * longer pass the filter are also removed.  This method is called from run(),
     * at least 30 seconds apart when no events were updated and at least 60 seconds
     * apart otherwise.
     */
  private void checkEventAge(long now)
  {
    // Stamped first, so the throttle in run() counts from the start of this check.
    lastCheckEventAgeTime = now;
    final int maxDays = getMaxAgeDays(clientObj);

    Iterator<QWEvent> eventIt = eventListManagerObj.iterator();
    while (eventIt.hasNext())
    {
      QWEvent eventObj = eventIt.next();
      int ageInDays = getAgeDays(now,eventObj.getTime());
      if (ageInDays >= maxDays)
      {
        logger.debug("removing old event ({}): {}",ageInDays,QWUtils.getID(eventObj));
        // Expired events are dropped from allEvents as well. Filtered events below stay in
        // allEvents so a later filter change can restore them.
        removeEvent(eventObj,eventIt);
        allEvents.remove(eventObj);
      }
      else if (!clientObj.cfgObj.filterConfig.passesFilter(eventObj))
      {
        logger.debug("removing filtered event ({}): {}",ageInDays,QWUtils.getID(eventObj));
        removeEvent(eventObj,eventIt);
      }
    }

    // The map layer keeps its own events and ages them separately.
    if (eqLayerObj != null) eqLayerObj.checkEventAge(now);
  }


    @Override
    public void dataChanged(Object sourceObj) 
    {
      // Only configuration items are handled. Other sources are logged and ignored.
      if ( !(sourceObj instanceof CfgPropItem) )
      {
        if (sourceObj != null)
          logger.error("QWEventUpdater unexpected dataChanged source object (" + sourceObj + ", " + sourceObj.getClass() + ")");
        else
          logger.error("QWEventUpdater unexpected dataChanged without source object");
        return;
      }
      CfgPropItem cfgPropItem = (CfgPropItem)sourceObj;
      if (clientObj.cfgObj.autoSelNewEventsFlagProp.equals(cfgPropItem)) 
      {
        autoSelNewEventsFlag = cfgPropItem.booleanValue();
      }
      else
      if (clientObj.cfgObj.noAutoSelAfterManSecsProp.equals(cfgPropItem)) 
      {
        // Seconds to milliseconds; the cast applies after the multiply, so 30.5 gives 30500 ms.
        noAutoSelAfterManualMs = (long)(cfgPropItem.doubleValue() * 1000L);
      }
      else
      if (clientObj.cfgObj.maxAutoSelNewHoursProp.equals(cfgPropItem)) 
      {
        // Hours to milliseconds in long arithmetic, so 24 gives 86400000 ms without int overflow.
        maxAutoSelectNewMS = cfgPropItem.intValue() * 3600000L;
      }
      else
      if ("Filters".equals(cfgPropItem.getGroupSelObj()))
      {
        refilterEvents();
      }
      else
      {
        logger.error("QWEventUpdater unexpected dataChanged (" + cfgPropItem.getName() + "=" + cfgPropItem.toString() + ")");
      }
    }

  /**
   * Checks the stop flag.
   * @return the stop flag
   */
  public boolean isStopped()
  {
    return stop;
  }

  /**
   * Reapplies filters to all events stored in <code>allEvents</code>.
   */
  private void refilterEvents()
  {
    if (allEvents.isEmpty()) return;
    // Alarms and sorting are suspended while the list is rebuilt. Re-adding old events must not
    // sound alarms, and one sort afterwards replaces a sort per add. Both are restored below.
    boolean checkAlarmsFlagSave = checkAlarmsFlag;
    boolean sortEventsFlagSave = eventListManagerObj.isSortEnabled();
    checkAlarmsFlag = false;
    eventListManagerObj.setSortEnabled(false);
    eventListManagerObj.clearEvents(false);
    for (QWEvent eventObj: allEvents)
    {
      if (clientObj.cfgObj.filterConfig.passesFilter(eventObj))
      {
        eventListManagerObj.update(eventObj);
      }
    }
    checkAlarmsFlag = checkAlarmsFlagSave;
    eventListManagerObj.setSortEnabled(sortEventsFlagSave);
    // true makes the layer redo its events after the bulk change.
    if (eqLayerObj != null) eqLayerObj.updateLayerEvents(true);
  }

  /**
   * Removes an event from the list and takes care of layer work.
   * @param eventObj the event to remove
   * @param it the iterator or null to use the event JList's remove() method
   * instead of the iterator remove().
   */
  private QWEvent removeEvent(QWEvent eventObj, Iterator<QWEvent> it)
  {
    // With no iterator, the returned value is the event actually removed, or null if it was not
    // listed. With an iterator, the passed event is kept as is.
    if (it == null)
      eventObj = eventListManagerObj.remove(eventObj);
    else
      it.remove();
    // Any ShakeMap layer drawn for a removed event is taken down too.
    if (eventObj!=null && eventObj.containsShakeMapProduct())
      ShakeMapFileManager.queueTask(ShakeMapLayerTask.createRemoveLayerTask(
                                      ShakeMapLayerType.SHAKEMAP,eventObj));
    return eventObj;
  }

  /**
   * Remove events from the list which are not in the list of event IDs which were 
   * most recently pulled from the event list.
   * @param eventIdList the most recent list of event IDs
   * @return true if an event was removed from the shown list
   */
  private boolean removeEvents(List<String> eventIdList)
  {
    boolean removedFlag = false;
    Iterator<QWEvent> it = allEvents.iterator();
    while (it.hasNext())
    {
      QWEvent eventObj = it.next();
      // List.contains is a linear scan, so this pass costs list size times event count.
      if ( !eventIdList.contains(eventObj.getEventIDKey()))
      {
        // Dropped from allEvents here, and from the shown list (and its ShakeMap layer) below.
        it.remove();
        if (removeEvent(eventObj,null) != null)
          removedFlag = true;
        logger.info("QWEventUpdater - deleted ID no longer in list: {}",eventObj.getEventIDKey());
      }
    }
    return removedFlag;
  }

    /**
     * Process all available events.<br>
     * If not called on the SwingUtilities event thread, the processing is posted
     * to that thread.
     */
  @Override
  public void run()
  {
    // All list, layer and alarm work runs on the Swing event thread. Calls from other threads
    // re-post this object there and return.
    if (!SwingUtilities.isEventDispatchThread()) 
    {
      SwingUtilities.invokeLater(this);
      return;
    }
    final long now = System.currentTimeMillis();

    try
    {
      boolean postEventFlag;
      boolean removedEventFlag = false;
      QWEvent eventObj;
      // stop is checked before each event, so stop() halts the drain between events.
      while (!stop && (eventObj = eventQueue.get()) != null)
      {
        postEventFlag = true;
        // An ID list is a snapshot of current IDs, not an event. Anything absent from it is
        // dropped.
        if (eventObj instanceof QWEventIdList)
        {
          if (removeEvents(((QWEventIdList)eventObj).getEventIdList()))
            removedEventFlag = true;
          continue;
        }
        // A delete comes back as itself; the listed event it removes holds the alerted recipients.
        final QWEvent listedObj = eventObj.isDeleted() ? allEvents.get(eventObj.getEventIDKey()) : null;
        // From here on the instance returned by allEvents is used, not the queued one.
        eventObj = allEvents.update(eventObj);
        if (!clientObj.cfgObj.filterConfig.passesFilter(eventObj))
        {
          postEventFlag = false;
          // removedEventFlag marks any change to the shown list; posting an event below sets it
          // too.
          if (removeEvent(eventObj,null) != null)
            removedEventFlag = true;
        }
        if (postEventFlag)
        {
          removedEventFlag = true;
          eventObj = eventListManagerObj.update(eventObj);
          alertMsgProcessor.newEvent(eventObj, listedObj);
          if (eqLayerObj != null) eqLayerObj.addNewEvent(eventObj);
          // checkAlarmsFlag is false until the first pass ends, so the initial batch of events
          // never sounds alarms.
          if (checkAlarmsFlag) if (alarmManager != null) 
          {
            alarmManager.processEvent(eventObj);
          }
          selectEvent(eventObj,now);
        }
        // ShakeMap products are processed even for events that failed the filter.
        if ( eventObj.containsShakeMapProduct() )
        {
          guiEventProcessor.processShakeMap(eventObj);
        }
      }
      checkAlarmsFlag = true;
      eventListManagerObj.setSortEnabled(true);
      
      if (eqLayerObj != null) eqLayerObj.updateLayerEvents(removedEventFlag);

      // The age check runs every 30 s when the list was unchanged, and every 60 s when it changed.
      if (!removedEventFlag)
      {
        if ((now - lastCheckEventAgeTime) >= checkEventAgeMin)
          checkEventAge(now);
      }
      else
      {
        if ((now - lastCheckEventAgeTime) >= checkEventAgeMax)
          checkEventAge(now);
      }

      if (allEvents.isModified())
      {
        refilterEvents();
      }
      eventListManagerObj.ensureSelection();
    }
    catch (final Exception ex)
    {
      // Exceptions are logged and swallowed, so later timer ticks keep processing.
      logger.error("QWEventUpdater error: {} ({})",now,ex.toString(),ex);
    }
  }

  /**
   * Select an event based on configuration parameters.
   * @param eventObj the event to select
   * @param now the current time in milliseconds
   */
  private void selectEvent(QWEvent eventObj, long now)
  {
    QWEvent selEventObj = eventListManagerObj.getSelectedEventObj();
    // Auto-selection only acts when another event is already selected. With no selection, or this
    // one already selected, nothing changes here.
    if (selEventObj != null && selEventObj != eventObj)
    {
      if (!autoSelNewEventsFlag)
        return;
      else
      if (eventObj.getUpdateFlag())
        return;
      if (clientObj.cfgObj.alarmConfig.isAlarmDisabled())
      {
        logger.debug("QWEventUpdater: event not selected (alarm is disabled): {}",QWUtils.getID(eventObj));
        return;
      }
      // A value of 0 or less means no age limit. With 24 hours, an event older than 86400000 ms is
      // not selected.
      if (maxAutoSelectNewMS > 0)
      {
        long age = now - eventObj.getTime();
        if (age > maxAutoSelectNewMS)
        {
          logger.debug("QWEventUpdater: event not selected (too old): {}",QWUtils.getID(eventObj));
          return;
        }
      }
      // With 30000 ms, new events are not selected until 30 s after the last selection.
      if (noAutoSelAfterManualMs > 0 &&
          now < (eventListManagerObj.getLastSelectionTime() + noAutoSelAfterManualMs))
      {
        logger.debug("QWEventUpdater: event not selected (too soon):  " + QWUtils.getID(eventObj));
        return;
      }
      logger.debug("QWEventUpdater: auto-selecting event: {}",QWUtils.getID(eventObj));
      setSelectedEvent(eventObj, true);
    }
  }

  /**
   * Set the selected event for both the JList and the earthquake layer.  This method can be 
   * called on either SwingUtilities or timer thread.
   * @param eventObj the event to select
   * @param autoSelect true to automatically select the event, false to manually select
   */
  public void setSelectedEvent(QWEvent eventObj, boolean autoSelect)
  {
    // The layer is always told. The list is only changed when its selection differs, which avoids
    // a redundant selection change.
    if (eqLayerObj != null)
    {
      eqLayerObj.setSelectedEvent(eventObj, autoSelect);
    }
    if (eventListManagerObj.getSelectedEventObj() != eventObj)
    {
      eventListManagerObj.selectEvent(eventObj);
    }
  }

  /**
   * Stops thread execution.
   */
  public void stop()
  {
    // A repeated stop() does nothing, so the queue is stopped once.
    if (isStopped()) return;
    stop = true;
    eventQueue.stop();
  }
}
