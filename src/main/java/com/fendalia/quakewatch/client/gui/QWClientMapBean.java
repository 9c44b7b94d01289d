package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Environment;
import com.bbn.openmap.Layer;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.event.PanEvent;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.event.ZoomEvent;
import com.bbn.openmap.gui.LayersMenu;
import com.bbn.openmap.gui.NavigatePanel;
import com.bbn.openmap.gui.OMToolSet;
import com.bbn.openmap.gui.Tool;
import com.bbn.openmap.gui.ToolPanel;
import com.bbn.openmap.gui.ZoomPanel;
import com.bbn.openmap.layer.location.LocationHandler;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.omutil.GeneralLocation;
import com.fendalia.omutil.IstiLayerAddPanel;
import com.fendalia.omutil.IstiLayerHandler;
import com.fendalia.omutil.IstiLayerInformation;
import com.fendalia.omutil.IstiLayersPanel;
import com.fendalia.omutil.IstiLocationLayer;
import com.fendalia.omutil.IstiMapBean;
import com.fendalia.omutil.IstiOmUtilFns;
import com.fendalia.omutil.LayerGroup;
import com.fendalia.omutil.ZoomScaleVisibleLayer;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.MeasurementUnits;
import com.fendalia.util.MeasurementUnitsInformation;
import com.fendalia.util.ModIterator;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.GuiUtilFns;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * Class QWClientMapBean is the map bean for the QuakeWatch client map window.
 */
public class QWClientMapBean extends IstiMapBean implements
		MeasurementUnitsInformation {
	private static final Logger logger = LoggerFactory
			.getLogger(QWClientMapBean.class);

	/** Default tolerance value for approximately-equal comparison. */
	public static final double DEFAULT_TOLERANCE = 0.00001;

	/** Minimum allowable zoom scale used during zooming. */
	private static final float MIN_ZOOM_SCALE = 12207.031F;

	/** Default 'world map' layer name. */
	public static final String WORLD_MAP_LAYERSTR = "World Map";

	/** Default 'world lines' layer name. */
	public static final String WORLD_LINES_LAYERSTR = "World Lines";

	/** Default 'world area' layer name. */
	public static final String WORLD_AREA_LAYERSTR = "World Area";

	/** Serial ID for serialization. */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates and returns a new instance of QWClientMapBean.
	 * 
	 * @param clientObj
	 *            the QuakeWatch client
	 * @return a new QWClientMapBean object, or null if the client is null or
	 *         the earthquake layer could not be found
	 */
	public static QWClientMapBean createMapBean(final QWClient clientObj) {
		// initialize OpenMap environment object
		Environment.init();

		// if passed client object is null then return
		if (clientObj == null) { // argument was found to be in error
			return null; // return right now
		}

		// initialize QWRegionMouseMode objects
		QWRegionMouseMode.inititializeAll();

		// create new map bean
		final QWClientMapBean mapBean = new QWClientMapBean(clientObj);
		// The constructor does not fail when no earthquake layer exists, so the check is made
		// here.
		if (mapBean.eqLayerObj == null) {
			logger.error("Unable to find earthquake layer");
			return null;
		}

		return mapBean; // return the QWClientMapBean object
	}

	/**
	 * Test if two double values are equal to within a tolerance.
	 * 
	 * @param a
	 *            first value to be compared
	 * @param b
	 *            second value to be compared
	 * @return true if the values are equal; false if the values are not equal
	 */
	public static boolean approximatelyEqual(final double a, final double b) {
		// The tolerance is absolute and inclusive. For example, 1.000005 and 1.00001 differ by
		// 0.000005 and count as equal. Map scales in the thousands or more effectively need an
		// exact match.
		return Math.abs(a - b) <= DEFAULT_TOLERANCE;
	}

	/**
	 * Returns a value indicating whether a layer, upon it's failure to start
	 * loading, should be removed.
	 * 
	 * @param layer
	 *            the layer to test.
	 * @return true if the layer should be removed; false otherwise.
	 */
	private static boolean isLayerRemovedWithError(final Layer layer) {
		// if the layer is part of the shake map ensure it is removed.
		// some shakemap layers extend the Omutil IstiLocationLayer;
		// we check the location handlers to find if the stations handler
		// has been configured.
		if (layer instanceof ShakeMapLayer) {
			// Any failed ShakeMapLayer is removed rather than kept and flagged.
			return true;
		} else if (layer instanceof IstiLocationLayer) {
			final IstiLocationLayer locationLayer = (IstiLocationLayer) layer;
			final LocationHandler[] locationHandlers = locationLayer
					.getLocationHandlers();
			if (locationHandlers != null && locationHandlers.length > 0) {
				// Only the first location handler is checked. A layer whose stations handler sits
				// at a later index is kept.
				if (locationHandlers[0] instanceof ShakeMapStationsHandler) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Handles mouse events associated with updating labels with current pointer
	 * lon/lat location info.
	 */
	private class LatLonMouseHandler extends MouseAdapter implements
			MouseMotionListener {
		/** Flag set true when mouse is over window. */
		private boolean mouseEnteredFlag = false;

		/** Static point object used for efficiency. */
		private final Point2D staticPointObj = new Point2D.Double();

		/**
		 * Invoked when a mouse button is pressed on a component and then
		 * dragged.
		 * 
		 * @param evtObj
		 *            the MouseEvent received
		 */
		public void mouseDragged(final MouseEvent evtObj) {
			// Drags are handled as moves so the tracker keeps updating while a button is held.
			mouseMoved(evtObj); // call mouseMoved with dragged event
		}

		/**
		 * Invoked when the mouse cursor enters the map window bounds.
		 * 
		 * @param evtObj
		 *            the MouseEvent received
		 */
		public void mouseEntered(final MouseEvent evtObj) {
			mouseEnteredFlag = true; // set flag indicating mouse over window
		}

		/**
		 * Invoked when the mouse cursor leaves the map window bounds.
		 * 
		 * @param evtObj
		 *            the MouseEvent received
		 */
		public void mouseExited(final MouseEvent evtObj) {
			mouseEnteredFlag = false; // set flag indicating mouse not over win
			// Labels are cleared only when tracking is enabled. When it is disabled,
			// setShowTrackerFlag has already cleared them.
			if (showTrackerFlag) { // if enabled then
				clientObj.clearLatLonTracker(); // clear lon/lat tracker labels
			}
		}

		/**
		 * Invoked when the mouse cursor has been moved onto the map window.
		 * 
		 * @param evtObj
		 *            the MouseEvent received
		 */
		public void mouseMoved(final MouseEvent evtObj) {
			// if enabled and mouse is over window then get location of mouse
			if (showTrackerFlag && mouseEnteredFlag) {
				// Any exception while converting coordinates is ignored, and the tracker keeps its
				// last value.
				try { // wrap get-coordinates call in try-catch
					final Point2D llPointObj = getCoordinates(evtObj,
							staticPointObj);
					// A null result leaves the tracker labels unchanged.
					if (llPointObj != null) { // coordinates were returned
						// update latitude and longitude tracker labels
						clientObj.setLatLonTrackerPos(llPointObj.getY(),
								llPointObj.getX());
					}
				} catch (Exception e) { // catch any exception
					// empty exception handler
				}
			}
		}
	}

	private LayersMenu clientLayersMenuObj = null;

	/** QuakeWatch client using this map bean. */
	private final QWClient clientObj;

	/** Flag set true when finished in constructor. */
	private boolean constructorFinishedFlag = false;

	/** Default mouse mode ID. */
	private final String defaultMouseModeID;

	/** The reference to the earthquake layer. */
	private QWEarthquakeLayer eqLayerObj = null;

	/** The list of layers that caused an error at initialization. */
	private final Vector errorLayersListObj = new Vector();

	/** The reference to the global alarm-region layer. */
	private QWRegionLayer globalAlarmRegionLayerObj = null;

	/** Flag used to prevent recursions in projection listener. */
	private boolean inProjListenerFlag = false;

	/** Synchronization object for "last-map-changed" time. */
	private final Object lastProjChgdTimeSyncObj = new Object();

	/** System time of last change to map position, MS. */
	private long lastProjectionChangedTimeMs = 0;

	/** The IstiLayerHandler for the map. */
	private final IstiLayerHandler mapLayerHandler;

	/** Property handler this application. Used for LayerAdd Panel. */
	private PropertyHandler mapPropertyHandler = null;

	/** Mouse events handler for this map bean. */
	private final MouseDelegator mdObj;

	/** Measurement units. */
	private MeasurementUnits measurementUnits = new MeasurementUnits();

	/** Reset view command. */
	private final Action resetViewAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent evtObj) {
			setResetViewMapCenterScale();
		}
	};

	/** Reset zoom command. */
	private final Action resetZoomAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent evtObj) {
			setZoomScale();
		}
	};

	/** Flag set true to enable show/update of lon/lat tracker labels. */
	private boolean showTrackerFlag = true;

	/** Zoom IN factor for map (initialized in constructor). */
	private float zoomInFactor = 0.5f;

	/** Zoom OUT factor for map (initialized in constructor). */
	private float zoomOutFactor = 2.0f;

	/** URL object for "zoomOut.gif" resource. */
	private final URL zoomOutGifResUrlObj;

	/**
	 * Constructor.
	 * 
	 * @param clientObj
	 *            QuakeWatch client using this map bean
	 */
	private QWClientMapBean(final QWClient clientObj) {
		this.clientObj = clientObj;
		setupZoomFactorValues(clientObj.cfgObj.zoomFactorProp.floatValue());
		zoomOutGifResUrlObj = ZoomPanel.class.getResource("zoomOut.gif");
		addProjectionListener(new ProjectionListener() {
			@Override
			public void projectionChanged(final ProjectionEvent evtObj) {
				// setScale inside this listener fires another projection change. The flag makes
				// that nested call skip its body, so the clamp cannot recurse.
				if (!inProjListenerFlag) { // not already in listener method
					inProjListenerFlag = true; // indicate in listener method
					synchronized (lastProjChgdTimeSyncObj) {
						lastProjectionChangedTimeMs = System
								.currentTimeMillis();
					}
					// Clamping here catches every scale change, including those that bypass
					// zoom(). A scale such as 5000 is raised to MIN_ZOOM_SCALE and the listener
					// fires again.
					if (getScale() < MIN_ZOOM_SCALE) {
						setScale(MIN_ZOOM_SCALE);
					}
					inProjListenerFlag = false; // indicate done in method
				}
			}
		});
		// create mouse-delegator for this map bean
		mdObj = new MouseDelegator(this);

		// The modes array has one entry, so 0 is the only valid index.
		final int activeIdx = 0;

		final MapMouseMode[] modes = new MapMouseMode[] { new QWMouseMode(this,
				true), };
		IstiOmUtilFns.setDefaultMapMouseModes(modes);
		// This ID is kept so setActiveMouseModeWithID(null) can return to this mode.
		defaultMouseModeID = modes[activeIdx].getID(); // save default mode ID
		mdObj.setMouseModes(modes, activeIdx); // set QWMouseMode active
		// add listeners to display latitude and longitude
		final LatLonMouseHandler mouseHandlerObj = new LatLonMouseHandler();
		addMouseListener(mouseHandlerObj); // add our mouse listener
		addMouseMotionListener(mouseHandlerObj); // add our mouse motion list.
		// get default and current layer properties
		final Properties defaults = clientObj.cfgObj.defaultLayerProperties;
		final Properties props = clientObj.cfgObj.layerProperties;
		// The handler is kept for the IstiLayerAddPanel built in setupLayersMenu.
		mapPropertyHandler = new PropertyHandler(props); // save for layer add
		// set up layers
		mapLayerHandler = new IstiLayerHandler("openmap", props,
				LoggerFactory.getLogFile(), defaults, this);
		// set the tool tip enabled prop to change when reqd.
		clientObj.cfgObj.showMapToolTipProp.addDataChangedListener(new DataChangedListener() {
			@Override
			public void dataChanged(final Object sourceObj) {
				updateMapToolTipsEnabled();
			}
		});
		updateMapToolTipsEnabled();
		mapLayerHandler.addLayerStatusListener(new LayerStatusListener() {
			public void updateLayerStatus(final LayerStatusEvent evt) {
				// status codes for a failed layer
				if (evt.getStatus() == 8350 || evt.getStatus() == 8359) {
					final Layer layerObj = evt.getLayer();
					// Only layers implementing IstiLayerInformation that give a non-null error
					// string are recorded and hidden.
					if (layerObj instanceof IstiLayerInformation) {
						// test if a layer-initialization error occurred
						final IstiLayerInformation li = (IstiLayerInformation) layerObj;
						final String errorText = li.getErrorString();
						if (errorText != null) { // error occurred
							final String errStr = "Error initializing map layer \""
									+ layerObj.getName() + "\":  " + errorText;
							logger.warn(errStr);
							// The warning is logged on every failed-status event, but the client
							// is told only once per layer.
							if (!errorLayersListObj.contains(layerObj)) {
								// not yet in list; add and display error
								errorLayersListObj.add(layerObj);
								clientObj.reportLayerInitError(errStr);
							}
							// delay turning off visibility; OMUtil code
							// will set visible after failed-status returns
							delayedTurnLayerOff(layerObj);
						}
					}
				}
			}
		});
		mapLayerHandler.setDefaultProperties(defaults);
		mapLayerHandler.addLayerListener(this);
		// set ShakeMap layer placement and removal time
		mapLayerHandler.addPlaceLayerClassBeforeEntry(ShakeMapLayer.class,
				clientObj.cfgObj.shakeMapConfig.placeShakeMapLayersBeforeProp);
		mapLayerHandler.addPlaceLayerClassAfterEntry(ShakeMapLayer.class,
				clientObj.cfgObj.shakeMapConfig.placeShakeMapLayersAfterProp);
		mapLayerHandler.addLayerRemovalTime(ShakeMapLayer.class.getName(),
				clientObj.cfgObj.shakeMapConfig.maxShowShakeMapHoursProp);
		mapLayerHandler.start();
		// get any list of unremovable layers
		final String unremovableLayers = clientObj.cfgObj
				.getUnremovableLayers();
		// turn off duplicate visible layers from same location group
		final Layer[] layers = mapLayerHandler.getLayers();
		// Visible layers that share a LayerGroup are resolved in array order. The first visible
		// one stays on and every later visible one in that group is hidden. Layers in
		// LayerGroup.NONE are never touched.
		for (int i = 0; i < layers.length; ++i) {
			final Layer layer = layers[i];
			if (layer.isVisible()) {
				// check if layer is part of any group
				final LayerGroup group = LayerGroup.getLayerGroup(layer);
				if (group != LayerGroup.NONE) {
					// now we know the layer is part of a group to which only
					// one entry is allowed to be visible at any one time.
					for (int j = i + 1; j < layers.length; ++j) {
						final Layer olayer = layers[j];
						if (olayer.isVisible()) {
							final LayerGroup ogroup = LayerGroup
									.getLayerGroup(olayer);
							if (group == ogroup) {
								// now we know two layers in the same group are
								// visible so we turn off this one.
								olayer.setVisible(false);
							}
						}
					}
				}
			}
		}
		// If several QWEarthquakeLayer or QWRegionLayer instances exist, the last one in the array
		// is kept. createMapBean returns null when no earthquake layer is found.
		for (final Layer layer : layers) {
			if (layer instanceof QWEarthquakeLayer) {
				eqLayerObj = (QWEarthquakeLayer) layer;
				mapLayerHandler.addUnremovableLayer(eqLayerObj);
			} else if (layer instanceof QWRegionLayer) {
				globalAlarmRegionLayerObj = (QWRegionLayer) layer;
				mapLayerHandler.addUnremovableLayer(globalAlarmRegionLayerObj);
				clientObj.getClientConfigManager().alarmConfig
						.setRegionMgrObj(globalAlarmRegionLayerObj);
			} else { // not earthquake or global-region layer
				String prefixValue;
				if (unremovableLayers != null
						&& (prefixValue = layer.getPropertyPrefix()) != null) {
					// check if layer should be unremoveable
					if (unremovableLayers.indexOf(prefixValue) >= 0) {
						mapLayerHandler.addUnremovableLayer(layer);
					}
				}
			}
		}
		// add data-changed listener to setup zoom factor values
		clientObj.cfgObj.zoomFactorProp
				.addDataChangedListener(new DataChangedListener() {
					public void dataChanged(final Object obj) {
						setupZoomFactorValues(clientObj.cfgObj.zoomFactorProp
								.floatValue());
					}
				});
		// set map background color
		setBackgroundColor(clientObj.cfgObj.colorConfig.mapBackgroundColorProp
				.colorValue());
		// add data-changed listener to set map background color
		clientObj.cfgObj.colorConfig.mapBackgroundColorProp
				.addDataChangedListener(new DataChangedListener() {
					public void dataChanged(final Object obj) {
						setBackgroundColor(clientObj.cfgObj.colorConfig.mapBackgroundColorProp
								.colorValue());
					}
				});
		// setLayers saves configuration only once this is true, so layer events during
		// construction do not write the config.
		constructorFinishedFlag = true; // indicate finished in constructor
	}

	/**
	 * Centers the map on the location of the given Object.
	 * 
	 * @param obj
	 *            the shaking, seismic, or any alarm or alert event, or any
	 *            object that is a GeneralizedLocationInformation or GeneralLocation
	 */
	public void centerQuakeLocationSymbol(final Object obj) {
		final GeneralLocation locObj = obj instanceof GeneralLocation ? (GeneralLocation) obj
				: QWEarthquakeLayer.getGeneralLocation(obj);
		if (locObj == null) {
			return;
		}
		setCenter(locObj.lat, locObj.lon);
	}

	/**
	 * Performs the world-map layer upgrade procedure if necessary. For this
	 * upgrade the "World Lines" and "World Area" layers are removed.
	 * 
	 * @return true if changes were made; false otherwise.
	 */
	protected boolean checkDoWorldMapLayerSwap() {
		Layer worldMapLayerObj, worldLinesLayerObj, worldAreaLayerObj;
		List oldLyrsListObj;
		boolean returnFlag = false, layersErrorFlag, layersOKFlag, worldMapNewFlag = false, swapFlag =
				false;
		String nameStr, worldLinesPrefixStr, worldAreaPrefixStr;
		int linesLyrIdx, areaLyrIdx, wMapLyrIdx;
		Layer[] layersArr;
		Properties propsObj;
		Layer layerObj;

		worldMapLayerObj = null;
		try { // wrap the upgrade procedure code in a try block
			// if layers from file were unchanged after program upgrade then
			// do nothing
			if (!mapLayerHandler.getLayersChangedViaDefaultsFlag()) {
				logger.info("World-Map layer upgrade not performed because "
						+ "layers were unchanged after program upgrade");
				return false; // indicate layer upgrade was not performed
			}
			// get "World Map" layer
			if ((worldMapLayerObj = mapLayerHandler
					.getLayer(WORLD_MAP_LAYERSTR)) != null) {
				// get old (existing on disk) layers list; if "World Map"
				// already present then do nothing
				if ((oldLyrsListObj = mapLayerHandler
						.getOldLayersPropertyListObj()) != null
						&& oldLyrsListObj.indexOf(worldMapLayerObj
								.getPropertyPrefix()) < 0) { // World Map new
					// This is set before the swap checks so that the World Map visibility step
					// below still runs when the swap is aborted.
					worldMapNewFlag = true; // set flag indicating new World Map layer

					// check if "World Lines" and "World Area" can be swapped
					worldLinesLayerObj = mapLayerHandler
							.getLayer(WORLD_LINES_LAYERSTR);
					worldAreaLayerObj = mapLayerHandler
							.getLayer(WORLD_AREA_LAYERSTR);
					if (worldLinesLayerObj != null && worldAreaLayerObj != null) {
						// This is true only when both layers report an error. In that case the
						// visibility and property checks are skipped and the ordering check
						// decides.
						layersErrorFlag = worldLinesLayerObj instanceof IstiLayerInformation
								&& ((IstiLayerInformation) worldLinesLayerObj)
										.getErrorString() != null
								&& worldAreaLayerObj instanceof IstiLayerInformation
								&& ((IstiLayerInformation) worldAreaLayerObj)
										.getErrorString() != null;
						if (!layersErrorFlag
								&& (!worldLinesLayerObj.isVisible() || !worldAreaLayerObj
										.isVisible())) {
							logger.info("World-Map layer upgrade aborted because "
									+ "world-lines and world-area layers were not visible");
						} else {
							// get prefixes for accessing layer properties
							worldLinesPrefixStr = PropUtils
									.getScopedPropertyPrefix(worldLinesLayerObj);
							worldAreaPrefixStr = PropUtils
									.getScopedPropertyPrefix(worldAreaLayerObj);
							propsObj = clientObj.cfgObj.layerProperties;
							// if layers were not in error then check if in "old" state
							if (layersErrorFlag
									|| ("ff008c54".equalsIgnoreCase(propsObj
											.getProperty(worldLinesPrefixStr + "lineColor"))
											&& "0".equals(propsObj
													.getProperty(worldLinesPrefixStr
															+ "fillColor"))
											&& "0".equals(propsObj
													.getProperty(worldLinesPrefixStr
															+ "minZoomScaleVisible"))
											&& "0".equals(propsObj
													.getProperty(worldLinesPrefixStr
															+ "maxZoomScaleVisible"))
											&& "0".equals(propsObj
													.getProperty(worldAreaPrefixStr
															+ "lineColor"))
											&& "ffd2c9a1".equalsIgnoreCase(propsObj
													.getProperty(worldAreaPrefixStr
															+ "fillColor"))
											&& "0".equals(propsObj
													.getProperty(worldAreaPrefixStr
															+ "minZoomScaleVisible")) && "0"
											.equals(propsObj.getProperty(worldAreaPrefixStr
													+ "maxZoomScaleVisible")))) {
								// get list of layer objects
								layersArr = mapLayerHandler.getLayers();
								// set flag indicating all ordering is OK; clear indexes
								layersOKFlag = true;
								linesLyrIdx = areaLyrIdx = wMapLyrIdx = -1;
								// test for ordering of layers and index of target
								for (int i = 0; i < layersArr.length; ++i) { // for each layer
									// A layer whose name contains "cayman" in any case aborts the
									// swap.
									if ((layerObj = layersArr[i]) != null
											&& (nameStr = layerObj.getName()) != null
											&& nameStr.toLowerCase().indexOf("cayman") >= 0) {
										// "Cayman" layer found
										layersOKFlag = false; // disable swap
										logger.info("World-Map layer upgrade aborted because "
												+ "\"Cayman\" layer is present");
										break;
									}
									// Ordering rule: World Lines must come before World Area in
									// the array. Only ShakeMapLayer or ShakeMapStationsLayer
									// instances may sit between them.
									if (layerObj.equals(worldLinesLayerObj)) { // this is lines lyr
										linesLyrIdx = i; // hold index
									} else if (layerObj.equals(worldAreaLayerObj)) { // area layer
										areaLyrIdx = i; // hold index
										// if lines not found yet then disable swap
										if (linesLyrIdx < 0) {
											layersOKFlag = false; // disable swap
											logger.info("World-Map layer upgrade aborted because "
													+ "world-area layer above world-lines layer");
											break;
										}
									} else if (layerObj.equals(worldMapLayerObj)) { // World Map lyr
										wMapLyrIdx = i; // hold index
									} else { // some other layer
										if (linesLyrIdx >= 0 && areaLyrIdx < 0) {
											// between lines and area; check if OK to move
											if (!(layerObj instanceof ShakeMapLayer) && !(layerObj instanceof ShakeMapStationsLayer)) {
												// layer not allowed; disable swap
												layersOKFlag = false; // disable swap
												logger.info("World-Map layer upgrade aborted because "
														+ "non-ShakeMap layer between "
														+ "world-lines and world-area");
												break;
											}
										}
									}
								}
								if (layersOKFlag) { // all layers were found to be in correct order
									// remove "World Lines" and "World Area" layers
									mapLayerHandler.removeLayer(worldLinesLayerObj);
									mapLayerHandler.removeLayer(worldAreaLayerObj);
									// check if World Map layer should be moved; not if it was
									// adjacent to the World Lines and Area layers
									if (linesLyrIdx > 0 && areaLyrIdx > 0
											&& wMapLyrIdx > 0
											&& (wMapLyrIdx != linesLyrIdx - 1 || wMapLyrIdx != areaLyrIdx - 2)
											&& (wMapLyrIdx != linesLyrIdx + 2 || wMapLyrIdx != areaLyrIdx + 1)) {
										// World Map layer not adjacent to layers needing removal
										mapLayerHandler
												.moveLayer(worldMapLayerObj, (areaLyrIdx - 2));
									}
									swapFlag = returnFlag = true; // set flags
									// clear placeShakeMapLayersAfterProp if it names the
									// removed "World Lines" layer
									if (WORLD_MAP_LAYERSTR
											.equalsIgnoreCase(clientObj.cfgObj.shakeMapConfig.placeShakeMapLayersBeforeProp
													.stringValue())
											&& WORLD_LINES_LAYERSTR
													.equalsIgnoreCase(clientObj.cfgObj.shakeMapConfig.placeShakeMapLayersAfterProp
															.stringValue())) {
										clientObj.cfgObj.shakeMapConfig.placeShakeMapLayersAfterProp
												.setValue("");
									}
									// indicate layer upgrade successful
									logger.info("World-Map layer upgrade successful "
											+ "(\"" + WORLD_LINES_LAYERSTR + "\" and \"" + WORLD_AREA_LAYERSTR + "\" layers removed)");
								}
							} else {
								// values not set to default "old" settings; abort swap
								logger.info("World-Map layer upgrade aborted because layer "
										+ "properties did not contain the expected default values");
							}
						}
					} else {
						logger.info("World-Map layer upgrade aborted because "
								+ "world-lines and/or world-area layer(s) not found");
					}
				} else { // World Map present
					logger.info("World-Map layer upgrade aborted because World-Map "
							+ "layer existed before upgrade");
				}
			} else {
				logger.info("World-Map layer upgrade aborted because World-Map "
						+ "layer not found");
			}
		} catch (final Exception ex) { // log exception
			logger.warn("Error handling World-Map layer upgrade:  " + ex);
			logger.warn(UtilFns.getStackTraceString(ex));
		}
		// This runs even if the upgrade block above threw an exception.
		try { // wrap the upgrade procedure code in a try block
			// if a new World Map layer was found then turn visibility on
			// (do this regardless of whether world-map upgrade was performed)
			if (worldMapLayerObj != null && worldMapNewFlag) {
				// turn on new "World Map" layer and do forced save-props
				mapLayerHandler.turnLayerOn(swapFlag, worldMapLayerObj);
				returnFlag = true; // set flag indicating changes
			}
		} catch (final Exception ex) { // log exception
			logger.warn("Error setting World-Map visibility:  " + ex);
			logger.warn(UtilFns.getStackTraceString(ex));
		}
		return returnFlag; // return flag indicating changes were made
	}

	/**
	 * Checks all layers in the mapLayerHandler for any errors during loading.
	 * 
	 * @return true if a layer with an error was found and kept.
	 */
	public boolean checkLayerErrors() {
		boolean retFlag = false;
		// check for layer errors
		final Layer[] allLayers = mapLayerHandler.getLayers();
		for (int i = 0; i < allLayers.length; ++i) {
			final Layer layer = allLayers[i];
			if (layer instanceof IstiLayerInformation) {
				final String errorString = ((IstiLayerInformation) layer)
						.getErrorString();
				if (errorString != null) {
					final String message = "IstiLayerHandler:  error loading layer \""
							+ layer.getName() + "\": " + errorString;
					// special test for the layer being removed
					if (isLayerRemovedWithError(layer)) {
						// Failed ShakeMap layers are removed by name and do not make this method
						// return true. Other failed layers are recorded once in
						// errorLayersListObj.
						final String layerName = layer.getName();
						mapLayerHandler.removeLayer(layerName);
						logger.warn(message + ", the layer was removed.");
					} else {
						if (!errorLayersListObj.contains(layer)) {
							// not yet in list; add to list
							errorLayersListObj.add(layer);
						}
						retFlag = true;
						logger.warn(message);
					}
				}
			}
		}
		return retFlag;
	}

	/**
	 * Creates and returns the map tools tool bar.
	 * 
	 * @param centerLatVal
	 *            default map center latitude value
	 * @param centerLonVal
	 *            default map center longitude value
	 * @return a tools tool bar object to hold the tools
	 */
	public JToolBar createToolBar(final float centerLatVal,
			final float centerLonVal) {
		final OMToolSet toolSetObj = new OMToolSet();
		final Properties toolSetPropsObj = new Properties();
		// The scale tool is turned off in the tool set.
		toolSetPropsObj.setProperty("addScale", "false");
		toolSetObj.setProperties(toolSetPropsObj);
		toolSetObj.setupListeners(this); // set up the tool listeners
		NavigatePanel navPanelObj;
		if ((navPanelObj = toolSetObj.getNavigatePanel()) != null) {
			// set default center values
			navPanelObj.setDefaultCenter(centerLatVal, centerLonVal);
			GuiUtilFns.setButtonsContentAreaFilled(navPanelObj, false);
		}
		ZoomPanel zoomPanelObj;
		if ((zoomPanelObj = toolSetObj.getZoomPanel()) != null) {
			zoomPanelObj.setZoomInFactor(zoomInFactor);
			zoomPanelObj.setZoomOutFactor(zoomOutFactor);
			GuiUtilFns.setButtonsContentAreaFilled(zoomPanelObj, false);
		}
		// create reset-view button
		final JButton rvButtonObj = new JButton("Reset View");
		rvButtonObj.setToolTipText("Reset map center and zoom");
		rvButtonObj.addActionListener(resetViewAction);
		// create reset-zoom button
		final JButton rzButtonObj = new JButton("Reset Zoom") {
			private static final long serialVersionUID = 1L;
			final NumberFormat scaleFmtObj = UtilFns.createFloatNumberFormat(1);

			// The tooltip shows the live scale, e.g. "Reset map zoom (current=...)". With no
			// tooltip text set it returns null, so no tooltip appears.
			public String getToolTipText() { // display "current" in tooltip
				String str;
				return (((str = super.getToolTipText()) != null) ? (str
						+ " (current=" + scaleFmtObj.format(getScale()) + ")")
						: null);
			}

			public void setToolTipText(final String str) {
				super.setToolTipText(str);
				// Grouping is turned off whenever the text is set, so the scale shows without
				// thousands separators.
				scaleFmtObj.setGroupingUsed(false);
			}
		};
		rzButtonObj.setToolTipText("Reset map zoom");
		rzButtonObj.addActionListener(resetZoomAction);
		// create panel with stacked buttons
		final JPanel buttonPanelObj = new JPanel(new GridBagLayout());
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(0, 4, 1, 0);
		buttonPanelObj.add(rvButtonObj, constraints);
		constraints.gridy++;
		constraints.insets = new Insets(1, 4, 0, 0);
		buttonPanelObj.add(rzButtonObj, constraints);
		// create tool "panel" (actually JToolBar obj)
		final ToolPanel toolPanelObj = new ToolPanel();
		toolPanelObj.setFloatable(true);
		toolPanelObj.add((Tool) toolSetObj);
		final GridBagConstraints bpConstraintsObj = new GridBagConstraints();
		bpConstraintsObj.weightx = 1.0;
		bpConstraintsObj.gridx = 1;
		bpConstraintsObj.anchor = GridBagConstraints.CENTER;
		toolPanelObj.add(buttonPanelObj, bpConstraintsObj);
		return toolPanelObj;
	}

	/**
	 * Creates and starts a new thread to turn visibility off for the given
	 * layer after a delay. This is used to correct for OMUtil code that will
	 * turn on visibility for a failed layer after returning a 'failed' status.
	 * 
	 * @param layerObj
	 *            layer to have visibility turned off
	 */
	private void delayedTurnLayerOff(final Layer layerObj) {
		new Thread("delayedTurnLayerOff") {
			public void run() {
				try { // delay briefly
					// After 100 ms, or at once if interrupted, the layer is hidden on the event
					// thread.
					sleep(100);
				} catch (InterruptedException e) { // interrupted
				}
				SwingUtilities.invokeLater(new Runnable() { // event thread
							public void run() {
								// turn layer off and do forced save of props
								mapLayerHandler.turnLayerOn(false, layerObj);
							}
						});
			}
		}.start(); // start the thread
	}

	/**
	 * Executes the update of the menu items for the map layers in the Layers
	 * menu. This method must be called from the Swing event-dispatch thread.
	 */
	protected void doUpdateLayersMenuItems() {
		if (clientLayersMenuObj != null) {
			// move the "Edit Layers" and "Add Layers" items to the top
			// of the menu, followed by the separator (if present)
			try { // setup menu by moving edit and add items up if present
				final JMenuItem editMenuItemObj = clientLayersMenuObj.getEdit();
				final int editItemIdx = clientLayersMenuObj.getPopupMenu()
						.getComponentIndex(editMenuItemObj);
				// The add item is taken to be the entry right after the edit item, and the
				// separator the entry right before it. Both are looked up only when the edit item
				// is below index 0.
				final Component addMenuItemObj = ((editItemIdx > 0) && (editItemIdx < clientLayersMenuObj
						.getMenuComponentCount() - 1)) ? clientLayersMenuObj
						.getMenuComponent(editItemIdx + 1) : null;
				final Component separatorItemObj = (editItemIdx > 0) ? clientLayersMenuObj
						.getMenuComponent(editItemIdx - 1) : null;
				if (separatorItemObj != null
						&& separatorItemObj instanceof JSeparator) {
					// separator present before edit item; move it up;
					clientLayersMenuObj.remove(separatorItemObj);
					// Each item goes in at index 0, so the last one inserted ends on top. The
					// final order is edit item, add item, then separator.
					clientLayersMenuObj.insertSeparator(0);
				}
				if (addMenuItemObj != null
						&& addMenuItemObj instanceof JMenuItem) {
					// add menu item present; move it to top of menu
					clientLayersMenuObj.remove(addMenuItemObj);
					clientLayersMenuObj.insert((JMenuItem) addMenuItemObj, 0);
				}
				if (editMenuItemObj != null) {
					// edit menu item present; move it to top of menu
					clientLayersMenuObj.remove(editMenuItemObj);
					clientLayersMenuObj.insert(editMenuItemObj, 0);
				}
			} catch (Exception ex) { // just log exception
				logger.debug("QWClientMapBean:  Error moving 'edit' and "
						+ "'add' items to top of 'Layers' menu:  " + ex);
				logger.debug(UtilFns.getStackTraceString(ex));
			}
			// add or remove icon on menu items for layers with
			// a -current- min/max zoom scale visible value set
			if (mapLayerHandler != null && zoomOutGifResUrlObj != null) {
				try { // try to set or clear icons for all menu items
					final Component[] itemsArr = clientLayersMenuObj
							.getMenuComponents();
					for (int i = 0; i < itemsArr.length; ++i) {
						Component compObj;
						if ((compObj = itemsArr[i]) instanceof JCheckBoxMenuItem) {
							final JMenuItem itemObj = (JCheckBoxMenuItem) compObj;
							String nameStr;
							Layer layerObj;
							// Menu items are matched to layers by the item's text, taken as the
							// layer name.
							if ((nameStr = itemObj.getText()) != null
									&& (layerObj = mapLayerHandler
											.getLayer(nameStr)) != null) {
								// layer found
								if (layerObj instanceof ZoomScaleVisibleLayer
										&& layerObj.isVisible()
										&& ((ZoomScaleVisibleLayer) layerObj)
												.getOutsideZoomScaleVisibleFlag()) {
									// layer is hidden via zoom scale;
									// if icon not yet set then set it now
									if (itemObj.getIcon() == null) {
										itemObj.setIcon(new ImageIcon(
												zoomOutGifResUrlObj));
										itemObj.setToolTipText("Layer hidden via min/max zoom scale visible");
									}
								} else if (itemObj.getIcon() != null) {
									// icon previously set on item now
									// clear it
									itemObj.setIcon(null);
									itemObj.setToolTipText(null);
								}
								String errStr;
								// A layer with a non-empty error string is shown in red. This
								// tooltip replaces any zoom-scale tooltip.
								if (layerObj instanceof IstiLayerInformation
										&& ((errStr = ((IstiLayerInformation) layerObj)
												.getErrorString()) != null)
										&& errStr.length() > 0) {
									// layer with error
									if (!Color.red.equals(itemObj
											.getForeground())) {
										itemObj.setForeground(Color.red);
										itemObj.setToolTipText("Layer errors; see \"Edit Layers\" menu item for details");
									}
								} else if (Color.red.equals(itemObj
										.getForeground())) {
									// layer does not have error but has
									// been previously marked with red;
									// clear mark and tool-tip
									itemObj.setForeground(Color.black);
									// When the error mark is cleared, the tooltip is kept while a
									// zoom icon is still shown.
									if (itemObj.getIcon() == null) {
										// if no icon then clear tool-tip
										itemObj.setToolTipText(null);
									}
								}
							}
						}
					}
				} catch (Exception ex) { // just log exception
					logger.debug("QWClientMapBean:  Error updating "
							+ "'Layers' menu items:  " + ex);
					logger.debug(UtilFns.getStackTraceString(ex));
				}
			}
		}
	}

	/**
	 * Drills down on the given shaking, quake or alarm pick or region by
	 * centering the map on it and reducing the zoom scale to the drill-down
	 * value if necessary.
	 * 
	 * @param obj
	 *            the shaking, seismic, or any alarm or alert event, or any
	 *            object that is a GeneralizedLocationInformation or
	 *            GeneralLocationInformation or a GeneralizedPickInformation or
	 *            GeneralPickInformation; if null nothing is done.
	 */
	public void drillDownToEventSymbol(final Object obj) {
		if (obj != null) {
			// Off the event thread, centering is queued, so it may run after the scale check
			// below.
			centerQuakeLocationSymbol(obj);
			final float scaleVal = clientObj.cfgObj.drillDownZoomScaleValueProp
					.floatValue();
			// This only ever zooms in. At scale 5,000,000 with a drill value of 1,000,000 the
			// scale becomes 1,000,000; at 500,000 it stays unchanged.
			if (getScale() > scaleVal) { // value set is smaller
				setScale(scaleVal);
			}
		}
	}

	/**
	 * Sets the map zoom scale to the drill-down value if enabled in settings.
	 * 
	 * @return true if map scale changed.
	 */
	public boolean drillDownZoomScale() {
		// Unlike drillDownToEventSymbol, this sets the scale even if it zooms out.
		if (clientObj.cfgObj.drillDownZoomScaleEnabledProp.booleanValue()) {
			setScale(clientObj.cfgObj.drillDownZoomScaleValueProp
					.floatValue());
			return true;
		}
		return false;
	}

	/**
	 * Notify all active ProjectionListeners that the projection has changed.
	 */
	protected void fireProjectionChanged() {
		super.fireProjectionChanged(); // call method in parent
		// Every projection change starts a new delayed menu-update thread.
		updateLayersMenuItems(); // update menu items
	}

	/**
	 * Gets the default mouse mode ID.
	 * 
	 * @return the default mouse mode ID
	 */
	public String getDefaultMouseModeID() {
		return defaultMouseModeID;
	}

	/**
	 * Gets the earthquake layer.
	 * 
	 * @return the earthquake layer
	 */
	public QWEarthquakeLayer getEarthquakeLayer() {
		return eqLayerObj;
	}

	/**
	 * Gets the names of any layers that caused an error at
	 * initialization, separated by ", ".
	 * 
	 * @return the names of any layers that caused an error at
	 *         initialization, separated by ", ", or null if there were
	 *         none.
	 */
	public String getErrorLayerNamesStr() {
		if (errorLayersListObj.size() <= 0) {
			return null;
		}
		final StringBuffer buff = new StringBuffer();
		Object obj;
		// The loop reads an element before testing hasNext, so it depends on the size check above
		// for a non-empty list. Entries that are not layers still get a ", " separator. Two layers
		// give "\"A\", \"B\"".
		for (final Iterator iterObj = new ModIterator(errorLayersListObj); true;) {
			if ((obj = iterObj.next()) instanceof Layer) {
				buff.append("\"" + ((Layer) obj).getName() + "\"");
			}
			if (!iterObj.hasNext()) {
				break;
			}
			buff.append(", ");
		}
		return buff.toString();
	}

	/**
	 * Gets the global-alarm region layer.
	 * 
	 * @return the global-alarm region layer
	 */
	public QWRegionLayer getGlobalAlarmRegionLayer() {
		return globalAlarmRegionLayerObj;
	}

	/**
	 * Gets the system time of the last change to the map position.
	 * 
	 * @return the system time of the last change to the map position, in ms
	 */
	public long getLastProjectionChangedTimeMs() {
		// The time is a long written on the event thread and read elsewhere. Java does not
		// guarantee atomic long reads and writes, so both sides lock.
		synchronized (lastProjChgdTimeSyncObj) {
			return lastProjectionChangedTimeMs;
		}
	}

	/**
	 * Returns the layer handler.
	 * 
	 * @return the layer handler.
	 */
	public IstiLayerHandler getLayerHandler() {
		return mapLayerHandler;
	}

	/**
	 * Returns the measurment units for this information object.
	 * 
	 * @return the measurment units; one of the MU_* constant values in the
	 *         {@link com.fendalia.util.MeasurementUnitsInformation} class.
	 */
	public int getMeasurementUnits() {
		return measurementUnits.getMeasurementUnits();
	}

	/**
	 * Determine if lon/lat tracker-labels display is enabled.
	 * 
	 * @return true if lon/lat tracker-labels display is enabled; false if not
	 */
	public boolean getShowTrackerFlag() {
		return showTrackerFlag;
	}

	/**
	 * Checks if the current map center and scale settings approximately (within
	 * a tolerance) equals the "Reset View" settings.
	 * 
	 * @return true if "Reset View" equal map center and scale settings;
	 *         false if not
	 */
	public boolean isResetViewMapCenterScale() {
		final Point2D center = getCenter();
		final float scaleValue = getScale();
		return isResetViewMapCenterScale(center, scaleValue);
	}

	/**
	 * Checks if the given map center and scale settings approximately (within a
	 * tolerance) equals the "Reset View" settings.
	 * 
	 * @param center
	 *            map center value to be tested
	 * @param scaleValue
	 *            map scale value to be tested
	 * @return true if "Reset View" equal given map center and scale settings;
	 *         false if not
	 */
	private boolean isResetViewMapCenterScale(final Point2D center,
			final float scaleValue) {
		return approximatelyEqual(scaleValue,
				clientObj.cfgObj.resetMapScaleProp.floatValue())
				&& approximatelyEqual(center.getY(), clientObj.cfgObj.resetCenterLatitudeProp
						.doubleValue())
				&& approximatelyEqual(center.getX(), clientObj.cfgObj.resetCenterLongitudeProp
						.doubleValue());
	}

	/**
	 * Pans the map.
	 * 
	 * @param degVal
	 *            the pan azimuth, in degrees
	 */
	public void panMapBean(final float degVal) {
		if (SwingUtilities.isEventDispatchThread()) {
			pan(new PanEvent(this, degVal));
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					pan(new PanEvent(QWClientMapBean.this, degVal));
				}
			});
		}
	}

	/**
	 * Saves the current center and scale as the "Reset View" settings.
	 */
	public void saveCurrentMapAsResetView() {
		final Point2D center = getCenter();
		final float scaleValue = getScale();
		// The comparison uses the absolute tolerance, so only a scale or center change larger than
		// DEFAULT_TOLERANCE is saved.
		if (!isResetViewMapCenterScale(center, scaleValue)) {
			// values differ from "Reset View"; save as "Reset View"
			clientObj.cfgObj.resetMapScaleProp
					.setValue(Double.valueOf(scaleValue));
			clientObj.cfgObj.resetCenterLatitudeProp
					.setValue(Double.valueOf(center.getY()));
			clientObj.cfgObj.resetCenterLongitudeProp
					.setValue(Double.valueOf(center.getX()));
			clientObj.saveConfiguration(true, true); // save client CFG props
			logger.debug("Saving current map as 'Reset View':  "
					+ center.getY() + "," + center.getX() + ", " + scaleValue);
		} else { // values equal "Reset View"; just log info message
			logger.debug("Saving current map as 'Reset View':  no change");
		}
	}

	/**
	 * Set the active mouse mode to the one with the given ID.
	 * 
	 * @param MouseModeID
	 *            the mouse mode ID to set as activated
	 */
	public void setActiveMouseModeWithID(String MouseModeID) {
		// A null ID selects the default mode saved in the constructor.
		if (MouseModeID == null) {// set default mouse mode ID
			MouseModeID = getDefaultMouseModeID();
		}
		// if mouse mode is not already active then activate it now
		if (!mdObj.getActiveMouseMode().getID().equals(MouseModeID)) {
			mdObj.setActiveMouseModeWithID(MouseModeID);
		}
	}

	/**
	 * Sets the center map latitude and longitude, in decimal degrees.
	 * 
	 * @param latVal
	 *            the latitude of the map center point (decimal degrees;
	 *            positive is North latitude, negative is South latitude)
	 * @param lonVal
	 *            the longitude of the map center point (decimal degrees;
	 *            positive is East longitude, negative is West longitude)
	 */
	public void setCenter(final float latVal, final float lonVal) {
		// Off the event thread the change is queued, so getCenter called right after may still
		// return the old center.
		if (SwingUtilities.isEventDispatchThread()) {
			super.setCenter(latVal, lonVal);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					QWClientMapBean.super.setCenter(latVal, lonVal);
				}
			});
		}
	}

	/**
	 * Sets the center map latitude and longitude, in decimal degrees, and also
	 * the scale.
	 * 
	 * @param latVal
	 *            the latitude of the map center point (decimal degrees;
	 *            positive is North latitude, negative is South latitude)
	 * @param lonVal
	 *            the longitude of the map center point (decimal degrees;
	 *            positive is East longitude, negative is West longitude)
	 * @param scaleVal
	 *            scale for map settings
	 */
	public void setCenterAndScale(final double latVal, final double lonVal,
			final float scaleVal) {
		if (SwingUtilities.isEventDispatchThread()) {
			// Center and scale are applied in one step on the event thread. The projection
			// listener still clamps the scale afterwards.
			super.setCenter(latVal, lonVal);
			super.setScale(scaleVal);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					QWClientMapBean.super.setCenter(latVal, lonVal);
					QWClientMapBean.super.setScale(scaleVal);
				}
			});
		}
	}

	/**
	 * Sets the layers to be displayed.
	 * 
	 * @param evt
	 *            the event describing which layer to set and its status.
	 */
	@Override
	public void setLayers(final LayerEvent evt) {
		super.setLayers(evt);
		// This runs on every layer event so newly added layers pick up the current units.
		updateMeasurementUnits();
		// ALL-type events do not copy properties or save. Otherwise the client's layer properties
		// are cleared and refilled from the handler, so removed layers drop out.
		if (evt.getType() != LayerEvent.ALL) {
			// get updated properties and save in client props
			clientObj.cfgObj.layerProperties.clear();
			mapLayerHandler.getProperties(clientObj.cfgObj.layerProperties);
			// save configuration only after constructor has finished
			if (constructorFinishedFlag) {
				clientObj.saveConfiguration(true, false);
			}
			updateLayersMenuItems(); // update checkboxes
		}
	}

	/**
	 * Sets the measurement units.
	 * 
	 * @param mu
	 *            the measurement units to set; one of the MU_* constant values
	 *            in the {@link com.fendalia.util.MeasurementUnitsInformation}
	 *            class.
	 */
	public void setMeasurementUnits(final int mu) {
		measurementUnits.setMeasurementUnits(mu);
		updateMeasurementUnits();
	}

	/**
	 * Sets the map center and scale to the "reset view" values.
	 */
	public void setResetViewMapCenterScale() {
		setCenterAndScale(clientObj.cfgObj.resetCenterLatitudeProp
				.doubleValue(),
				clientObj.cfgObj.resetCenterLongitudeProp.doubleValue(),
				clientObj.cfgObj.resetMapScaleProp.floatValue());
	}

	/**
	 * Tells the Projection's Proj that its scale on the map has changed.
	 * 
	 * @param scaleVal
	 *            Scale from the projection's POV
	 */
	public void setScale(final float scaleVal) {
		if (SwingUtilities.isEventDispatchThread()) {
			super.setScale(scaleVal);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					QWClientMapBean.super.setScale(scaleVal);
				}
			});
		}
	}

	/**
	 * Set flag enabling show/update of lon/lat tracker labels.
	 * 
	 * @param showFlag
	 *            true if lon/lat tracker labels should be shown/updated
	 */
	public void setShowTrackerFlag(final boolean showFlag) {
		showTrackerFlag = showFlag;
		if (!showFlag) { // tracker-labels disabled
			clientObj.clearLatLonTracker(); // clear tracker labels
		}
	}

	/**
	 * Sets up the layers menu to allow the user to show/hide layers and edit
	 * layer properties.
	 * 
	 * @param layersMenuItem
	 *            the layers menu item
	 * @return true if setup succeeded; false if not
	 */
	public boolean setupLayersMenu(final Object layersMenuItem) {
		if (!(layersMenuItem instanceof LayersMenu)) {
			return false;
		}
		clientLayersMenuObj = (LayersMenu) layersMenuItem;
		clientLayersMenuObj.setLayerHandler(mapLayerHandler);
		final IstiLayersPanel layersPanelObj = new IstiLayersPanel(
				mapLayerHandler);
		clientLayersMenuObj.setupEditLayersButton(layersPanelObj);
		final IstiLayerAddPanel layerAddPanelObj = new IstiLayerAddPanel(
				mapPropertyHandler, mapLayerHandler);
		layerAddPanelObj.setEditLayersActionListener(layersPanelObj
				.getActionListener());
		layersPanelObj.setLayerAddPanel(layerAddPanelObj);
		clientLayersMenuObj.setupLayerAddButton(layerAddPanelObj);
		layersPanelObj.setLayerHandler(mapLayerHandler);
		final File cwdFileObj = new File(".");
		File fileObj;
		fileObj = new File(cwdFileObj, "gdata");
		// If there is no "gdata" folder under the working directory, the file chooser starts in
		// the working directory itself.
		if (!fileObj.isDirectory()) {
			fileObj = cwdFileObj;
		}
		layerAddPanelObj.setCurrentChooserDirectory(fileObj);
		layerAddPanelObj
				.setRemoteLayersLocationProp(clientObj.cfgObj.remoteLayersLocationProp);
		layerAddPanelObj.setDownloadLayerDirectory(QWClient.fromBaseDir("gdata"));
		return true;
	}

	/**
	 * Calculates zoom factors for zoom in and zoom out.
	 * 
	 * @param zoomFactorVal
	 *            the zoom factor value for zoom-out; inverse is used for
	 *            zoom-in
	 */
	private void setupZoomFactorValues(final float zoomFactorVal) {
		// For example, factor 2 gives zoom-in 0.5 and zoom-out 2. A factor of 0 gives zoom-in 1.0
		// and zoom-out 0.
		zoomInFactor = (zoomFactorVal != 0.0f) ? (1.0f / zoomFactorVal) : 1.0f;
		zoomOutFactor = zoomFactorVal;
	}

	/**
	 * Sets the map center and scale to the user values.
	 */
	public void setUserMapCenterScale() {
		setCenterAndScale(clientObj.cfgObj.userCenterLatitudeProp
				.doubleValue(),
				clientObj.cfgObj.userCenterLongitudeProp.doubleValue(),
				clientObj.cfgObj.userMapScaleProp.floatValue());
	}

	/**
	 * Sets the map zoom scale to the "reset view" scale value.
	 */
	public void setZoomScale() {
		setScale(clientObj.cfgObj.resetMapScaleProp.floatValue());
	}

	/**
	 * Stops the removal process on the layer handler.
	 */
	public void stopLayerHandlerRemovalProcess() {
		mapLayerHandler.stop();
	}

	/**
	 * Updates the menu items for the map layers in the Layers menu, using a
	 * thread to delay the update for about 1/2 second before the update is done.
	 */
	protected void updateLayersMenuItems() {
		new Thread("updateLayersMenuItems") {
			public void run() {
				try { // delay briefly
					// After about 500 ms, or at once if interrupted, the menu update runs on the
					// Swing thread.
					sleep(500);
				} catch (InterruptedException e) { // slept interrupted
				}
				SwingUtilities.invokeLater(new Runnable() { // swing thread
							public void run() { // perform update
								doUpdateLayersMenuItems();
							}
						});
			}
		}.start(); // start the thread
	}

	/**
	 * Set tool tip usage base on configuration.
	 */
	public void updateMapToolTipsEnabled() {
		if (mapLayerHandler != null) {
			mapLayerHandler.setToolTipEnabled(
						clientObj.cfgObj.showMapToolTipProp.booleanValue()
							&& clientObj.isClientWindowActive());
		}
	}
	
	/**
	 * Sets the current measurement units on any applicable layers.
	 */
	public void updateMeasurementUnits() {
		final Layer[] allLayers = mapLayerHandler.getLayers();
		for (int i = 0; i < allLayers.length; ++i) {
			final Layer layer = allLayers[i];
			// Only layers implementing MeasurementUnitsInformation receive the units.
			if (layer instanceof MeasurementUnitsInformation) {
				final MeasurementUnitsInformation muInfo = (MeasurementUnitsInformation) layer;
				muInfo.setMeasurementUnits(measurementUnits
						.getMeasurementUnits());
			}
		}
	}

	/**
	 * Zoom the map in or out relative to the current position.
	 * 
	 * @param evt
	 *            the zoom request (absolute or relative); if the service is
	 *            neither absolute nor relative it will be ignored.
	 */
	public void zoom(final ZoomEvent evt) {
		float newScale;
		if (evt.isAbsolute()) {
			newScale = evt.getAmount();
		} else if (evt.isRelative()) {
			// For example, scale 20000 with relative amount 0.5 gives 10000. That is below
			// MIN_ZOOM_SCALE, so 12207.031 is used.
			newScale = getScale() * evt.getAmount();
		} else { // can't handle zoom type
			return;
		}
		if (newScale < MIN_ZOOM_SCALE) {
			newScale = MIN_ZOOM_SCALE;
		}
		setScale(newScale);
	}

	/**
	 * Sets the map scale (zoom).
	 * 
	 * @param zoomVal
	 *            amount to zoom-out (positive) or in (negative)
	 */
	public void zoomMapBean(final int zoomVal) {
		if (SwingUtilities.isEventDispatchThread()) {
			// The amount is zoomVal times the factor. With zoom-out factor 2, zoomVal 2 gives
			// amount 4 and the scale quadruples. zoomVal -1 gives 0.5 and the scale halves.
			// zoomVal 0 gives amount 0, and the result is clamped to MIN_ZOOM_SCALE.
			zoom(new ZoomEvent(this, ZoomEvent.RELATIVE,
					(zoomVal >= 0) ? (zoomVal * zoomOutFactor)
							: (-zoomVal * zoomInFactor)));
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					zoom(new ZoomEvent(QWClientMapBean.this,
							ZoomEvent.RELATIVE, (zoomVal >= 0) ? (zoomVal * zoomOutFactor)
									: (-zoomVal * zoomInFactor)));
				}
			});
		}
	}
}
