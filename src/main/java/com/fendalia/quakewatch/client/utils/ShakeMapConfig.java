package com.fendalia.quakewatch.client.utils;

import com.bbn.openmap.Layer;
import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.gui.ShakeMapLayer;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.StringConstants;
import com.fendalia.util.TimeConstants;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gis.GisUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Encapsulates config items shared between ShakeMapLayer and ShakeMapFileManager.
 */
public class ShakeMapConfig implements StringConstants, TimeConstants
{
	public static final String DEF_SHAKEMAP_AFTERSTR = "";   //default layer name to place ShakeMaps after
	public static final String DEF_SHAKEMAP_BEFORESTR = "World Map";   //default layer name to place ShakeMaps before
	private static final Logger logger = LoggerFactory.getLogger(ShakeMapConfig.class);
	public static final String OLD_SHAKEMAP_AFTERSTR = "World Lines";   //old layer name to place ShakeMaps after

	/**
	 * the default directory in which to save and load ShakeMaps files.
	 */
	public static final String SHAKEMAP_DIRECTORY = "ShakeMaps";
	public static final String SHAKEMAP_GROUP = "ShakeMap";

	public final CfgPropItem adjacentShakeMapDistProp;     //distance for ignoring adjacent ShakeMaps
	public final CfgPropItem bigShakeMapsOnTopFlagProp;    //flag for putting larger ShakeMaps on top
	public final CfgPropItem displayShakeMapsMagProp;      //minimum magnitude ShakeMaps to always display
	public final CfgPropItem hideAdjShakeMapsFlagProp;     //flag for ignoring adjacent ShakeMaps
	public final CfgPropItem ignoreShakeMapsMagProp;       //minimum magnitude ShakeMaps to display
	public final CfgPropItem maxKeepShakeMapFilesDaysProp; //max days old before deleting ShakeMaps files
	public final CfgPropItem maxShakeMapDisplayHoursProp;  //max. event age for auto-displaying ShakeMaps (hours)
	public final CfgPropItem maxShakeMapPopupHoursProp;    //max. hours for ShakeMap popups (hours)
	public final CfgPropItem maxShowShakeMapHoursProp;     //max. hours for showing ShakeMap
	public final CfgPropItem placeShakeMapLayersAfterProp;   //layer name to place ShakeMap layers after
	public final CfgPropItem placeShakeMapLayersBeforeProp;  //layer name to place ShakeMap layers before
	public final CfgPropItem shakeMapAutoCenterFlagProp;   //flag for auto-center on ShakeMap popup
	public final CfgPropItem shakeMapDetailedLegendFlagProp;   //flag for showing detailed ShakeMap legend
	public final CfgPropItem shakeMapDirectoryProp;        //directory for storing ShakeMaps
	public final CfgPropItem shakeMapDisplayFlagProp;      //flag for auto-displaying ShakeMaps
	public final CfgPropItem shakeMapPopupFlagProp;        //flag for auto-popup of ShakeMaps in browser

	/**
	 * Registers every ShakeMap setting in settingsProps under SHAKEMAP_GROUP so they are listed
	 * together.
	 */
	public ShakeMapConfig(CfgProperties settingsProps)
	{
		shakeMapPopupFlagProp = settingsProps.add("shakeMapPopupFlag", Boolean.FALSE,
				null, "Auto-popup ShakeMaps in browser");    //initialize flag for launching browser
		shakeMapPopupFlagProp.setGroupSelObj(SHAKEMAP_GROUP);
		maxShakeMapPopupHoursProp = settingsProps.add("maxShakeMapPopupHours", 4, null,
				"Max popup ShakeMaps age (hours)");
		// Hour limits accept 0 to 999999. Callers treat 0 as "no age limit".
		maxShakeMapPopupHoursProp.setValidator(0, 999999);
		maxShakeMapPopupHoursProp.setGroupSelObj(SHAKEMAP_GROUP);

		shakeMapDisplayFlagProp = settingsProps.add("shakeMapDisplayFlag", Boolean.FALSE,
				null, "Auto-display ShakeMaps on map");
		shakeMapDisplayFlagProp.setGroupSelObj(SHAKEMAP_GROUP);
		shakeMapAutoCenterFlagProp = settingsProps.add("shakeMapAutoCenterFlag", Boolean.TRUE,
				null, "Auto-center ShakeMap when auto-displayed");
		shakeMapAutoCenterFlagProp.setGroupSelObj(SHAKEMAP_GROUP);
		maxShakeMapDisplayHoursProp = settingsProps.add("maxShakeMapDisplayHours", 4, null,
				"Max ShakeMaps display age (hours)");
		maxShakeMapDisplayHoursProp.setValidator(0, 999999);
		maxShakeMapDisplayHoursProp.setGroupSelObj(SHAKEMAP_GROUP);

		maxShowShakeMapHoursProp = settingsProps.add("maxShowShakeMapHours", 72, null,
				"Max time to show ShakeMaps (hours)");
		maxShowShakeMapHoursProp.setValidator(0, 999999);
		maxShowShakeMapHoursProp.setGroupSelObj(SHAKEMAP_GROUP);
		maxKeepShakeMapFilesDaysProp = settingsProps.add("maxKeepShakeMapFilesDays", 60, null,
				"# of days to keep ShakeMap files");
		maxKeepShakeMapFilesDaysProp.setGroupSelObj(SHAKEMAP_GROUP);
		shakeMapDirectoryProp = settingsProps.add("shakeMapDirectory", SHAKEMAP_DIRECTORY,
				null, "ShakeMap files directory");
		shakeMapDirectoryProp.setGroupSelObj(SHAKEMAP_GROUP);

		ignoreShakeMapsMagProp = settingsProps.add("ignoreShakeMapsMag", 0.0, null,
				"Ignore ShakeMaps below magnitude");
		ignoreShakeMapsMagProp.setGroupSelObj(SHAKEMAP_GROUP);
		displayShakeMapsMagProp = settingsProps.add("displayShakeMapsMag", 5.0, null,
				"Always display ShakeMaps magnitude");
		displayShakeMapsMagProp.setGroupSelObj(SHAKEMAP_GROUP);
		adjacentShakeMapDistProp = settingsProps.add("adjacentShakeMapDist", 100, null,
				"Adjacent distance limit (miles)");
		adjacentShakeMapDistProp.setGroupSelObj(SHAKEMAP_GROUP);
		hideAdjShakeMapsFlagProp = settingsProps.add("hideAdjShakeMapsFlag", true,
				null, "Hide adjacent smaller ShakeMaps");
		hideAdjShakeMapsFlagProp.setGroupSelObj(SHAKEMAP_GROUP);
		bigShakeMapsOnTopFlagProp = settingsProps.add("bigShakeMapsOnTopFlag", true,
				null, "Put larger ShakeMaps on top");
		bigShakeMapsOnTopFlagProp.setGroupSelObj(SHAKEMAP_GROUP);
		placeShakeMapLayersBeforeProp = settingsProps.add("placeShakeMapLayersBefore", DEF_SHAKEMAP_BEFORESTR,
				null, "Place ShakeMap layers before");
		placeShakeMapLayersBeforeProp.setGroupSelObj(SHAKEMAP_GROUP);
		placeShakeMapLayersAfterProp = settingsProps.add("placeShakeMapLayersAfter", DEF_SHAKEMAP_AFTERSTR,
				null, "Place ShakeMap layers after");
		placeShakeMapLayersAfterProp.setGroupSelObj(SHAKEMAP_GROUP);
		shakeMapDetailedLegendFlagProp = settingsProps.add("shakeMapDetailedLegendFlag", Boolean.FALSE,
				null, "Show detailed ShakeMap legend");
		shakeMapDetailedLegendFlagProp.setGroupSelObj(SHAKEMAP_GROUP);
		// Must stay last: the file manager receives this object and reads settings that are
		// assigned above.
		ShakeMapFileManager.createInstance(this);
	}

	/**
	 * Tells whether we should download and display a ShakeMap layer.
	 * @param clientObj QWClient caller
	 * @param eventObj the QWEvent for which to display a ShakeMap.
	 * @return true if the caller should download and display the layer
	 */
	public boolean displayLayer(QWClient clientObj, QWEvent eventObj)
	{
		if (!shakeMapDisplayFlagProp.booleanValue())
		{
			return false;
		}
		double eventMag = eventObj.getMagnitude();
	    //check whether event's magnitude is less than the ignore-shakemap value
		double ignoreShakeMapsMag = ignoreShakeMapsMagProp.doubleValue();
		if(eventMag < ignoreShakeMapsMag)
		{
			logger.debug("no ShakeMap for event, magnitude ({}) is lower than minimum: {}",
					eventMag, QWUtils.getID(eventObj));
			return false;
		}
	    //check event age:  if greater than max for downloading then return
		long maxAge = maxShakeMapDisplayHoursProp.longValue()*3600000L;
		long eventAgeVal = eventObj.getEventAgeMs();
		if(maxAge > 0 && eventAgeVal > maxAge)
		{
			// too old to download; see if we have a later version
			int result = -1;
			ShakeMapLayer shakeMapLayer = ShakeMapLayer.getLayer(clientObj, eventObj);
			if (shakeMapLayer != null)
			{
				String newVersion = eventObj.getShakemapVersion();
				String oldVersion = shakeMapLayer.getVersion();
				result = UtilFns.compVersionStrs(newVersion, oldVersion);
			}
			// An over-age event still passes when its ShakeMap version is not older than the
			// displayed layer's, letting a later version replace it.
			if (result < 0)
			{
				logger.debug("no ShakeMap for event, age ({}) is greater than maximum: {}",
						getTimeInHours(eventAgeVal), QWUtils.getID(eventObj));
				return false;
			}
		}
	    //not hiding adjacent ShakeMaps:  download/display
		if(!hideAdjShakeMapsFlagProp.booleanValue())
		{
			logger.debug("download and display ShakeMap for event ({}): {}",
					getTimeInHours(eventAgeVal), QWUtils.getID(eventObj));
			return true;
		}
	    //check if current ShakeMap has magnitude at or above the always-display
		// value or at or above ANY adjacent layer:  download/display
		double displayShakeMapsMag = displayShakeMapsMagProp.doubleValue();
		List<ShakeMapLayer> adjLayersList = new ArrayList<ShakeMapLayer>();
		double magVal;
		// With no visible adjacent layers this stays 0.0, so any event of non-negative magnitude
		// passes the test below.
		double highestMag = 0.0;
	    /* check colliding ShakeMap layers on map
	     * to see if we have one of lesser magnitude */
		if (clientObj.getMapBeanObj() != null)
		{
			int adjacentShakeMapDist = adjacentShakeMapDistProp.intValue();
			Layer[] layers = clientObj.getMapBeanObj().getLayerHandler().getLayers();
			for (int i = 0; i < layers.length; ++i)
			{
				if (layers[i] instanceof ShakeMapLayer)
				{
					ShakeMapLayer layer = (ShakeMapLayer) layers[i];
					if (layer.isVisible())
					{
						// distance converted from meters to miles
						double distance = GisUtils.sphereDist(layer.getLatitude(),
								layer.getLongitude(), eventObj.getLatitude(), eventObj.getLongitude())
								* 0.0006213711922373339;
						if (distance <= adjacentShakeMapDist)
						{
							// Only layers below the always-display magnitude may be hidden. Every
							// adjacent layer still counts toward highestMag.
							if (layer.getMagnitude() < displayShakeMapsMag)
							{
								adjLayersList.add(layer);
							}
							magVal = layer.getMagnitude();
							if (magVal > highestMag)
							{
								highestMag = magVal;
							}
						}
					}
				}
			}
		}
	    //check if current ShakeMap has magnitude at or above highest adjacent layer
		if ((eventMag >= displayShakeMapsMag) || (eventMag >= highestMag))
		{
			// hide the smaller adjacent layers
			for (int i = 0; i < adjLayersList.size(); i++)
			{
				// Hides the smaller neighbours as a side effect, before the caller downloads the
				// new layer.
				adjLayersList.get(i).setVisible(false);
			}
			logger.debug("download and display ShakeMap for event ({}): {}",
					getTimeInHours(eventAgeVal), QWUtils.getID(eventObj));
			return true;
		}

		// A smaller event near a larger visible ShakeMap is not shown.
		return false;
	}

	private double getTimeInHours(long ms)
	{
		// 3.6E06 ms per hour, e.g. 5400000 ms gives 1.5.
		return ms / 3.6E06;
	}

	/**
	 * Get flag indicating whether to auto-center when displaying ShakeMap.
	 * @return true to auto-center, false not to
	 */
	public boolean isAutoCenterEnabled()
	{
		return shakeMapAutoCenterFlagProp.booleanValue();
	}

	/**
	 * Tells whether to launch browser for a given {@link QWEvent}.
	 * @param eventObj the QWEvent
	 * @return true if the caller should launch a web browser
	 */
	public boolean launchBrowser(QWEvent eventObj)
	{
		boolean launchFlag = false;
		if (shakeMapPopupFlagProp.booleanValue())
		{
			//check the maximum age for launching browser; if it's more than 0 then check it
			long maxAge = maxShakeMapPopupHoursProp.longValue()*3600000L;
			// A limit of 0 hours means popups are not age-limited.
			if(maxAge <= 0)
			{
				launchFlag = true;
			}
			else
			{	//maximum age for browser specified; check it
				long eventAgeVal = eventObj.getEventAgeMs();
					//event isn't too old; set flag for launching browser
				launchFlag = (eventAgeVal <= maxAge);
			}
		}
		return launchFlag;
	}

}
