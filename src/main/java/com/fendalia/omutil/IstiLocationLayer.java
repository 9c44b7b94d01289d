package com.fendalia.omutil;

import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.layer.location.LocationHandler;
import com.bbn.openmap.layer.location.LocationLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.event.MapMouseInterpreter;
import com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.StringConstants;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.ToolTipInformation;
import com.fendalia.util.gui.ToolTipWindow;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Class IstiLocationLayer is the layer that shows a simple set of
 * symbols.  This layer can display different marker types and
 * supports mouse tooltips and selection.
 */
public class IstiLocationLayer extends LocationLayer implements
				IstiLayerInformation, StringConstants,
				ToolTipInformation, LocationSelector
{
	private static final long serialVersionUID = 1L;
	/** Maximum range to consider the query result relative to the mouse position. */
	private static float FIND_LIMIT = 4.0f;
	/** Storage for error-condition messages. */
	private String errorString = null;
	public static final String toolTipEnabledProperty = "toolTipEnabled";
	public static final String selectLocationEnabledProperty = "selectLocationEnabled";
	public static final String showSelectedLocationEnabledProperty = "showSelectedLocationEnabled";
	public static final String placeLayerAfterProperty = "placeLayerAfter";
	/** Object for current tool-tip text. */
	private Object toolTipObject = null;
	/** Window object used with tooltips. */
	private ToolTipWindow toolTipWindow = null;
	/** True to enable tool tips. */
	private boolean toolTipEnabledPropFlag = false;
	/** True to indicate tool tips are on. */
	private boolean toolTipEnabledFlag = false;
	/** True to enable showing the selected (last clicked) location. */
	private boolean showSelectedLocationEnabled = false;
	/** True to enable location selection. */
	private boolean selectLocationEnabledFlag = false;
	private String placeLayerAfterListStr = null;
	private static final int[] arrowMarkerPoints = new int[] {0, 0, 10, 24, 10, 12, 22, 14, 0, 0};
	private OMPoly arrowMarkerObj = null;
	/** The last clicked and selected location. */
	private Location selectedLocObj = null;
	
	/**
	 * Creates an interpreter to handle mouse events. This is a
	 * {@link com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter}
	 * sub-class to set the default and available mouse modes to include
	 * those needed by this class.
	 * @return a MapMouseInterpreter
	 */
	protected MapMouseInterpreter createMapMouseInterpreter()
	{
		// Moves and presses go to this layer's tooltip and selection handling; when neither
		// feature is on, they fall back to the standard interpreter.
		return new StandardMapMouseInterpreter(this) {
			@Override
			public void mouseExited(MouseEvent e) {
				clearToolTipText();
				super.mouseExited(e); // this also clears drag
			}

			@Override
			public void mouseMoved() {
				// The tooltip is hidden before delegating, so it never outlives a mouse-moved
				// notification that carries no event.
				clearToolTipText();
				super.mouseMoved();
			}

			@Override
			public boolean mouseMoved(MouseEvent e) {
				// When tooltips are on, the move is consumed here and the base interpreter never
				// sees it. The result tells whether a location lies within FIND_LIMIT.
				return (isToolTipEnabled()) ? setToolTipText(e) :
							super.mouseMoved(e);
			}

			@Override
			public boolean mousePressed(MouseEvent e) {
				// When either feature is on, the base class never sees the press. An invisible
				// layer ignores it, any other press hides the tooltip, and selection then also
				// needs its own flag.
				if (isToolTipEnabled() || selectLocationEnabledFlag)
				{
					if(!isVisible())
						return false;
					clearToolTipText();
					if(!selectLocationEnabledFlag)
						return false;
					Location closest = findClosestLocation(e);
					// The interpreter, not the layer, is passed as source, so selectLocation takes
					// its second branch and marks the location in this layer. A press with nothing
					// within FIND_LIMIT returns false.
					return (closest != null) ? selectLocation(closest,
								this, e) : false;
				}
				else //pass to base class
					return super.mousePressed(e);
			}

			@Override
			public void setMouseModeServiceList(String[] mouseModeSvcAr) {
				//add mouse mode service-ID codes required by omutil
				String[] defaultModeIDs = IstiOmUtilFns.getDefaultMapMouseModeIds();
				// A null list is treated as empty, so only the default mode IDs are set.
				if(mouseModeSvcAr == null) //if null then set to empty array
					mouseModeSvcAr = EMPTY_STRINGS;
				// The caller's IDs keep their order and come first, defaults are appended, and
				// repeats are dropped: {A, B} plus defaults {B, C} gives {A, B, C}.
				final List<String> modeIDs = new ArrayList<String>(mouseModeSvcAr.length + defaultModeIDs.length);
				for(String modeID : mouseModeSvcAr)
					if(!modeIDs.contains(modeID))
						modeIDs.add(modeID);
				for(String modeID : defaultModeIDs)
					if(!modeIDs.contains(modeID))
						modeIDs.add(modeID);
				if(modeIDs.size() != mouseModeSvcAr.length)
					mouseModeSvcAr = modeIDs.toArray(mouseModeSvcAr);
				super.setMouseModeServiceList(mouseModeSvcAr);
			}
		};
	}

	/**
	 * Returns the mouse event interpreter, creating it when it does not
	 * exist yet and mouse mode IDs are available.
	 * @return the MapMouseInterpreter
	 */
	@Override
	public synchronized MapMouseInterpreter getMouseEventInterpreter(){
		// No interpreter is created here until mouse mode IDs are available; once created it is
		// reused.
		if(mouseEventInterpreter == null) {
			if(getMouseModeIDsForEvents() != null) {
       			setMouseEventInterpreter(createMapMouseInterpreter());
      		}
		}
		return super.getMouseEventInterpreter();
	}

	/**
	 * Get the Properties of this layer.
	 *
	 * @param aProp Properties object to fill in, or null if one
	 * needs to be created. The prefix added to the property names is
	 * the scoped property prefix of this layer.
	 * @return Properties object filled in with the properties that
	 * describe this layer.
	 */
	@Override
	public Properties getProperties(Properties aProp)
	{
		aProp = super.getProperties(aProp);
		String prefix = PropUtils.getScopedPropertyPrefix(this);
		// Only the configured flags are saved; the runtime tooltip switch toolTipEnabledFlag is
		// never written.
		aProp.setProperty(prefix + toolTipEnabledProperty,
					UtilFns.booleanToString(toolTipEnabledPropFlag));
		aProp.setProperty(prefix + showSelectedLocationEnabledProperty,
					UtilFns.booleanToString(showSelectedLocationEnabled));
		aProp.setProperty(prefix + selectLocationEnabledProperty,
					UtilFns.booleanToString(selectLocationEnabledFlag));
		// A null or blank placement list is left out rather than written as an empty property.
		if (placeLayerAfterListStr != null && placeLayerAfterListStr.trim().length() > 0)
		{
			aProp.setProperty(prefix + placeLayerAfterProperty, placeLayerAfterListStr);
		}
		return aProp;
	}

	/**
	 * Get the property info.
	 * @param list Properties object to specify this layer's properties
	 * @return Properties object
	 */
	@Override
	public Properties getPropertyInfo(Properties list)
	{
		list = super.getPropertyInfo(list);
		list.setProperty(toolTipEnabledProperty, "True to enable tool tips.");
		list.setProperty(showSelectedLocationEnabledProperty, "True to enable show selected location.");
		list.setProperty(selectLocationEnabledProperty, "True to enable select location.");
		return list;
	}

	/**
	 * The first part of OpenMap's rendering process, in that this
	 * method will be the first one called on a layer when an image
	 * needs to be created.  After this method is called, the OMGraphic
	 * list returned will be rendered onto the image that is handed
	 * over to the Swing graphics system.  The method getList() can be
	 * used in subclasses to retrieve the list.  If an error occurs the
	 * error string is set and null is returned.
	 *
	 * @return OMGraphicList
	 */
	@Override
	public OMGraphicList prepare() {
		// Any failure while preparing is stored as the error string, and a null list is returned
		// instead of throwing to the caller.
		try {
			return super.prepare();
		} catch (Exception ex) {
			setErrorString(ex.getMessage());
			return null;
		}
	}

	/**
	 * This is the implementation of the LocationSelector interface.
	 *
	 * @param locObj the location to select.
	 * @param source the source of the selection request.
	 * @param evt the mouse event, or null if none.
	 * @return true if successful, false otherwise.
	 */
	@Override
	public boolean selectLocation(Location locObj, Object source, MouseEvent evt)
	{
		boolean successFlag = false;
		// There are two roles. A request whose source is this layer is offered to the data
		// handlers. Any other request moves the arrow marker onto the location here.
		if(equals(source))
		{	//this was an event from this Layer object (from our mouse interpreter)
			//give away this event to our data handlers that can handle it
			for(int i=0; i<dataHandlers.size(); i++)
			{
				LocationHandler lh;
				// Every LocationSelector handler is asked, even after one succeeds; success means
				// at least one accepted.
				if((lh = dataHandlers.get(i)) instanceof LocationSelector &&
							((LocationSelector)lh).selectLocation(locObj, source, evt))
					successFlag = true;
			}
		}
		else //this was an event from somewhere else; this call is to "select" this location
		{
			// The location is remembered even when the marker is missing or hidden, so setList can
			// reorder it later.
			selectedLocObj = locObj;
			if(arrowMarkerObj != null)
			{
				// If the layer is hidden, the option is off or the location is null, the marker is
				// hidden, and that counts as success.
				if(!getShowSelectedLocation(locObj))
				{
					arrowMarkerObj.setVisible(false);
					successFlag = true;
				}
				else
				{
					try	{
						arrowMarkerObj.setLocation(locObj.lat, locObj.lon, 0, arrowMarkerPoints);
						arrowMarkerObj.generate(getProjection());
						OMGraphicList omGraphics = getList();
						if(omGraphics != null)
						{
							// Removing before inserting keeps a single copy of the marker at index
							// 0, with the location right after it at index 1.
							omGraphics.remove(arrowMarkerObj);
							omGraphics.add(0, arrowMarkerObj);	//put ahead of stn location symbols
							// Success requires the location itself to be in the list. Otherwise
							// the marker still moves and is shown, but false is returned.
							if(omGraphics.remove(locObj))
							{
								omGraphics.add(1, locObj);		//put right after the arrow marker
								successFlag = true;
							}
						}
						// The marker is shown even when the list is null; only an exception skips
						// this step.
						arrowMarkerObj.setVisible(true);
					}
					catch(Exception ex)	{
						System.err.println("Error moving selected station location " +
									"symbol: " + ex);
					}
				}
			}
			repaint();
		}
		return successFlag;
	}

	/**
	 * Sets the graphic list, keeping the selected-location arrow marker
	 * and the selected location at the top of the list.
	 * @param aList the graphic list.
	 */
	@Override
	public synchronized void setList(OMGraphicList aList) {
		// This runs after each new list is installed, because a fresh list would otherwise lose
		// the marker's front position and the selected location's place after it.
		super.setList(aList);
		// keep arrow marker in list TOP position
		if (arrowMarkerObj != null && showSelectedLocationEnabled)
		{
			if(aList != null)
			{
				try {
					// The marker is regenerated against the current projection, since the new list
					// may follow a projection change.
					arrowMarkerObj.generate(getProjection());
					aList.remove(arrowMarkerObj);
					aList.add(0, arrowMarkerObj);
					Location locObj = selectedLocObj;
					// The selected location is moved only if the new list contains it.
					if (locObj != null && aList.remove(locObj))
					{
						aList.add(1, locObj);		//put right after the arrow marker
					}
				}
				catch(Exception ex)	{
					System.err.println("Error marking selected station location " +
										"symbol: " + ex);
				}
			}
		}
	}

	/**
	 * Set the properties of this layer.  The prefix should be
	 * set by the properties, and any property that the source is
	 * interested in should have that string added to the property
	 * string for it's parameter name.
	 *
	 * @param prefix a String used by the PropertyConsumer to prefix
	 *        all the property values it's interested in.
	 * @param p incoming properties.
	 */
	@Override
	public void setProperties(String prefix, Properties p)
	{
		super.setProperties(prefix, p);
		String realPrefix = PropUtils.getScopedPropertyPrefix(this);
		toolTipEnabledPropFlag = UtilFns.stringToBoolean(p.getProperty(realPrefix + toolTipEnabledProperty));
		showSelectedLocationEnabled = UtilFns.stringToBoolean(p.getProperty(realPrefix + showSelectedLocationEnabledProperty));
		// Selection follows the show-selected setting unless its own property gives a value.
		selectLocationEnabledFlag = UtilFns.stringToBoolean(p.getProperty(realPrefix + selectLocationEnabledProperty), showSelectedLocationEnabled);
		placeLayerAfterListStr = p.getProperty(realPrefix + placeLayerAfterProperty);
		// The marker is created once and kept even if a later call turns the option off. It starts
		// hidden until a location is selected.
		if(showSelectedLocationEnabled && arrowMarkerObj == null)
		{
			arrowMarkerObj = new OMPoly(0.0, 0.0, arrowMarkerPoints, OMGraphic.COORDMODE_ORIGIN);
			arrowMarkerObj.setLinePaint(Color.black);
			arrowMarkerObj.setFillPaint(Color.white);
			arrowMarkerObj.setVisible(false);
		}
		// This is reapplied after reading the properties, because the tooltip option may just have
		// been switched off.
		updateToolTipWindow(); //turn tool tip window off if not wanted now
		repaint();
	}

	/**
	 * Returns and clears the last error message.
	 * @return the last error message; null if no error.
	 */
	@Override
	public String clearErrorString()
	{
		// Read-and-reset, so each error is handed out once.
		final String previousErrorString = errorString;
		errorString = null;
		return previousErrorString;
	}

	/**
	 * Returns the last error message generated.
	 * @return the last error message generated.
	 */
	@Override
	public String getErrorString()
	{
		return errorString;
	}


		/** Saves the given error-condition string for later retrieval.
	    @param errorString error-condition string to be saved. */
	protected void setErrorString(String errorString)
	{
		this.errorString = errorString;
		// Only a non-null error fires a status update; clearing stays silent.
		if(errorString != null)
			fireStatusUpdate(8350);
	}

	/**
	 * Hides the tool tip window and clears the current tool tip object.
	 */
	protected void clearToolTipText()
	{
		// toolTipObject is set only while the window exists, so the window is not null inside this
		// block.
		if(toolTipObject != null)
		{
			toolTipWindow.setVisible(false);
			toolTipObject = null;
		}
	}

	/**
	 * @param locObj the location.
	 * @return true if the layer is visible, showing the selected (last clicked)
	 * location is enabled and the location is not null.
	 */
	protected boolean getShowSelectedLocation(Location locObj)
	{
		if(!isVisible())
			return false;
		else
			return showSelectedLocationEnabled && locObj != null;
	}

	/**
	 * Updates the properties of existing data handlers and reloads their data;
	 * if there are none the base class creates them.
	 */
	@Override
	protected void setLocationHandlers(String prefix, Properties p)
	{
		// Reconfiguring reuses the existing handlers and reloads their data. Only a call with no
		// handlers builds them through the base class.
		if(dataHandlers != null && !dataHandlers.isEmpty())
		{
			for(int i=0; i < dataHandlers.size(); i++)
			{
				final LocationHandler lh = dataHandlers.get(i);
				// set properties on data handlers
				lh.setProperties(lh.getPropertyPrefix(), p);
				// reinsert data handler stations to apply changes
				lh.reloadData();
			}
		}
		else
			super.setLocationHandlers(prefix, p);
	}

	/**
	 * Set the tool tip text based upon the closest location to the MOUSEOVER
	 * event.  The tooltip window is created if needed.
	 * @param e MOUSEOVER event.
	 * @return true if a location was found, false otherwise.
	 */
	protected boolean setToolTipText(MouseEvent e)
	{
		Location loc = findClosestLocation(e);
		boolean objectFoundFlag = (loc != null);
		//don't reset same object;
		//reset if no object so that clicking elsewhere closes tool-tip window
		if(loc != toolTipObject)
		{
			// Hovering off every location arrives here with null and only hides the window.
			// Staying on the same location redoes nothing.
			clearToolTipText();
			if(objectFoundFlag)
			{
				if(toolTipWindow == null)
					toolTipWindow = new ToolTipWindow();
				toolTipObject = loc;
				String toolTipText;
				// Locations implementing ToolTipText supply their own text; others show their
				// name.
				if(loc instanceof ToolTipText)
					toolTipText = ((ToolTipText)loc).getToolTipText();
				else
					toolTipText = loc.getName();
				toolTipWindow.setText(toolTipText);
				toolTipWindow.setLocation(e);
				toolTipWindow.setVisible(true);
			}
		}
		return objectFoundFlag;
	}

	/**
	 * Checks if tooltip text is enabled.
	 * @return true if tooltip text is enabled, false if not.
	 */
	@Override
	public boolean isToolTipEnabled()
	{
		// Both the configured property and the runtime switch must be on.
		return(toolTipEnabledPropFlag && toolTipEnabledFlag);
	}
	
	/**
	 * Set the tooltip state, on or off.  Turns off the tooltip
	 * window if passed false.
	 * @param b true to enable tooltips, false to disable.
	 */
	@Override
	public void setToolTipEnabled(boolean b)
	{
		// An unchanged value returns early. Otherwise the window is released if tooltips end up
		// disabled.
		if(toolTipEnabledFlag == b)
			return;
		else
			toolTipEnabledFlag = b;
			updateToolTipWindow();
	}

	/**
	 * Hides and drops the window whenever tooltips are not in effect, so a later tooltip builds a
	 * new one.
	 */
	protected void updateToolTipWindow()
	{
		//turn tool tip window off if not wanted now
		if(!isToolTipEnabled() && toolTipWindow != null)
		{
			clearToolTipText();
			toolTipWindow = null;		//release for garbage-collection
		}
	}

	/**
	 * Returns the Location that is found closest to the event's
	 * location. Loops through the OMGraphicList and finds the Location
	 * graphics.  If no objects are found within FIND_LIMIT pixels of
	 * the mouse event, null is returned.
	 *
	 * @param evt the MouseEvent
	 * @return the closest Location station to the MouseEvent, or null if no
	 * station is within FIND_LIMIT pixels.
	 */
	protected Location findClosestLocation(MouseEvent evt)
	{
		OMGraphicList graphics = getList();
		if (graphics != null)
		{
			int x = evt.getX();
			int y = evt.getY();
			Location ret = null;
			// Only Location entries of the current list are scanned. Ties keep the earlier entry,
			// since the test is strict.
			float closestDist = Float.MAX_VALUE;
			float currentDist;
			Location loc;
			Object element;
			for (int i = 0, size = graphics.size(); i < size; i++)
			{
				element = graphics.get(i);
				if (element instanceof Location)
				{
					loc = (Location) element;
					try {
						// A location whose distance throws is skipped, not treated as a failure.
						currentDist = loc.distance(x, y);
					} catch (Exception e) {
						continue;
					}
					if (currentDist < closestDist)
					{
						ret = loc;
						closestDist = currentDist;
					}
				}
			}
			// The nearest location is returned only within FIND_LIMIT of 4. A distance of exactly
			// 4.0 still counts; at 4.5 null is returned even for the nearest.
			if (closestDist <= FIND_LIMIT)
			{
				return ret;
			}
		}
		return null;
	}

}
