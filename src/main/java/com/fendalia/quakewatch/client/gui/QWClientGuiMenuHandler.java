/*
 * Translates menu item names into actions on the QuakeWatch client. processMenuItemEvent is a
 * chain of string comparisons that sends each item to the QWClient, its map bean, the earthquake
 * layer or the event list manager, and passes names it does not handle to the mail server test
 * object when one exists. Popup items find the event under the click through getEventForPoint,
 * which also records the component that opened the popup for ShowProducts to use. Ctrl-clicking a
 * ShakeMap item starts one background thread that queues add or remove tasks for every listed
 * event with a ShakeMap, one per second. Choosing either batch item again while a batch runs
 * cancels it instead.
 */
package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.client.utils.QWClearData;
import com.fendalia.quakewatch.client.utils.ShakeMapFileManager;
import com.fendalia.quakewatch.client.utils.ShakeMapLayerTask;
import com.fendalia.quakewatch.client.utils.ShakeMapLayerType;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.focusarea.FocusAreaDialog;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.ProductDownloader;
import com.fendalia.util.gui.IstiPopupMenu;
import com.fendalia.util.gui.ViewHTMLPanelHandler;
import com.fendalia.util.menu.IstiMenuHandler;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenuItem;

import org.slf4j.Logger;

/**
 * QWClientGuiMenuHandler handles a menu action event.
 */
public class QWClientGuiMenuHandler extends IstiMenuHandler
{
    private static final Logger logger = LoggerFactory.getLogger(QWClientGuiMenuHandler.class);

    /** Prefix of menu item names that show a URL. */
    private static final String SHOW_URL_TEXT = "ShowURL:";


    /**
     * Returns true only when the event is an ActionEvent whose modifier bits overlap mask. Any
     * other event, including null (instanceof is false for null), gives false, so a checkbox
     * replay with no event never counts as Ctrl-clicked.
     */
    private static boolean isModifier( final AWTEvent evtObj, final int mask ) {
        if (evtObj instanceof ActionEvent) {
            return (((ActionEvent)evtObj).getModifiers() & mask) != 0;
        }
        else return false;
    }


    /**
     * Snapshot of the events holding a ShakeMap product, filled by getEvents and walked by the
     * batch thread. It is cleared when a batch is cancelled or finishes.
     */
    private final List<QWEvent> eventList = Collections.synchronizedList( new ArrayList<QWEvent>() );
    /**
     * Source of the events scanned by getEvents and of the selected event used as a fallback. It
     * is taken once from the parent in the constructor.
     */
    private final QWEventJListManager eventListManagerObj;
    /**
     * Client application reference object.
     */
    private QWClient parentObj = null;
    /**
     * Component that invoked the popup menu.
     */
    private Component invokerCompObj = null;

    /**
     * The running batch thread, or null when idle. It is volatile because the menu thread writes
     * it in createThread and stopThread, while the batch thread reads it and clears it in its
     * finally block.
     */
    private volatile Thread _thread;

    /**
     * Drops any leftover snapshot, then copies in only the events that contain a ShakeMap product.
     * For example, a list of five events where two have ShakeMaps yields an iterator over those
     * two. An empty result makes the batch methods return without starting a thread.
     */
    private Iterator<QWEvent> getEvents() {
        if (!eventList.isEmpty()) {
            logger.debug( "QWClientGuiMenuHandler: clearing event list and getting new events" );
            eventList.clear();
        }
        for (final QWEvent eventObj : eventListManagerObj) {
            if (eventObj.containsShakeMapProduct()) {
                eventList.add( eventObj );
            }
        }
        return eventList.iterator();
    }

    /**
     * Stores the thread in _thread before the caller starts it. The runnable reads _thread through
     * getThread at the start of run, so the assignment must come before start().
     */
    private Thread createThread(final String name, final Runnable target) {
        final Thread thread = new Thread( target, name );
        _thread = thread;
        return thread;
    }

    private Thread getThread() {
        return _thread;
    }

    /**
     * When a batch is running, detaches it by nulling _thread, interrupts it and clears the
     * snapshot, then returns true so the caller treats the menu choice as a cancel. When idle it
     * returns false. Nulling _thread first means the cancelled thread's finally block no longer
     * sees itself as the owner.
     */
    private boolean stopThread() {
        final Thread thread = getThread();
        if (thread != null) {
            _thread = null;
            thread.interrupt();
            logger.debug( "QWClientGuiMenuHandler: Cancelling " + thread.getName() );
            eventList.clear();
            return true;
        }
        return false;
    }

    /**
     * Acts as a toggle. A running batch is cancelled and nothing new starts. Otherwise it
     * snapshots the events with ShakeMaps and fetches each one's details through
     * ProductDownloader, with a callback that queues the map for display.
     */
    private void displayShakeMaps() {
        if (stopThread()) return;
        final Iterator<QWEvent> it = getEvents();
        if (!it.hasNext()) return;
        final String name = "Display All ShakeMaps";
        logger.debug( "QWClientGuiMenuHandler: " + name );
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    final Thread thread = getThread();
                    if (thread != null) {
                        // The loop breaks right after the last element, so it.next() is never
                        // called on a spent iterator. With three events it handles the first,
                        // sleeps, the second, sleeps, then the third and stops: two one-second
                        // pauses in all.
                        while (!thread.isInterrupted()) {
                            final QWEvent eventObj = it.next();
                            ProductDownloader.downloadDetails
                            (
                                eventObj,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checks the batch thread's own interrupt flag, not the
                                        // caller's, so a batch cancelled before this callback runs
                                        // does not display the map.
                                        if (!thread.isInterrupted()) displayShakeMap( eventObj );
                                    }
                                }
                            );
                            if (thread.isInterrupted() || !it.hasNext()) break;
                            try {
                                Thread.sleep( 1000 );
                            }
                            catch (InterruptedException ignore) {
                                // An interrupt during the pause clears the flag and throws, so the
                                // loop is left here rather than relying on the while test.
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // Any exception ends the batch with a warning, and the finally block still
                    // resets the shared state.
                    logger.warn( "QWClientGuiMenuHandler: " + name + " ended early", e );
                }
                finally {
                    // Resets the shared state only if this thread still owns _thread. If
                    // stopThread already detached it and a new batch has started, this keeps the
                    // old thread from wiping the new batch's snapshot and handle.
                    if (_thread == Thread.currentThread()) {
                        eventList.clear();
                        _thread = null;
                    }
                }
            }
        };
        final Thread thread = createThread( name, r );
        thread.start();
    }

    /**
     * Same toggle, snapshot and one-second pacing as displayShakeMaps, but each event gets a
     * remove-layer task and no download step.
     */
    private void removeShakeMaps() {
        if (stopThread()) return;
        final Iterator<QWEvent> it = getEvents();
        if (!it.hasNext()) return;
        final String name = "Removing All ShakeMaps";
        logger.debug( "QWClientGuiMenuHandler: " + name );
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    final Thread thread = getThread();
                    if (thread != null) {
                        while (!thread.isInterrupted()) {
                            final QWEvent eventObj = it.next();
                            // Passes false to skip the per-event debug line, because the batch
                            // name was already logged once above.
                            removeShakeMap( eventObj, false );
                            if (thread.isInterrupted() || !it.hasNext()) break;
                            try {
                                Thread.sleep( 1000 );
                            }
                            catch (InterruptedException ignore) {
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    logger.warn( "QWClientGuiMenuHandler: " + name + " ended early", e );
                }
                finally {
                    if (_thread == Thread.currentThread()) {
                        eventList.clear();
                        _thread = null;
                    }
                }
            }
        };
        final Thread thread = createThread( name, r );
        thread.start();
    }

    /**
     * Constructor.
     * @param parentObj QWClient object reference.
     */
    public QWClientGuiMenuHandler(QWClient parentObj){
        this.parentObj = parentObj;
        // Reads the event list manager from the parent, so parentObj must be non-null when this
        // constructor runs.
        this.eventListManagerObj = parentObj.getEventListManagerObj();
    }

    /**
     * This method is used when components like JCheckBoxes are being
     * created with the menuObj's ContentPane to determine if the
     * JCheckBox selection status should be initialized to true.
     *
     * @param menuItemStr String representing the component
     * @param labelStr    String representing the displayed text, could
     *                    be different (typically the imagefile name) than
     *                    the menuItemStr
     * @return a boolean if the corresponding component is an on/off
     * selection to be used in component construction.
     */
    @Override
    public boolean isMenuItemSelected( final String menuItemStr, final String labelStr ) {
        // For each known "show" item name, reads the matching config flag, applies it through
        // processMenuItemEvent and returns it, so a checkbox starts in the configured state and
        // the panel matches it. For example, showLegend with its property false hides the legend
        // holder and returns false. Unknown names return true without applying anything.
        final boolean selectFlag;
        if (menuItemStr.equals("showNavigatePanel")) {
            selectFlag = parentObj.cfgObj.showNavigatePanelProp.booleanValue();
        }
        else if (menuItemStr.equals("showLatLonTracker")) {
            selectFlag = parentObj.cfgObj.showLatLonTrackerProp.booleanValue();
        }
        else if (menuItemStr.equals("showMapToolTip")) {
            selectFlag = parentObj.cfgObj.showMapToolTipProp.booleanValue();
        }
        else if (menuItemStr.equals("showBanner")) {
            selectFlag = parentObj.cfgObj.showBannerProp.booleanValue();
        }
        else if (menuItemStr.equals("showLegend")) {
            selectFlag = parentObj.cfgObj.showLegendProp.booleanValue();
        }
        else if (menuItemStr.equals("showVolcano")) {
            selectFlag = parentObj.cfgObj.showVolcanoProp.booleanValue();
        }
        else if (menuItemStr.equals("showAlarmPanel")) {
            selectFlag = parentObj.cfgObj.showAlarmPanelProp.booleanValue();
        }
        else if (menuItemStr.equals("showIntensityLegend")) {
            selectFlag = parentObj.cfgObj.showIntensityLegendProp.booleanValue();
        }
        else if (menuItemStr.equals("showClockPanel")) {
            selectFlag = parentObj.cfgObj.showClockPanelProp.booleanValue();
        }
        else if (menuItemStr.equals("showRightSidePanels")) {
            selectFlag = parentObj.cfgObj.showRightSidePanelsProp.booleanValue();
        }
        else if (menuItemStr.equals("showBottomPanels")) {
            selectFlag = parentObj.cfgObj.showBottomPanelsProp.booleanValue();
        }
        else {
            //default just in case something is not in the config
            return true;
        }
        // Replays the flag with a null event. The show branches never read the event, and nothing
        // is applied while the map bean is still null.
        processMenuItemEvent( menuItemStr, labelStr, selectFlag, null );
        return selectFlag;
    }

    /**
     * Processes a menu item event.
     * @param menuItemStr String representing the component, could be label
     * that is shown on the component, or a submenu name (typically the
     * image file name in this case)
     *
     * @param labelStr    String representing the displayed text, could
     *                    be different (typically the imagefile name) than
     *                    the menuItemStr
     *
     * @param sel         boolean selection status
     * @param evtObj      AWTEvent source object
     */
    @Override
    public void processMenuItemEvent(String menuItemStr, String labelStr,
                                     boolean sel, AWTEvent evtObj) {

        //first take care of the close / exit option, which should always be
        //available even when the map controller isn't yet initialized.
        if (menuItemStr.equals("Exit")) {
            // Handled before the map bean check so the program can exit during startup.
            parentObj.terminateProgram( 0 );  // System exit.
            return;
        }
        //if we at least have a map controller
        if (parentObj.getMapBeanObj() == null) {
            // Every other item is ignored until the map bean exists.
            return;
        }

        // Process item.
        if (menuItemStr.equals("ConfigLoad")) { // loads the config file
            parentObj.loadConfig();
        }
        else if (menuItemStr.equals("ConfigSave")) { // Config file save.
            parentObj.saveConfigToNewFile();
        }
        // MapBean menu items
        else if (menuItemStr.equals("ZoomIn")) {
            // The argument is the zoom direction: -1 zooms in and 1 zooms out.
            parentObj.getMapBeanObj().zoomMapBean( -1 );
        }
        else if (menuItemStr.equals("ZoomOut")) {
            parentObj.getMapBeanObj().zoomMapBean( 1 );
        }
        else if (menuItemStr.equals("ResetView")) {
            parentObj.getMapBeanObj().setResetViewMapCenterScale();
        }
        else if (menuItemStr.equals("ResetZoom")) {
            parentObj.getMapBeanObj().setZoomScale();
        }
        else if (menuItemStr.equals("PanNorth")) {
            // The value is the pan direction in degrees as paired below: 0 north, 90 east, 180
            // south, -90 west.
            parentObj.getMapBeanObj().panMapBean( 0.0f );
        }
        else if (menuItemStr.equals("PanEast")) {
            parentObj.getMapBeanObj().panMapBean( 90.0f );
        }
        else if (menuItemStr.equals("PanSouth")) {
            parentObj.getMapBeanObj().panMapBean( 180.0f );
        }
        else if (menuItemStr.equals("PanWest")) {
            parentObj.getMapBeanObj().panMapBean( -90.0f );
        }
        else if (menuItemStr.equals("showNavigatePanel")) {
            parentObj.setNavHolderPanelVisible(sel);
        }
        else if (menuItemStr.equals("showLatLonTracker")) {
            parentObj.getMapBeanObj().setShowTrackerFlag( sel );
        }
        else if (menuItemStr.equals("showMapToolTip")) {
            // Only this show item writes straight to the config property; the others call a setter
            // on the client.
            parentObj.cfgObj.showMapToolTipProp.setValue( sel );
        }
        else if (menuItemStr.equals("showBanner")) {
            parentObj.setBannerImagePanelVisible(sel);
        }
        else if (menuItemStr.equals("showLegend")) {
            parentObj.setLegendHolderPanelVisible(sel);
        }
        else if (menuItemStr.equals("showVolcano")) {
            parentObj.setVolcanoHolderPanelVisible(sel);
        }
        else if (menuItemStr.equals("showAlarmPanel")) {
            parentObj.setAlaramPanelVisible(sel);
        }
        else if (menuItemStr.equals("showIntensityLegend")) {
            parentObj.setShakeMapIntensityLegendVisible(sel);
        }
        else if (menuItemStr.equals("showClockPanel")) {
            parentObj.setClockPanelObjVisible(sel);
        }
        else if (menuItemStr.equals("showRightSidePanels")) {
            parentObj.setShowRightSidePanels(sel);
        }
        else if (menuItemStr.equals("showBottomPanels")) {
            parentObj.setShowBottomPanels(sel);
        }
        else if (menuItemStr.equals("SaveCurrentMapView")) {
            parentObj.getMapBeanObj().saveCurrentMapAsResetView();
        }

        else if (menuItemStr.equals("ContactSupport")) {
            parentObj.showContactSupport();
        }
        else if(menuItemStr.equals("ShowHelpfulLinks")) {
            parentObj.showHelpfulLinks();
        }
        else if (menuItemStr.equals("ShowUserGuide")) {
            parentObj.showUserGuide();
        }
        else if (menuItemStr.equals("ShowSettingsManual")) {
            parentObj.showSettingsHelp(parentObj, null);

        }
        else if (menuItemStr.equals("ShowAbout")) {
            parentObj.showHelpAboutDialog();
        }
        else if (menuItemStr.equals("ShowUSGSEventPage")) {
            // getEventForPoint returns null when the item was not chosen from a popup over the
            // event list, and the null is passed through unchanged.
            parentObj.getEarthquakeLayer().showUSGSEventPage( getEventForPoint( evtObj ) );
        }
        else if (menuItemStr.equals("ShowProducts")) {
            // getEventForPoint must run first because it resets and sets invokerCompObj. When the
            // popup came from the list, the list's parent is used as the anchor component instead.
            final QWEvent eventObj = getEventForPoint( evtObj );
            if (invokerCompObj instanceof JList) {
                final Container containerObj = ((JList)invokerCompObj).getParent();
                if (containerObj instanceof Component) {
                    invokerCompObj = (Component)containerObj;
                }
                else {
                    invokerCompObj = null;
                }
            }
            parentObj.showEventProducts( eventObj, invokerCompObj );
        }
        else if (menuItemStr.equals("DisplayShakeMapOnMap")) {
            // A Ctrl-click toggles the batch over all events. A plain click uses the event under
            // the popup, or falls back to the list's selected event when there is none or it has
            // no ShakeMap.
            final boolean b = isModifier( evtObj, ActionEvent.CTRL_MASK );
            if (b) {
                displayShakeMaps();
            }
            else {
                QWEvent eventObj = getEventForPoint( evtObj );
                if (eventObj == null || !eventObj.containsShakeMapProduct()) {
                    if (eventListManagerObj != null) eventObj = eventListManagerObj.getSelectedEventObj();
                }
                displayShakeMap( eventObj );
            }
        }
        else if (menuItemStr.equals("RemoveShakeMapFromMap")) {
            // Mirrors the display branch, but removes layers and logs the single-event removal.
            final boolean b = isModifier( evtObj, ActionEvent.CTRL_MASK );
            if (b) {
                removeShakeMaps();
            }
            else {
                QWEvent eventObj = getEventForPoint( evtObj );
                if (eventObj == null || !eventObj.containsShakeMapProduct()) {
                    if (eventListManagerObj != null) eventObj = eventListManagerObj.getSelectedEventObj();
                }
                removeShakeMap( eventObj, true );
            }
        }
        else if (menuItemStr.equals("CenterMapOnEvent")) {
            parentObj.getEarthquakeLayer().centerMapOnEvent( getEventForPoint( evtObj ) );
        }
        else if (menuItemStr.equals("DrillDownOnEvent")) {
            parentObj.getEarthquakeLayer().drillDownToEventOrSel( getEventForPoint( evtObj ) );
        }
        else if (menuItemStr.equals("Settings")) {
            parentObj.showClientConfigDialog( null );
        }
        else if (menuItemStr.equals("FocusArea")) {
            FocusAreaDialog.showFocusAreaDialog();
        }
        else if (menuItemStr.equals("AlarmRegions")) {
            parentObj.showAlarmRegionConfigDialog();
        }
        else if (menuItemStr.equals("EmailRecipients")) {
            parentObj.showAlertRecipientsDialog();
        }
        else if (menuItemStr.equals("DebugPerformGC")) {
            // perform memory GC
            parentObj.debugPerformMemoryGC();
        }
        else if (menuItemStr.equals("DebugToggleOptions")) {
            parentObj.debugToggleOptions();
        }
        // test alarm
        else if (menuItemStr.equals("TestAlarm")) {
            parentObj.triggerAlarm("User triggered an alarm",null);
        }
        // stop alarm
        else if (menuItemStr.equals("StopAlarm")) {
            parentObj.stopAlarm();
        }
        //activate kiosk mode
        else if (menuItemStr.equals("KioskMode")){
            parentObj.cfgObj.kioskModeActiveFlagProp.setValue(true);
        }
        //a general ViewHTMLPanel capture process
        else if( ViewHTMLPanelHandler.isShowFileMenuName(menuItemStr) ) {
            parentObj.showFileDialog(menuItemStr,labelStr);
        }
        //a general selectProductsFromList handler for all selectPanel objects
        else if( menuItemStr.startsWith("Select") && eventListManagerObj != null ) {
            eventListManagerObj.selectProductsFromList(menuItemStr);
        }
        else if( menuItemStr.startsWith(SHOW_URL_TEXT)) {
            // Strips the prefix and passes the rest to showURL; for example, "ShowURL:guide"
            // passes "guide".
            parentObj.showURL(menuItemStr.substring(SHOW_URL_TEXT.length()));
        }
        else if(menuItemStr.equals("ClearData")){
            QWClearData.showDialog(parentObj);
        }
        else if (menuItemStr.equals("FindEvent")) {
            eventListManagerObj.selectEvent(menuItemStr,labelStr);
        }
        else {
            //pass unhandled items on to the mail server test object
            if(parentObj.mailServerTestObj != null)
                parentObj.mailServerTestObj.processMenuItemEvent(menuItemStr);
        }
    }

    /**
     * Get the selected event (or null) based on the popup menu location.
     * @param evtObj menu action event.
     * @return QWEvent or null.
     */
    private QWEvent getEventForPoint( final AWTEvent evtObj ) {
        // Clears invokerCompObj on every call, then walks from the source menu item to its parent
        // popup and that popup's invoker. An event is returned only when the invoker is a JList
        // and the popup's last show location maps to a QWEvent in the quake list. A null event
        // throws inside the try and, like any other failure, yields null.
        QWEvent eventObj = null;
        invokerCompObj = null;
        try {
            final Object srcObj = evtObj.getSource();
          if (srcObj instanceof JMenuItem) {
            final JMenuItem btn = ((JMenuItem)srcObj);
            final Container containerObj = btn.getParent();
            if (containerObj instanceof IstiPopupMenu) {
                final IstiPopupMenu pm = (IstiPopupMenu)containerObj;
                //skip if the popup location is unknown
                if (pm.getLastShowLocation() != null ) {
                  invokerCompObj = pm.getInvoker();
                  Object obj;
                  if (invokerCompObj instanceof JList
                      && (eventListManagerObj != null)
                      && (obj = eventListManagerObj.quakeListlocationToValue(pm.getLastShowLocation())) instanceof QWEvent) {
                    eventObj = (QWEvent)obj;
                  }
                }
            }
          }
        }
        catch (Exception ignore) {}
        return eventObj;
    }

    /**
     * Ignores null events and events without a ShakeMap product. Otherwise it queues an add-layer
     * task on ShakeMapFileManager, passing the event in both event arguments.
     */
    private void displayShakeMap( final QWEvent eventObj ) {
        if (eventObj != null && eventObj.containsShakeMapProduct()) {
            logger.debug( "QWClientGuiMenuHandler: Downloading ShakeMap via menu item for event \"" + eventObj.getEventIDKey() + "\"" );
            ShakeMapFileManager.queueTask
            (
                ShakeMapLayerTask.createAddLayerTask
                (
                    ShakeMapLayerType.SHAKEMAP,
                    eventObj,
                    eventObj
                )
            );
        }
    }

    /**
     * Same guard as displayShakeMap, then queues a remove-layer task. log controls only the debug
     * line, so batch removals stay quiet.
     */
    private void removeShakeMap( final QWEvent eventObj, final boolean log ) {
        if (eventObj != null && eventObj.containsShakeMapProduct()) {
            if (log) {
                logger.debug( "QWClientGuiMenuHandler: Removing ShakeMap via menu item for event \"" + eventObj.getEventIDKey() + "\"" );
            }
            ShakeMapFileManager.queueTask
            (
                ShakeMapLayerTask.createRemoveLayerTask
                (
                    ShakeMapLayerType.SHAKEMAP,
                    eventObj
                )
            );
        }
    }

}
