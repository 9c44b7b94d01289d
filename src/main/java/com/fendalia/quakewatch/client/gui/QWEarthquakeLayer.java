package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.omutil.GeneralLocation;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWLaunchBrowser;
import com.fendalia.util.BufOrderedVector;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.ILaunchBrowser;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.ToolTipInformation;
import com.fendalia.util.gui.ToolTipWindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * Class QWEarthquakeLayer extends com.bbn.openmap.Layer to implement the
 * earthquake display layer within OpenMap.
 */
public class QWEarthquakeLayer extends Layer implements MapMouseListener,
        ComponentListener, ToolTipInformation
{
  /**
   * The OpenMap marker polygon used to display the arrow marker for the
   * selected event.
   */
  private final OMPoly arrowMarkerObj = new OMPoly(0,0,arrowMarkerPoints,0);
  /**
   * The location objects used to display the event.
   */
  private final OMGraphicList graphicsListObj;
  /**
   * The array of points representing the arrow marker.
   */
  private static final int[] arrowMarkerPoints = {
      0, 0,  10, 24,  10, 12,  22, 14,  0, 0  };
  private static final Logger logger = LoggerFactory.getLogger(QWEarthquakeLayer.class); 
  
  public static final boolean useRectangleSymbolFlag = true;

  /**
   * Magnitudes above this are sized as this value. This field and pixelsPerMagnitude are static,
   * so all instances share them and the last initQWEarthquakeLayer call sets them.
   */
  private static int maxSymbolMagnitude = 8;
  /**
   * Scale factor used to convert a temblor's magnitude value
   * into a display size for the event symbol.
   */
  private static double pixelsPerMagnitude = 3.75;
  private static final long serialVersionUID = 1;
  /**
   * Client-application object that 'owns' this object.
   */
  private QWClient clientObj = null;
  /**
   * Object to launch a browser to view a web page.
   */
  private ILaunchBrowser launchBrowserObj = null;
  /**
   * Delay before a needed repaint is done (in milliseconds).
   */
  private final long maxRepaintTime = 2000L;
  /**
   * The location whose tool tip is being shown (or null if none).
   */
  private Location toolTipLocation = null;
  /**
   * Window used to display tool tips.
   */
  private ToolTipWindow toolTipWindow = null;
  /**
   * Requested QWEvent object to be used as the selected event.
   */
  private QWEvent requestedEventObj = null;
  /**
   * Currently displayed QWEvent object.
   */
  private QWEvent displayedEventObj = null;
  /**
   * Updated QWEvent object to be used as the selected event.
   */
  private QWEvent updatedDispEventObj = null;
  /**
   * List of QWEvent objects.
   */
  private QWEventJListManager eventListManagerObj;
  /**
   * Projection center and half-ranges used by isEventBeyondCenterCheckVals. Until a projection
   * arrives, the center is 0,0 with 10 and 20 degree limits.
   */
  private double projCenterLatitudeValue = 0.0;
  private double projCenterLongitudeValue = 0.0;
  private boolean autoCenterEventsFlag = true;
  private double centerCheckLatitudeValue = 10.0;
  private double centerCheckLongitudeValue = 20.0;
  /**
   * Percent of the distance from center to the nearer view edge that counts as the middle.
   */
  private int centerMiddlePercentVal = 50;
  /**
   * The 'toolTipEnabled' value.
   */
  private boolean toolTipEnabled = false;
  /**
   * The last time that the display layer was updated.
   */
  private long lastDisplayUpdateTime = 0L;
  /**
   * Time to start repaint after next update
   */
  private long needRepaintTime = 0L;
  /**
   * Version of BufOrderedVector used to hold the graphics-list objects.
   */
  private BufOrderedVector graphicsListVector = new BufOrderedVector();
  /**
   * Flag set true to automatically clear display-location objects for all
   * events, or false to not do so.
   */
  private boolean clearLocObjsFlag = false;
  /**
   * Flag set true if an update to the display list is pending.
   */
  private boolean updatePendingFlag = false;

  /**
   * Creates a new instance of QWEarthquakeLayer.
   */
  public QWEarthquakeLayer()
  {
    super();
    // The list is backed by graphicsListVector, so the iterate-last calls on the vector act on
    // this list.
    graphicsListObj = new OMGraphicList(graphicsListVector);
    graphicsListObj.setTraverseMode(0);

    setName("Earthquakes");
    arrowMarkerObj.setLinePaint(Color.black);
    arrowMarkerObj.setFillPaint(Color.white);
  }

  /**
   * Performs special action commands (such as redraw).
   */
  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
    String cmd = e.getActionCommand();
    if("redrawCmd".equals(cmd))
      fireDisplayUpdate();
  }

  /**
   * Adds a new QWEvent object (or updates a previously-added object).
   *
   * @param eventObj the QWEvent object.
   */
  public void addNewEvent(QWEvent eventObj)
  {
    // A new location object and marker are always built, replacing any earlier display object, so
    // a changed magnitude or position takes effect. The layer is not redrawn here.
    createLocation(eventObj);
    if(!eventObj.getUpdateFlag())
    {
      logger.trace("QWEarthquakeLayer:  addNewEvent():  Added new event:  " +
                                                eventObj.getDisplayString());
    }
    else if(eventObj.getEventIDKey() != null)
    {   // event update flag is set
      logger.trace("QWEarthquakeLayer:  addNewEvent():  Updated event:  " +
                                                eventObj.getDisplayString());
      final QWEvent dispEventObj = displayedEventObj;
      // Updates are matched by case-insensitive ID against both the pending update and the shown
      // event. The newest copy is kept for updateLayerEvents to adopt.
      if((updatedDispEventObj != null && eventObj.getEventIDKey().equalsIgnoreCase(
                                     updatedDispEventObj.getEventIDKey())) ||
                              (dispEventObj != null && eventObj.getEventIDKey().equalsIgnoreCase(
                                                  dispEventObj.getEventIDKey())))
      {   // event is currently displayed or selected
        updatedDispEventObj = eventObj;    // set object as updated
        logger.trace("QWEarthquakeLayer:  addNewEvent():  Currently displayed/selected event modified");
      }
    }
    else
    {   // eventIDKey is null
      logger.warn("QWEarthquakeLayer:  addNewEvent():  Event event " +
                                                "object's 'eventIDKey' is null");
    }
  }

  /**
   * Centers the map on the location of the given or selected event.
   *
   * @param eventObj the event to center on, or null to center on the
   * selected event.
   */
  public void centerMapOnEvent(QWEvent eventObj)
  {
    if (clientObj != null)
    {
      if(clientObj.getMapBeanObj() != null)
      {
        // A null event falls back to the list's selection. A missing location object is passed on
        // as null.
        final GeneralLocation locationObj = getGeneralLocation((eventObj != null) ?
                                                eventObj : eventListManagerObj.getSelectedEventObj());
        clientObj.getMapBeanObj().centerQuakeLocationSymbol(locationObj);
      }
    }
  }

  /**
   * Checks the age of all events and updates the age colors of their
   * symbols, if necessary.
   * @param currentTimeVal the current system time value.
   */
  public void checkEventAge(final long currentTimeVal)
  {
    if (clientObj != null)
    {
      // A non-null clientObj means initQWEarthquakeLayer ran, and that also set
      // eventListManagerObj.
      final int size = eventListManagerObj.size();             //check all events
      for (int index = 0; index < size; index++)
      {
        QWEvent eventObj = eventListManagerObj.getEvent(index);
        if(updateSymbolAgeColor(eventObj,currentTimeVal))
        {
          if (needRepaintTime <= 0L)
            needRepaintTime = currentTimeVal;
        }
      }
      // The repaint waits until maxRepaintTime (2000 ms) has passed since needRepaintTime was set.
      // A change noticed at t=10000 is repainted by the first check at or after t=12000.
      if (needRepaintTime > 0 &&
          ((currentTimeVal - needRepaintTime) >= maxRepaintTime))
      {
        repaint();
      }
    }
  }

  /**
   * Clear tool tip text.
   */
  protected void clearToolTipText()
  {
    // toolTipLocation is set only after the window exists, so a non-null location implies a
    // window.
    if (toolTipLocation != null)
    {
      toolTipWindow.setVisible(false);
      toolTipLocation = null;
    }
  }

  public void componentHidden(ComponentEvent e)
  {
  }

  public void componentMoved(ComponentEvent e)
  {
  }

  public void componentResized(ComponentEvent e)
  {
  }

  /**
   * Calls computeLayer() when the component is shown.
   */
  public void componentShown(ComponentEvent e)
  {
    computeLayer();
  }

  /**
   * Calls generateGraphics() if there's a projection set.
   */
  private void computeLayer()
  {
    if (getProjection() != null)
      generateGraphics();
  }

  /**
   * Creates and sets up an icon for an earthquake event.
   *
   * @param eventObj the earthquake event to create the icon for.
   *
   * @return the new GeneralLocation icon
   */
  private GeneralLocation createLocation(QWEvent eventObj)
  {
    return createLocation(eventObj, System.currentTimeMillis());
  }

  /**
   * Creates and sets up an icon for an earthquake event.
   *
   * @param eventObj the earthquake event to create the icon for.
   * @param currentTimeMS the current time (in milliseconds).
   *
   * @return the new GeneralLocation icon
   */
  private GeneralLocation createLocation(QWEvent eventObj, long currentTimeMS)
  {
    final OMGraphic markerObj = createMarkerSymbol(eventObj);
    updateSymbolAgeColor(markerObj,eventObj,currentTimeMS);
    final GeneralLocation locObj = new GeneralLocation(
                  eventObj.getLatitude(),eventObj.getLongitude(),
                                 eventObj.getToolTipString(),markerObj);
    locObj.setShowName(false);
    locObj.setAppObject(eventObj);
    eventObj.setDisplayObject(locObj);
    return locObj;
  }

  /**
   * Creates the marker symbol object for an event.
   * @param eventObj the event to create a marker symbol for.
   * @return the OMGraphic object for the symbol.
   */
  private OMGraphic createMarkerSymbol(QWEvent eventObj)
  {
    final int symbolSizeVal = getSymbolSize(eventObj.getMagnitude());
    final int s = symbolSizeVal / 2;
    final OMGraphic markerObj = new OMRect(eventObj.getLatitude(),
                                  eventObj.getLongitude(),-s,-s,s,s);
    markerObj.setLinePaint(Color.black);
    return markerObj;
  }

  public void drillDownToEventOrSel(final QWEvent eventObj)
  {
    if (clientObj != null)
    {
      if(clientObj.getMapBeanObj() != null)
      {
        clientObj.getMapBeanObj().drillDownToEventSymbol((eventObj != null) ?
                                        eventObj : eventListManagerObj.getSelectedEventObj());
      }
    }
  }

  /**
   * Search for a Location at the coordinate given, to be used for an
   * operation like show or hide.
   *
   * @param e the MouseEvent with the x,y coordinate.
   * @param limit the number of pixels about the x,y to find a Location
   *
   * @return a Location, or null if no Location is found
   */
  public Location findClosestLocation(MouseEvent e, int limit)
  {
    OMGraphic graphObj = graphicsListObj.findClosest(e.getX(), e.getY(), limit);
    // Nearby graphics that are not Location objects, such as the arrow marker, give null.
    if(graphObj instanceof Location)
      return (Location)graphObj;
    else
      return null;
  }

  /**
   * Request a repaint of the Layer.
   */
  public void fireDisplayUpdate()
  {
    updateLayerEvents(false);
  }

  /**
   * Generates the graphics list for the current projection and repaints
   * the layer.
   */
  private void generateGraphics()
  {
    graphicsListObj.generate(getProjection());
    repaint();
  }

  /**
   * Returns this layer as its own MapMouseListener.
   */
  public MapMouseListener getMapMouseListener()
  {
    return this;
  }

  /**
   * Returns which mouse modes that should be registered with the
   * MapMouseInterpreter that takes events from the mouse and generate
   * map events based on them.
   */
  public String[] getMouseModeServiceList()
  {
    String[] ret = new String[2];
    ret[0] = "Navigation";
    ret[1] = "Gestures";
    return ret;
  }

  public static GeneralLocation getGeneralLocation(final Object eventObj)
  {
    if (eventObj instanceof QWEvent)
    {
      final Object dispObj = ((QWEvent)eventObj).getDisplayObject();
      // Null is returned for a non-QWEvent, a null argument, or a display object of another type.
      return (dispObj instanceof GeneralLocation) ? (GeneralLocation) dispObj : null;
    }   // object is not defined or is wrong type
    return null;
  }

  public static int getSymbolSize(final double magVal)
  {
    int symbolSizeVal = 0;
    // Magnitudes of -1 or less get size 0.
    if(magVal > -1)
    {
      double magnitude;
      // compute the temblor's size
      if(magVal <= maxSymbolMagnitude)
      {
        magnitude = magVal;
      }
      else
      {
        magnitude = maxSymbolMagnitude;
      }
      // A magnitude m, already capped at maxSymbolMagnitude, becomes m + (max - m) / max before
      // scaling, so small events still get a visible symbol. With max 8 and 3.75 pixels per
      // magnitude: m 4 gives 4.5 * 3.75 = 16.875, truncated to 16; m 0 gives 1 * 3.75 = 3; m 8 or
      // more gives 8 * 3.75 = 30. A configured max of 0 makes the term 0/0, and the NaN casts to a
      // size of 0.
      double newMagVal = magnitude + (((maxSymbolMagnitude - magnitude)/maxSymbolMagnitude));
      double newVal = newMagVal * pixelsPerMagnitude;
      symbolSizeVal = (int)newVal;
    }
    return symbolSizeVal;
  }

  /**
   * Initializes this object.
   * @param parentClientObj the client-application object that 'owns'
   * this object.
   */
  public void initQWEarthquakeLayer(QWClient parentClientObj)
  {
    // The field is assigned before the null check, so a null argument leaves clientObj null as
    // well as throwing.
    clientObj = parentClientObj;
    if(parentClientObj == null)
      throw new NullPointerException("'parentClientObj' param is null");
    eventListManagerObj =  clientObj.getEventListManagerObj();
    launchBrowserObj = clientObj.getLaunchBrowserObj();
    pixelsPerMagnitude = clientObj.cfgObj.pixelsPerMagnitudeProp.doubleValue();

    // Add a listener for changes to the "pixelsPerMagnitudeProp"
    // config-properties config-manager object.
    clientObj.cfgObj.pixelsPerMagnitudeProp.addDataChangedListener(
                                                  new DataChangedListener()
    {
      public void dataChanged(Object obj)
      {
        pixelsPerMagnitude = clientObj.cfgObj.pixelsPerMagnitudeProp.doubleValue();
        // Setting the regenerate flag makes the next rebuild recreate every marker at the new
        // size. The flag is consumed only by a pass that rebuilds the list.
        regenerateLocObjs();
        fireDisplayUpdate();
      }
    });

    maxSymbolMagnitude = clientObj.cfgObj.maxSymbolMagnitudeProp.intValue();

    // Add a listener for changes to the "maxSymbolMagnitudeProp"
    // config-properties config-manager object.
    clientObj.cfgObj.maxSymbolMagnitudeProp.addDataChangedListener(
                                                  new DataChangedListener()
    {
      public void dataChanged(Object obj)
      {
        maxSymbolMagnitude = clientObj.cfgObj.maxSymbolMagnitudeProp.intValue();
        regenerateLocObjs();
        fireDisplayUpdate();
      }
    });

    autoCenterEventsFlag = clientObj.cfgObj.autoCenterEventsFlagProp.booleanValue();
    centerMiddlePercentVal = clientObj.cfgObj.centerMiddlePercentProp.intValue();

    // Add a listener for changes to the "autoCenterEventsFlagProp"
    // config-properties config-manager object.
    clientObj.cfgObj.autoCenterEventsFlagProp.addDataChangedListener(
                                                  new DataChangedListener()
    {
      public void dataChanged(Object obj)
      {
        autoCenterEventsFlag =
            clientObj.cfgObj.autoCenterEventsFlagProp.booleanValue();
      }
    });

    // Add a listener for changes to the "centerMiddlePercentProp"
    // config-properties config-manager object.
    clientObj.cfgObj.centerMiddlePercentProp.addDataChangedListener(
                                                  new DataChangedListener()
    {
      public void dataChanged(Object obj)
      {
        centerMiddlePercentVal =
            clientObj.cfgObj.centerMiddlePercentProp.intValue();
        // Null means use the layer's current projection. If none is set yet, the old check values
        // remain.
        updateCenterCheckValues(null);
      }
    });
    // The list restarts holding only the hidden arrow marker.
    arrowMarkerObj.setVisible(false);
    graphicsListObj.clear();
    graphicsListObj.add(arrowMarkerObj);
    // Used when the client supplies no browser launcher.
    if(launchBrowserObj == null)    // if launch browser obj not yet created
      launchBrowserObj = QWLaunchBrowser.getInstance(); //create default object
  }

  /**
   * True when either coordinate differs from the projection center by more than its check value. A
   * null location gives false.
   */
  public boolean isEventBeyondCenterCheckVals(final GeneralLocation locationObj)
  {
    if (locationObj != null &&
          (Math.abs(locationObj.lat - projCenterLatitudeValue) >
                          centerCheckLatitudeValue ||
          Math.abs(locationObj.lon - projCenterLongitudeValue) >
                          centerCheckLongitudeValue))
    {
      return true;
    }
    return false;
  }

  /**
   * Return true if tool tips should come up on mouse-over of earthquake
   * symbols.  The default is false.
   * @return the 'toolTipEnabled' value.
   */
  public boolean isToolTipEnabled()
  {
    return toolTipEnabled;
  }

  public boolean mouseClicked(MouseEvent e)
  {
    return false;
  }

  /**
   * No mouse events processed here.
   */
  public boolean mouseDragged(MouseEvent e)
  {
    return false;
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
    clearToolTipText();
  }

  public void mouseMoved()
  {
    clearToolTipText();
  }

  /**
   * Handle mouse moved events.
   * @return true if an object was found, false if nothing changed because an
   * object wasn't found
   */
  public boolean mouseMoved(MouseEvent e)
  {
    if(isToolTipEnabled())
      return setToolTipText(e);
    return false;
  }

  /**
   * Handles mouse-press events; a right-button press selects the event
   * closest to the mouse position.
   *
   * @param e the mouse event.
   *
   * @return true if the mouse event was used, false if not.
   */
  public boolean mousePressed(MouseEvent e)
  {
    clearToolTipText();    // hide the symbol's tool tip (if displayed)
    if(SwingUtilities.isRightMouseButton(e))
    {
      if(eventListManagerObj.selectClosestEventOnScreen(e,1000.0f))
        return true;
    }
    return false;
  }

  public boolean mouseReleased(MouseEvent e)
  {
    return false;
  }

  public void paint(Graphics g)
  {
    graphicsListObj.render(g);
  }

  public Color parseColorFromProps(Properties props, String propName, String defColorStr)
  {
    return PropUtils.parseColorFromProperties(props, propName, defColorStr);
  }

  /**
   * Projection change event fired, most likely from MapBean.
   *
   * @param e the Projection changed event object.
   * @see com.bbn.openmap.Layer#projectionChanged(ProjectionEvent)
   */
  public void projectionChanged(ProjectionEvent e)
  {
    final Projection projObj = setProjection(e);
    // Null means there is no new projection to apply, so only a repaint is needed.
    if(projObj == null)
    {
      repaint();
    }
    else
    {
      computeLayer();
      updateCenterCheckValues(projObj);
    }
  }

  public void regenerateLocObjs()
  {
    clearLocObjsFlag = true;   //tell method to clear location objs for all quakes
  }

  /**
   * Renders the current graphics list for the given projection,
   * regenerating it first if the projection has changed.
   *
   * @param proj the projection to use to render the image.
   * @param g the graphic context of the image.
   */
  public void renderDataForProjection(Projection proj, Graphics g)
  {
    if(proj != null)
    {
      // Graphics are regenerated only when the projection differs from the stored one, so repeated
      // renders at one projection reuse them.
      if(!proj.equals(getProjection()))
      {
        setProjection(proj.makeClone());
        generateGraphics();
      }
      paint(g);
    }
    else
      logger.debug("QWEarthquakeLayer.renderDataForProjection: null projection!");
  }

  /**
   * Repaints this layer on the event-dispatch thread.
   */
  public void repaint()
  {
    // Swing painting must happen on the event-dispatch thread. Calls from other threads are queued
    // there.
    if(SwingUtilities.isEventDispatchThread())
      super.repaint();
    else
    {   // not currently in event-dispatch thread; create runnable obj
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          QWEarthquakeLayer.super.repaint();
        }
      });
    }
  }

  /**
   * Sets the selected event and updates the display.
   * @param eventObj the QWEvent object to be selected (may be null
   * to select none).
   * @param autoSelect true for the chosen event to be automatically
   * selected, false for the chosen event to be selected as requested
   * by the user.
   */
  public void setSelectedEvent(QWEvent eventObj,boolean autoSelect)
  {
    // Only the identical object is ignored. A different object with the same ID still runs an
    // update.
    if(eventObj == requestedEventObj)
      return;
    requestedEventObj = eventObj;
    if(autoSelect && autoCenterEventsFlag)
      centerMapOnEvent(eventObj);
    fireDisplayUpdate();
  }

  /**
   * Enables or disables tool tips when hovering over a location's symbol
   * in the layer.
   * @param b true or false for tool tips to be displayed
   */
  public void setToolTipEnabled(boolean b)
  {
    toolTipEnabled = b;
    if (!toolTipEnabled && toolTipWindow != null)
    {
      // The tip must be hidden before the window reference is dropped, because clearToolTipText
      // uses the window.
      clearToolTipText();
      toolTipWindow = null;
    }
  }

  /**
   * Set tool tip text.  Active if toolTipEnabled is true.
   */
  protected boolean setToolTipText(MouseEvent e)
  {
    boolean objectFoundFlag = false;
    try
    {
      // Only graphics within 1 pixel count, and only Location objects. The arrow marker never
      // produces a tip.
      Location loc = findClosestLocation(e, 1);
      objectFoundFlag = (loc != null);

      // Identity comparison keeps the same tip from being hidden and shown again on each move over
      // one symbol.
      if (loc == toolTipLocation)
      {
        // we're already showing the right tool tip. No reason to
        // do it again
      }
      else
      {
        // clear any tip we're showing
        clearToolTipText();

        if (loc == null)
        {
          // don't need to do anything.
        }
        else
        {
          if (toolTipWindow == null)
          {
            toolTipWindow = new ToolTipWindow(QWClient.programFrameObj);
          }
          toolTipLocation = loc;
          toolTipWindow.setText(toolTipLocation.getName());
          toolTipWindow.setLocation(e);
          toolTipWindow.setVisible(true);
        }
      }
    }
    catch (Exception ex)
    {
      logger.warn("Error setting EQLayer tooltip:  " + ex);
      logger.warn(UtilFns.getStackTraceString(ex));
      // Any error hides the tip, so a stale tip is not left on screen.
      clearToolTipText();
    }
    return objectFoundFlag;
  }

  public void showUSGSEventPage(final QWEvent eventObj)
  {
    // If there is no event or no page URL, nothing happens. The browser is launched later on the
    // event-dispatch thread.
    final QWEvent showEventObj = (eventObj != null) ? eventObj : eventListManagerObj.getSelectedEventObj();
    final String pageUrlStr;
    if(showEventObj != null &&
                      (pageUrlStr=clientObj.getUSGSEventPageUrlStr(showEventObj)) != null)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if(!launchBrowserObj.showURL(pageUrlStr))
          {
            final String errStr = "Unable to launch browser to show USGS " +
                                                                "event page";
            logger.warn(errStr);
            QWClient.popupErrorMessage(errStr,"Show-Event-Page Error",false);
          }
        }
      });
    }
  }

  private void updateCenterCheckValues(final Projection projObj)
  {
    try
    {
      final Projection usedProjObj;
      if(projObj != null)
        usedProjObj = projObj;
      else
      if((usedProjObj=getProjection()) == null)
        return;
      // X is longitude and Y is latitude. If anything here throws, the previous check values stay
      // in use.
      final Point2D upLeftPtObj = usedProjObj.getUpperLeft();
      final Point2D lwrRgtPtObj = usedProjObj.getLowerRight();
      final Point2D centerPtObj = usedProjObj.getCenter();
      projCenterLatitudeValue = centerPtObj.getY();
      projCenterLongitudeValue = centerPtObj.getX();
      // Taking the smaller of the two half-extents keeps the check inside the view when the center
      // is off-middle. With center latitude 35, top 45 and bottom 25, and 50 percent, the limit is
      // 10 * 0.5 = 5 degrees, so an event at latitude 41 counts as beyond.
      centerCheckLatitudeValue = Math.min(Math.abs(
            upLeftPtObj.getY() - projCenterLatitudeValue),
            Math.abs(lwrRgtPtObj.getY() - projCenterLatitudeValue)) *
            (centerMiddlePercentVal / 100.0);
      centerCheckLongitudeValue = Math.min(Math.abs(
            upLeftPtObj.getX() - projCenterLongitudeValue),
            Math.abs(lwrRgtPtObj.getX() - projCenterLongitudeValue)) *
            (centerMiddlePercentVal / 100.0);
    }
    catch (Exception ex)
    {
      logger.warn("Error updating center-middle-check values:  " + ex);
      logger.warn(UtilFns.getStackTraceString(ex));
    }
  }

  /**
   * Updates the events displayed in the layer.  Called to update the
   * layer display when the display may need updating due to new events
   * arriving or the currently displayed/selected event being changed.
   * @param updateDisplayFlag if true the map display will be forced to
   * update (otherwise it is updated only if needed).
   */
  public void updateLayerEvents(boolean updateDisplayFlag)
  {
    final long currentTimeVal = System.currentTimeMillis();
    // Throttling applies only to forced updates. A forced call within maxUpdateDelayMS of the last
    // rebuild only sets the pending flag, and the next call of either kind does the forced
    // rebuild. With a 1000 ms delay and the last rebuild at t=5000, a forced call at t=5400 is
    // deferred.
    if((currentTimeVal - lastDisplayUpdateTime) <
                    clientObj.cfgObj.maxUpdateDelayMSProp.intValue() &&
                                                            updateDisplayFlag)
    {   // it hasn't been long enough since last display update, and the
        // update is requested
      updatePendingFlag = true;          // set update-pending flag
      return;
    }
    if(updatePendingFlag)
    {   // update is pending
      updatePendingFlag = false;         // clear update-pending flag
      updateDisplayFlag = true;          // do update using this call
    }

    if(updatedDispEventObj != null)
    {   // there is an updated version of the currently displayed/selected object
      // The newer copy of the shown event is adopted. The requested reference is swapped only if
      // the IDs match case-insensitively, so the identity test below does not mistake a
      // re-delivered event for a new selection.
      displayedEventObj = updatedDispEventObj;      // set updated object
      if(requestedEventObj != null && updatedDispEventObj.getEventIDKey() != null &&
        updatedDispEventObj.getEventIDKey().equalsIgnoreCase(requestedEventObj.getEventIDKey()))
      { // EventIDKey values from objects are equal; update requested-event ref
        requestedEventObj = updatedDispEventObj;    // set updated object ref
      }
      logger.trace("QWEarthquakeLayer:  updateLayerEvents():  Currently " +
                "displayed/selected event object updated to:  " + updatedDispEventObj);
      updatedDispEventObj = null;                   // clear update object
    }
    boolean reqEvtDelFlag = false;      // initialize no requested-event deleted
    QWEvent eventObj = requestedEventObj;    // use requested event, if any
    // A requested event whose ID is no longer in the list counts as expired or deleted. The
    // selection is dropped here and the list's selection is reset further down.
    if(eventObj != null && (eventListManagerObj.getEvent(
                  eventObj.getEventIDKey())) == null)
    {   // event obj not found in list; this implies has expired/been deleted
      eventObj = null;            // clear to be no event
      requestedEventObj = null;   // clear selected-event var
      reqEvtDelFlag = true;       // show requested-event was deleted
    }

    // if a new event is desired or the update flag is set
    if(updateDisplayFlag || eventObj != displayedEventObj)
    {   // options to update symbols set or selected event has changed
      QWEvent prevSelEventObj = null;
      if(eventObj != null)
      {   // the requested event is found in the list
        // Slot 0 holds the arrow marker while an event is selected. Both slots are cleared when
        // the selection goes away.
        graphicsListVector.setIterateLastListItem(0,arrowMarkerObj);
        final GeneralLocation locObj = getGeneralLocation(eventObj);
        // The displayed event switches only once the requested event has a location object to
        // place the arrow on.
        if(eventObj != displayedEventObj && locObj != null)
        {   // current event is not selected event
          prevSelEventObj = displayedEventObj;
          displayedEventObj = eventObj;
          logger.trace("QWEarthquakeLayer:  updateLayerEvents():  New " +
                        "displayed/selected event:  " + eventObj.getDisplayString());
          if(prevSelEventObj != null)               // have event deselected
          {
            if(updateSymbolAgeColor(prevSelEventObj) ||
                                       !prevSelEventObj.getShowMapSymbolFlag())
            { // marker color of previously selected event needs updating
              updateDisplayFlag = true;     // set update flag
            }
          }
          if(updateSymbolAgeColor(eventObj) ||
                                              !eventObj.getShowMapSymbolFlag())
          {   // marker color for selected event needs updating
            updateDisplayFlag = true;       // set update flag
          }
          try
          {   // update arrow next to map symbol for event location
            // arrowMarkerPoints are x,y pixel offset pairs that start and end at 0,0, so the
            // arrow's point sits on the event's location. If placement fails the error is logged
            // and the arrow keeps its previous position.
            arrowMarkerObj.setLocation(locObj.lat,locObj.lon,0,
                                                      arrowMarkerPoints);
            arrowMarkerObj.generate(getProjection());
          }
          catch(Exception ex)
          {
            logger.warn("Error marking selected quake location symbol: " + ex);
          }
        }
        arrowMarkerObj.setVisible(true);
      }
      else if(displayedEventObj != null)
      {   // event is currently displayed and requested event is not found
        prevSelEventObj = displayedEventObj;
        displayedEventObj = null;
        logger.trace("QWEarthquakeLayer:  updateLayerEvents():  New " +
                                                "displayed/selected event:  <none>");
        if(prevSelEventObj != null)             // have event deselected
        {
          if(updateSymbolAgeColor(prevSelEventObj) ||
                                      !prevSelEventObj.getShowMapSymbolFlag())
          { // marker color of previously selected event needs updating
            updateDisplayFlag = true;     // set update flag
          }
        }
        arrowMarkerObj.setVisible(false);
        graphicsListVector.clearIterateLastList();
      }
      if(updateDisplayFlag)
      {   // option to update symbols is set
        // The flag is copied and cleared before the loop, so a regenerate request made during the
        // loop is kept for the next rebuild.
        final boolean localClearLocObjsFlag = clearLocObjsFlag;
        clearLocObjsFlag = false;          // clear expired-objects flag
        // lastDisplayUpdateTime is also the age reference for every symbol in this pass, so all
        // symbols are colored against one instant.
        lastDisplayUpdateTime = currentTimeVal;        // set update time
        // clear() also drops the arrow marker. It is added again after the loop, so it follows
        // every location in the list.
        graphicsListObj.clear();           // clear previous list
        final int size = eventListManagerObj.size();
        for(int index = 0; index < size; ++index)
        {
          eventObj = eventListManagerObj.getEvent(index);
          GeneralLocation locObj;
          if(localClearLocObjsFlag ||
                      (locObj=getGeneralLocation(eventObj)) == null)
          {   // clear-expired flag is set or no existing location icon
            locObj = createLocation(eventObj,lastDisplayUpdateTime);
          }
          else
          {
            final OMGraphic graphicObj = locObj.getLocationMarker();
            if(graphicObj != null)
              updateSymbolAgeColor(graphicObj,eventObj,lastDisplayUpdateTime);
            locObj.setName(eventObj.getToolTipString());
          }
          // Hidden events still get their location objects and colors refreshed but are not added
          // to the list.
          if (eventObj.getShowMapSymbolFlag()) // if the event should be shown
          { // Add this location to the location list
            graphicsListObj.add(locObj);
          }
        }
        graphicsListObj.add(arrowMarkerObj);
      }
      if(reqEvtDelFlag)              // if requested event was deleted
        eventListManagerObj.setSelectedIndex(-1);      // do GUI update
      // Slot 1 is set even when no event is displayed; getGeneralLocation then yields null.
      graphicsListVector.setIterateLastListItem(1,getGeneralLocation(
                             displayedEventObj));
      generateGraphics();                // update symbols, if needed
    }
  }

  /**
   * Updates the age-color of a quake symbol.  Called when a quake's
   * symbol color or the event record needs to be updated.
   * @param symbolObj the OMGraphic object for the symbol.
   * @param eventObj the event for the symbol.
   * @param timeVal the current time (in milliseconds).
   * @return true if the symbol's color was updated, false if not.
   */
  private boolean updateSymbolAgeColor(final OMGraphic symbolObj, final QWEvent eventObj, final long timeVal)
  {
    try
    {
      if (symbolObj == null)
        return false;
      Color newAgeColor=null;
      // The field is read once so the null check and the ID comparison see the same object.
      final QWEvent dispEventObj = displayedEventObj;
      if(dispEventObj != null && dispEventObj.getEventIDKey() != null &&
                         dispEventObj.getEventIDKey().equalsIgnoreCase(eventObj.getEventIDKey()))
      {   // event is currently displayed/selected
        newAgeColor = clientObj.cfgObj.colorConfig.selectedSymbolColorProp.colorValue();
      }
      // A null or fully transparent selected-symbol color means none is configured, so even the
      // selected event falls back to its age color.
      if(newAgeColor == null || newAgeColor.getAlpha() == 0)
      {   // color not specified for currently selected symbol
        final long time = eventObj.getTime();
        final int ageInHours;
        if (time != 0L)
        {
          final long age = timeVal - time;
          // 1000 * 60 * 60 = 3,600,000 ms per hour, and integer division truncates. An event
          // 90,000,000 ms old is 25 hours, or day 1.
          ageInHours = (int) (age / (1000L * 60L * 60L));
        }
        else
          ageInHours = 65535;   // no event time; treat as oldest
        final int ageInDays;
        if (ageInHours >= 0)
        {
          ageInDays = ageInHours / 24;
        }
        else
        {
          //shouldn't get negative age, but if we do get it it can mess things up
          logger.trace("Negative event age detected; eventID=\"" +
                  eventObj.getEventIDKey() + "\", eventTime=" +
                  ((time != 0L) ? Long.toString(time) : "<null>") +
                  ", currentTime=" + timeVal + ", ageInHours=" + ageInHours);
          // A negative age (event time after timeVal) is colored as day 0. ageInHours stays
          // negative, so the hour color below is not used.
          ageInDays = 0;
        }
        final int ageColorArrLen = clientObj.cfgObj.colorConfig.eventAgeColorProps.length;
        // Ages past the end of the color array use its last entry. An empty array gives index -1,
        // whose exception the catch below handles, returning false with the fill unchanged.
        final int ageColorIndex = (ageInDays < ageColorArrLen) ? ageInDays :
                                                            ageColorArrLen - 1;
        final Color colorObj;
        // The hour color applies only from 1 to 23 hours of age, and only if its alpha is nonzero.
        // Events under an hour old use eventAgeColorProps[0].
        if(ageInDays == 0 && ageInHours >= 1 &&
                ((colorObj=clientObj.cfgObj.colorConfig.eventAgeHourColorProp.
                          colorValue()).getAlpha() > 0))
        {   // event time is less than 1-day ago and at least 1-hour ago;
            // and "eventAgeHourColorProp" is set
          newAgeColor = colorObj;       // use "hour-old" symbol color
        }
        else
        {
          newAgeColor = clientObj.cfgObj.colorConfig.eventAgeColorProps[ageColorIndex].colorValue();
        }
      }
      // Returning false when the fill already matches lets callers skip repaints and display
      // rebuilds.
      if(newAgeColor.equals(symbolObj.getFillColor()))
        return false;     // symbol fill color does not need updating
      symbolObj.setFillPaint(newAgeColor);
      return true;   //indicate repaint is needed
    }
    catch(Exception ex)
    {
      logger.warn("Error in 'updateSymbolAgeColor()':  " + ex);
      logger.warn(UtilFns.getStackTraceString(ex));
      return false;
    }
  }

  /**
   * Updates the age-color of an event's quake symbol, using the current
   * system time.
   * @param eventObj the event whose symbol is to be updated.
   * @return true if the symbol's color was updated, false if not.
   */
  private boolean updateSymbolAgeColor(final QWEvent eventObj)
  {
    final GeneralLocation locObj;
    // Events without a location object report no change.
    return (eventObj != null &&
                (locObj=getGeneralLocation(eventObj)) != null) ?
                                      updateSymbolAgeColor(
                                      locObj.getLocationMarker(),
                                      eventObj,System.currentTimeMillis()) :
                                      false;
  }
  /**
   * Updates the age-color of an event's quake symbol.
   * @param eventObj the event whose symbol is to be updated.
   * @param timeVal the current time (in milliseconds).
   * @return true if the symbol's color was updated, false if not.
   */
  private boolean updateSymbolAgeColor(final QWEvent eventObj, final long timeVal)
  {
    final GeneralLocation locObj;
    return (eventObj != null &&
                (locObj=getGeneralLocation(eventObj)) != null) ?
                                      updateSymbolAgeColor(
                                      locObj.getLocationMarker(),
                                      eventObj,timeVal) : false;
  }

}
