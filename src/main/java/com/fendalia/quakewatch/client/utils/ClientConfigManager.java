package com.fendalia.quakewatch.client.utils;

import com.fendalia.omutil.IstiMouseMode;
import com.fendalia.quakewatch.alert.AlertRecipient;
import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.event.QWEventUtils;
import com.fendalia.quakewatch.event.QWProductType;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.login.QWLoginProcess;
import com.fendalia.quakewatch.util.QWFilterProperties;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgPropValidator;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.IstiLocale;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.MeasurementUnits;
import com.fendalia.util.SortedProperties;
import com.fendalia.util.TimeConstants;
import com.fendalia.util.UtilFns;
import com.fendalia.util.propertyeditor.EncryptedLoginInformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.jdom2.Element;

/**
 * Class ClientConfigManager manages configurations for Client application.
 */
public class ClientConfigManager implements QWConstants, TimeConstants
{
  /**
   * A QWBASEURL system property replaces the base. The URLs built from it add a path directly, so
   * a replacement must end with "/": a base ending in "/client/" gives ".../client/download/".
   */
  private static final String BASE_URL = System.getProperty("QWBASEURL", "https://downloads.example/client/");

  /** URLs for the default properties and the distribution downloads. */
  public static final URL CLIENT_DEFPROPS_URL = UtilFns.createURL(BASE_URL + "QWClientDefaultsConfig.props");
  public static final String DIST_WEB_SITE = BASE_URL + "download/";

  /** Root element name. */
  private static final String QW_CLIENT_CONFIG = "QWClientConfig";

  /* Group property names */
  public static final String SETTINGS = "Settings";
  public static final String ALARM_GROUP = "Alarm";
  public static final String SHAKEMAP_GROUP = "ShakeMap";
  public static final String DISPLAY_GROUP = "Display";
  public static final String CONFIG_GROUP = "Config";
  public static final String FILTER_GROUP = "Filters";
  public static final String AUTO_SELECT_GROUP = "AutoSelect";
  public static final String COLORS_GROUP = "Colors";
  public static final String EVENT_COLORS_GROUP = "Event Colors";
  public static final String CONN_GROUP = "Connection";

  public static final CfgPropItem.ItemGroupSelector DEBUG_GROUP = new CfgPropItem.ItemGroupSelector("Debug", false);

  /** Character separator for property list strings. */
  private static final char SEP_CHAR = ',';

  /**
   * Comma-separated list of the allowed product-button types. Each default in
   * productButtonProductTypeProps must be one of these entries, or it fails its own validator.
   */
  private static final String DEFAULT_PRODUCT_TYPES_STR =
          "Products" + SEP_CHAR + "ShakeMap" + SEP_CHAR + "FeelIt" + SEP_CHAR +
          "FocalMech" + SEP_CHAR + "Waveform" + SEP_CHAR + "Tsunami" +
          SEP_CHAR + "<none>";

  /** Command-line-parameter version names. */
  private static final String VER1_STR = "version";
  private static final String VER2_STR = "v";

  /** XML element name for the layer properties group */
  private static final String LAYER_PROPERTIES = "LayerProperties";

  /** Default target name for SignalR stream events. */
  public static final String DEFAULT_SIGNALR_TARGET = "newMessage";

  /* Property names for panel settings */
  public static final String showNavigatePanelText = "showNavigatePanel";
  public static final String showClockPanelText = "showClockPanel";
  public static final String showLatLonTrackerText = "showLatLonTracker";
  public static final String showMapToolTipText = "showMapToolTip";
  public static final String showBannerText = "showBanner";
  public static final String showLegendText = "showLegend";
  public static final String showVolcanoText = "showVolcano";
  public static final String showAlarmPanelText = "showAlarmPanel";
  public static final String showIntensityLegendText = "showIntensityLegend";
  public static final String showRightSidePanelsText = "showRightSidePanels";
  public static final String showBottomPanelsText = "showBottomPanels";

  /**
   * Returns the configured USGS URL format for the given product type.
   * @param productType the product type
   * @return the URL format if one is configured, otherwise an empty string.
   */
  public static String getUsgsUrl(QWProductType productType)
  {
    // Starts empty, so product types not listed below, and a missing client, give "".
    String url = "";
    QWClient client = QWUtils.getClient();
    if (client != null) {
      if (productType == QWProductType.PRODUCT_TYPE_DYFI) {
        url = client.getClientConfigManager().usgsDyfiUrlProp.stringValue();
      } else if (productType == QWProductType.PRODUCT_TYPE_LOSS_PAGER_LINK) {
        url = client.getClientConfigManager().usgsLossPagerUrlProp.stringValue();
      } else if (productType == QWProductType.PRODUCT_TYPE_MOMENT_TENSOR) {
        url = client.getClientConfigManager().usgsMomentTensorUrlProp.stringValue();
      } else if (productType == QWProductType.PRODUCT_TYPE_ORIGIN) {
        url = client.getClientConfigManager().usgsOriginUrlProp.stringValue();
      } else if (productType == QWProductType.PRODUCT_TYPE_OAF) {
          url = client.getClientConfigManager().usgsOafUrlProp.stringValue();
      }
    }
    // An item's string value may be null; callers always get a non-null string.
    if (url == null) {
      url = "";
    }
    return url;
  }

  /** Configuration root XML element for loaded files. */
  private Element configRootElement = null;
  /** Root XML element of the default configuration file. */
  private Element configDefRootElement;
  /** Utilities for processing XML files. */
  private IstiXmlUtils istiXmlUtilsObj = null;
  /** Error message string. */
  private String errorMessage = null;
  //the QWClient object to be used
  private final QWClient clientObj;

  /**
   * Field initializers run in the order they are written, and every item below calls
   * settingsProps.add(). This field must stay above all of them, or they would run against a null
   * reference while the object is being built.
   */
  private final CfgProperties settingsProps = QWUtils.createCfgProperties();
  public final Properties defaultLayerProperties = new Properties();
  public final SortedProperties layerProperties = new SortedProperties();
  /**
   * These objects get the same settingsProps, so their items are loaded from and saved to the one
   * Settings element along with the items declared here.
   */
  public final ClientAlarmConfig alarmConfig = new ClientAlarmConfig(settingsProps);
  public final ShakeMapConfig shakeMapConfig = new ShakeMapConfig(settingsProps);

  public final CfgPropItem programNameProp =
          settingsProps.add("programName", "CISN Display");

  public final CfgPropItem distribNameProp =
          settingsProps.add("distribName", "QWClient_default");

  // display time zone
  public final CfgPropItem displayTimeZoneProp =
          settingsProps.add("displayTimeZone", ClientConfigManager.UTC_TIME_ZONE_OBJ.getID()).
                  setValidator(UtilFns.timeZoneValidator).setGroupSelObj(DISPLAY_GROUP);

  public final CfgPropItem localeNameProp =
          settingsProps.add("localeName", new IstiLocale(IstiLocale.DEFAULT_DISPLAY_NAME)).
                  setValidator(IstiLocale.getCfgPropValidator()).setGroupSelObj(DISPLAY_GROUP);

  public final CfgPropItem measurementUnitsProp =
          settingsProps.add("measurementUnits", MeasurementUnits.DEFAULT_DISPLAY_NAME).
                  setValidator(MeasurementUnits.getCfgPropValidator()).setGroupSelObj(DISPLAY_GROUP);

  public final CfgPropItem serverLoginProp =
          settingsProps.add("serverLogin", EncryptedLoginInformation.getEncryptedLoginInformation()).setGroupSelObj(CONFIG_GROUP);
  public final CfgPropItem serverLoginWarningPopupProp =
          settingsProps.add("serverLoginWarningPopup",true).setGroupSelObj(CONFIG_GROUP);

  // events update-time values in minutes (default, maximum, minimum)
  private final Integer eventsUpdateTimeMinutesDefault = 5;
  private final Integer eventsUpdateTimeMinutesMax = 30;
  private final Integer eventsUpdateTimeMinutesMin = 1;

  /**
   * Stored in minutes; getEventsUpdateTime() converts it to milliseconds.
   */
  private final CfgPropItem eventsUpdateTimeMinutesProp =
          settingsProps.add(new CfgPropItem("eventsUpdateTimeMinutes", eventsUpdateTimeMinutesDefault,
                  null, "Auto-update interval (minutes)")).
                  setValidator(new Integer[]{eventsUpdateTimeMinutesMin, eventsUpdateTimeMinutesDefault, eventsUpdateTimeMinutesMax}).
                  setGroupSelObj(CONFIG_GROUP);

  /** Flag set true to activate beep on new events */
  public final CfgPropItem beepOnNewEventsFlagProp =
          settingsProps.add("beepOnNewEventsFlag", true,
                  null, "Audible beep on new events").setGroupSelObj(CONFIG_GROUP);

  // flag that sets client in Kiosk mode (limited user input)
  public final CfgPropItem kioskModeActiveFlagProp =
          settingsProps.add("kioskModeActiveFlag", false,
          null, "Kiosk mode (limited user input)");

  /** Flag enabling Kiosk mode browser launch */
  public final CfgPropItem kioskModeBrowserFlagProp =
          settingsProps.add("kioskModeBrowserFlag", false,
                  null, "Browser-launch enabled in Kiosk mode");

  // flag that sets auto-select of new events
  public final CfgPropItem autoSelNewEventsFlagProp =
          settingsProps.add("autoSelNewEventsFlag", true,
          null, "Auto-select new events").setGroupSelObj(AUTO_SELECT_GROUP);

  // flag that sets auto-center of auto-selected events
  public final CfgPropItem autoCenterEventsFlagProp =
          settingsProps.add("autoCenterEventsFlag", true,
          null, "Center map on auto-selected events").setGroupSelObj(AUTO_SELECT_GROUP);

  // center on auto-selected events if they are not in
  // the middle-place percentage of the current map view
  public final CfgPropItem centerMiddlePercentProp =
          settingsProps.add("centerMiddlePercent", 75,
                  null, "Center if away from middle (%)").
                  setValidator(0, 100).setGroupSelObj(AUTO_SELECT_GROUP);

  // maximum number of hours in age to auto-select a new event
  public final CfgPropItem maxAutoSelNewHoursProp =
          settingsProps.add("maxAutoSelNewHours", 4,
                  null, "Max auto-select age (hours)").
                  setValidator(0, 999999).setGroupSelObj(AUTO_SELECT_GROUP);

  // number of seconds after manual selection to skip auto-selection of new events
  public final CfgPropItem noAutoSelAfterManSecsProp =
          settingsProps.add("noAutoSelAfterManSecs", 10.0,
                  null, "Suppress auto-select after manual (secs)").
                  setValidator(0.0, 99999.0).setGroupSelObj(AUTO_SELECT_GROUP);

  // enables use of drill-down zoom-scale
  public final CfgPropItem drillDownZoomScaleEnabledProp =
          settingsProps.add("drillDownZoomScaleEnabled", false,
          null, "Drill-down zoom-scale enabled").setGroupSelObj(AUTO_SELECT_GROUP);

  // minimum magnitude for "in drill-down" events
  public final CfgPropItem drillDownZoomScaleMinMagProp =
          settingsProps.add("drillDownEventsMinMag", 5.0,
                  null, "Drill-down events minimum magnitude").
                  setValidator(0.0, 9.9).setGroupSelObj(AUTO_SELECT_GROUP);

  // zoom-scale when in drill-down mode
  public final CfgPropItem drillDownZoomScaleValueProp =
          settingsProps.add("drillDownZoomScaleValue", 2.0E7,
                  null, "Drill-down zoom-scale value").setGroupSelObj(AUTO_SELECT_GROUP);

  // number of symbol pixels per magnitude unit
  public final CfgPropItem pixelsPerMagnitudeProp =
          settingsProps.add("pixelsPerMagnitude", 3.75,
                  null, "Symbol pixels per magnitude").
                  setValidator(1.0, 10.0).setGroupSelObj(DISPLAY_GROUP);

  // initial center latitude for map view
  public final CfgPropItem resetCenterLatitudeProp =
          settingsProps.add("resetCenterLatitude", 37.3,
                  null, "Reset-View center latitude").
                  setValidator(QWFilterProperties.latLonValidator).setGroupSelObj(DISPLAY_GROUP);

  // initial center longitude for map view
  public final CfgPropItem resetCenterLongitudeProp =
          settingsProps.add("resetCenterLongitude", -119.0,
                  null, "Reset-View center longitude").
                  setValidator(QWFilterProperties.latLonValidator).setGroupSelObj(DISPLAY_GROUP);

  // map zoom-scale used when the view is reset
  public final CfgPropItem resetMapScaleProp =
          settingsProps.add("resetMapScale", 8.0E7,
                  null, "Reset-View map zoom-scale").setGroupSelObj(DISPLAY_GROUP);

  // number of seconds of inactivity before map view resets
  public final CfgPropItem resetViewInactivitySecsProp =
          settingsProps.add("resetViewInactivitySecs", 0,
                  null, "Reset view after inactivity (secs)").
                  setValidator(0, 99999).setGroupSelObj(DISPLAY_GROUP);

  // command to be used when launching browser
  public final CfgPropItem browserCmdProp =
          settingsProps.add("browserCmd", "",
                  null, "Launch browser command").setGroupSelObj(CONFIG_GROUP);

  // location for remote image layers
  public final CfgPropItem remoteLayersLocationProp =
          settingsProps.add("remoteLayersLocation", BASE_URL + "layers/layers.html",
                  null, "Remote-layers location").setGroupSelObj(CONFIG_GROUP);

  public final CfgPropItem bannerGraphicFileProp =
          settingsProps.add("bannerGraphicFile", QWClient.DEF_BANNER_PATHNAME).
                  setGroupSelObj(DISPLAY_GROUP);

  public final CfgPropItem productTypesForProductButtonsProp =
          settingsProps.add("productTypesForProductButtons", DEFAULT_PRODUCT_TYPES_STR);

  /**
   * Only the names of the IstiMouseMode.MOUSE_MODE values are accepted.
   */
  public final CfgPropItem mapMouseModeProp =
          settingsProps.add("mapMouseMode", IstiMouseMode.MOUSE_MODE.COMBO)
          .setValidator(new CfgPropValidator(IstiMouseMode.MOUSE_MODE.values())).setGroupSelObj(DISPLAY_GROUP);


  /**
   * The allowed values for these items come from productTypesForProductButtonsProp through the
   * listener set up in the constructor.
   */
  public final CfgPropItem[] productButtonProductTypeProps =
          new CfgPropItem[] {
                  settingsProps.add("productButton1ProductType",
                          "Products").setGroupSelObj(CONFIG_GROUP),
                  settingsProps.add("productButton2ProductType",
                          "ShakeMap").setGroupSelObj(CONFIG_GROUP),
                  settingsProps.add("productButton3ProductType",
                          "Tsunami").setGroupSelObj(CONFIG_GROUP)};

  /**
   * Values below 1.0 or above 9999.0 fail validation.
   */
  public final CfgPropItem zoomFactorProp =
          settingsProps.add("zoomFactor", 2.0)
                  .setValidator(1.0, 9999.0);

  public final QWFilterProperties filterConfig =
          new QWFilterProperties(settingsProps, FILTER_GROUP, true);

  /** Map scale setting for the filtered view. */
  public final CfgPropItem viewFilteredScaleProp =
          settingsProps.add("viewFilteredScale", 10000000)
                  .setValidator(-1, Integer.MAX_VALUE);
  public final CfgPropItem viewNoneScaleProp =
          settingsProps.add("viewNoneScale", 40000000)
                  .setValidator(-1, Integer.MAX_VALUE);
  // flag if event name is to be shown with upper case letters only
  public final CfgPropItem viewUpperCaseFilterFlagProp =
          settingsProps.add("viewUpperCaseFilterFlag", true);

  // flag that sets alert map mode active
  public final CfgPropItem alertMapModeFlagProp = settingsProps.add("alertMapModeFlag", false,
                  "alertMap", "Alert Map mode flag").setGroupSelObj(DEBUG_GROUP);


  /**
   * Collection of color configuration items.
   */
  public final ClientColorConfig colorConfig = new ClientColorConfig(settingsProps);

  /** Flag set true to enable debug options */
  public final CfgPropItem debugOptionsFlagProp =
          settingsProps.add("debugOptionsFlag", false,
                  "debug", "Enable debug options").setGroupSelObj(DEBUG_GROUP);

  // log file name
  public final CfgPropItem clientLogFileNameProp =
          settingsProps.add("clientLogFileName",
                  "log/QWClient_%d{yyyyMMdd}.log").setGroupSelObj(DEBUG_GROUP);

  // logging level of log file
  public final CfgPropItem clientLogFileLevelProp =
          settingsProps.add("clientLogFileLevel",
                  LoggerFactory.getDefaultLevelName()).setValidator(LoggerFactory.getLevelNames()).setGroupSelObj(DEBUG_GROUP);
  // log files max age in days
  public final CfgPropItem logFilesMaxAgeInDaysProp =
          settingsProps.add("logFilesMaxAgeInDays",
                  LoggerFactory.LOG_FILES_MAX_AGE_IN_DAYS_DEFAULT,
                  null, "Maximum age for log files (days)").setGroupSelObj(DEBUG_GROUP);
  // magnitude defining the top of symbol scale and color
  public final CfgPropItem maxSymbolMagnitudeProp =
          settingsProps.add("maxSymbolMagnitude", 8,
                  null, "Maximum symbol magnitude").
                  setValidator(1, 999).setGroupSelObj(DEBUG_GROUP);


  // minimum milliseconds to delay updating the display
  public final CfgPropItem minUpdateDelayMSProp =
          settingsProps.add("minUpdateDelayMS", 50,
                  null, "Min display update delay ms").
                  setValidator(0, 999).setGroupSelObj(DEBUG_GROUP);

  // maximum milliseconds to delay updating the display
  public final CfgPropItem maxUpdateDelayMSProp =
          settingsProps.add("maxUpdateDelayMS", 1000,
                  null, "Max display update delay ms").
                  setValidator(0, 9999).setGroupSelObj(DEBUG_GROUP);

  // interval in milliseconds for logging the status of threads
  public final CfgPropItem threadLogIntervalMSecsProp =
          settingsProps.add("threadLogIntervalMSecs", 0,
                  null, "Thread log interval ms").setGroupSelObj(DEBUG_GROUP);

  // flag to enable workaround for system-preferences problems
  public final CfgPropItem systemPrefsWorkaroundFlagProp =
          settingsProps.add("systemPrefsWorkaroundFlag", true);

  public final CfgPropItem userCenterLatitudeProp =
          settingsProps.add("userCenterLatitude", 37.3)
                  .setValidator(QWFilterProperties.latLonValidator).setGroupSelObj(DEBUG_GROUP);

  public final CfgPropItem userCenterLongitudeProp =
          settingsProps.add("userCenterLongitude", -119.0)
                  .setValidator(QWFilterProperties.latLonValidator).setGroupSelObj(DEBUG_GROUP);

  // user map view scale
  public final CfgPropItem userMapScaleProp =
          settingsProps.add("userMapScale", 10000000.0).setGroupSelObj(DEBUG_GROUP);

  public final CfgPropItem programFrameWidthProp =
          settingsProps.add("programFrameWidth", 1280).setGroupSelObj(DEBUG_GROUP);
  public final CfgPropItem programFrameHeightProp =
          settingsProps.add("programFrameHeight", 720).setGroupSelObj(DEBUG_GROUP);
  public final CfgPropItem programFrameXPosProp =
          settingsProps.add("programFrameXPos", -1).setGroupSelObj(DEBUG_GROUP);
  public final CfgPropItem programFrameYPosProp =
          settingsProps.add("programFrameYPos", -1).setGroupSelObj(DEBUG_GROUP);
  public final CfgPropItem programFrameMaximizedFlagProp =
          settingsProps.add("programFrameMaximizedFlag", false).setGroupSelObj(DEBUG_GROUP);

  //
  // property settings for panels
  //
  public final CfgPropItem showNavigatePanelProp =
          settingsProps.add(showNavigatePanelText, true);

  public final CfgPropItem showClockPanelProp =
          settingsProps.add(showClockPanelText, true);

  public final CfgPropItem showLatLonTrackerProp =
          settingsProps.add(showLatLonTrackerText, true);

  public final CfgPropItem showMapToolTipProp =
          settingsProps.add(showMapToolTipText, true);

  public final CfgPropItem showBannerProp =
          settingsProps.add(showBannerText, true);

  public final CfgPropItem showLegendProp =
          settingsProps.add(showLegendText, true);

  public final CfgPropItem showVolcanoProp =
          settingsProps.add(showVolcanoText, false);

  public final CfgPropItem showAlarmPanelProp =
          settingsProps.add(showAlarmPanelText, true);

  public final CfgPropItem showIntensityLegendProp =
          settingsProps.add(showIntensityLegendText, false);

  public final CfgPropItem showRightSidePanelsProp =
          settingsProps.add(showRightSidePanelsText, true);

  public final CfgPropItem showBottomPanelsProp =
          settingsProps.add(showBottomPanelsText, true);

  /** Version of client from a previous run */
  public final CfgPropItem lastRunVersionProp =
          settingsProps.add("lastRunVersion", "").setGroupSelObj(DEBUG_GROUP);

  /** Address for contacting support */
  public final CfgPropItem contactSupportUrlStrProp =
          settingsProps.add("contactSupportUrlStr", "issues-inbound@support.example").setGroupSelObj(DEBUG_GROUP);

  /** read timeout for fetching event data, in milliseconds. */
  public final CfgPropItem eventsReadTimeoutProp =
          settingsProps.add("eventsReadTimeout", 60000).setGroupSelObj(DEBUG_GROUP);

  /** Amount of time in milliseconds to wait between event retry attempts. */
  public final CfgPropItem eventsRetryTimeProp =
          settingsProps.add("eventsRetryTime", 10000L).setGroupSelObj(DEBUG_GROUP);;

  /** URL used for event retrieval */
  public final CfgPropItem eventsUrlProp =
          settingsProps.add("eventsUrl", "").setGroupSelObj(DEBUG_GROUP);;

  /**
   * Time in minutes to delay between attempts to reload the default properties file
   * from the repository.
   */
  private final CfgPropItem loadDefaultPropertiesUpdateTimeMinutesProp =
          settingsProps.add("loadDefaultPropertiesUpdateTimeMinutes", 5).setGroupSelObj(DEBUG_GROUP);

  /** Base URL for building SignalR stream */
  private final CfgPropItem signalrEventsUrlProp =
          settingsProps.add("signalrEventsUrl", "").setGroupSelObj(DEBUG_GROUP);

  /** Enable flag for SignalR stream functionality - hidden from end user */
  private final CfgPropItem __signalrEnableProp =
          settingsProps.add("signalrEnable", false)
          .setGroupSelObj(DEBUG_GROUP)
          .setIgnoreItemFlag(true);

  /** Flag for when a login is required to communicate with the stream */
  private final CfgPropItem signinRequiredProp =
          settingsProps.add("signinRequired", false).setGroupSelObj(DEBUG_GROUP);

  /** Sign-in URL - hidden from end user */
  private final CfgPropItem __signinUrlProp =
          settingsProps.add("signinUrl", "")
                  .setGroupSelObj(DEBUG_GROUP)
                  .setIgnoreItemFlag(true);

  /** Url to query for login properties */
  public final CfgPropItem loginPropsProp =
          settingsProps.add("loginProps", "").setGroupSelObj(DEBUG_GROUP);;

  /** Target name for SignalR stream events */
  private final CfgPropItem signalrEventsTargetProp =
          settingsProps.add("signalrEventsTarget", DEFAULT_SIGNALR_TARGET).setGroupSelObj(DEBUG_GROUP);

  /** Filter for SignalR stream functionality */
  public final CfgPropItem filterSignalrEventsProp =
          settingsProps.add("filterSignalrEvents", true).setGroupSelObj(DEBUG_GROUP);

  /**
   * URL for DYFI
   */
  public final CfgPropItem usgsDyfiUrlProp =
          settingsProps.add("usgsDyfiUrl", "https://earthquake.usgs.gov/earthquakes/eventpage/%s/dyfi/intensity").setGroupSelObj(DEBUG_GROUP);


  /**
   * URL for event page link.
   */
  public final CfgPropItem usgsEventPageUrlProp =
          settingsProps.add("usgsEventPageUrl", "https://earthquake.usgs.gov/earthquakes/eventpage/%s/executive").setGroupSelObj(DEBUG_GROUP);

  /**
   * URL for LossPager
   */
  public final CfgPropItem usgsLossPagerUrlProp =
          settingsProps.add("usgsLossPagerUrl", "https://earthquake.usgs.gov/earthquakes/eventpage/%s/pager").setGroupSelObj(DEBUG_GROUP);

  /*
   * URL for Moment Tensors
   */
  public final CfgPropItem usgsMomentTensorUrlProp =
          settingsProps.add("usgsMomentTensorUrl", "https://earthquake.usgs.gov/earthquakes/eventpage/%s/moment-tensor").setGroupSelObj(DEBUG_GROUP);

  /**
   * URL for Origins
   */
  public final CfgPropItem usgsOriginUrlProp =
          settingsProps.add("usgsOriginUrl", "https://earthquake.usgs.gov/earthquakes/eventpage/%s/origin/detail").setGroupSelObj(DEBUG_GROUP);

  /**
   * URL for OAF
   */
  public final CfgPropItem usgsOafUrlProp =
          settingsProps.add("usgsOafUrl", "https://earthquake.usgs.gov/earthquakes/eventpage/%s/oaf/commentary").setGroupSelObj(DEBUG_GROUP);

  /**
   * URL for ShakeMap
   */
  public final CfgPropItem usgsShakeMapUrlProp =
          settingsProps.add("usgsusgsShakeMapUrl", "https://earthquake.usgs.gov/earthquakes/eventpage/%s/shakemap/intensity").setGroupSelObj(DEBUG_GROUP);

  /**
   * Link to the CISN website
   */
  public final CfgPropItem cisnLinkstrProp =
          settingsProps.add("cisnLinks", BASE_URL).setGroupSelObj(DEBUG_GROUP);

  /**
   * Link to the CISN Helpful Links website
   */
  public final CfgPropItem helpfulLinksProp =
          settingsProps.add("helpfulLinks", BASE_URL + "helpful_links.html").setGroupSelObj(DEBUG_GROUP);

  /**
   * Minimum version string for the QWClient application. If running an older client version than
   * this property an upgrade must be performed.  Set to the empty string to ignore.
   */
  private final CfgPropItem minVersionProp =
          settingsProps.add("minVersion", "");

  /**
   * URL for the User Guide
   */
  public final CfgPropItem userGuideUrlProp =
          settingsProps.add("userGuideUrl", "https://downloads.example/client/CISN_Display_Desktop_User_Guide.pdf").setGroupSelObj(DEBUG_GROUP);

  public final CfgPropItem maxEventQueueSizeProp =
          settingsProps.add("maxEventQueueSize", 0);
  
  /** Comma-separated names of layers that cannot be removed */
  private String unremovableLayers;
  
  /**
   * Creates a configuration manager object with no initialization.
   * @param clientObj the QWClient object to be used
   */
  public ClientConfigManager(QWClient clientObj)
  {
    this.clientObj = clientObj;
    cfgDefFileNameStr = "";
    // With both file names null, init() returns at once, so this instance never reads a
    // configuration file.
    factoryCfgFileNameStr = null;
    cfgFileNameStr = null;
    configRootElement = null;
    try { //initialization of XML tools
      istiXmlUtilsObj = new IstiXmlUtils();
    }
    catch(Exception ex)
    {
    }
  }

  /**
   * Default configuration file name.
   */
  private final String cfgDefFileNameStr;

  /**
   * Factory configuration file name.
   */
  private final String factoryCfgFileNameStr;

  /**
   * Configuration file name.
   */
  private final String cfgFileNameStr;

  /**
   * Creates a standard configuration manager object.
   * @param clientObj the QWClient object to be used
   * @param cfgDefFileNameStr path name for default configuration file (provided by distribution)
   * @param factoryCfgFileNameStr path name for optional factory configuration override file
   *                              (may be the same as the regular file name, or null to ignore)
   * @param cfgFileNameStr path name for regular configuration file (may be the same as the
   *                       factory configuration override file name)
   */
  public ClientConfigManager(QWClient clientObj, String cfgDefFileNameStr,
                             String factoryCfgFileNameStr, String cfgFileNameStr)
  {
    this.clientObj = clientObj;
    this.cfgDefFileNameStr = cfgDefFileNameStr;
    this.factoryCfgFileNameStr = factoryCfgFileNameStr;
    this.cfgFileNameStr = cfgFileNameStr;
    try { //initialization of XML tools
      istiXmlUtilsObj = new IstiXmlUtils();
      // These are static switches, so they affect every file IstiXmlUtils writes in the process,
      // not only this manager's files.
      IstiXmlUtils.setFileOutNewlines(true);
      IstiXmlUtils.setFileOutTextTrim(false);
  
      DataChangedListener productTypesDataChangedListener = new DataChangedListener()
      {
        public void dataChanged(Object sourceObj)
        {
          Vector productTypesVector = UtilFns.listStringToVector(
                  productTypesForProductButtonsProp.stringValue(), SEP_CHAR, true);
          for(int i = 0; i < productButtonProductTypeProps.length; ++i)
          {
            // The validator of each button is replaced, not extended. A button value that was
            // dropped from the list no longer validates.
            productButtonProductTypeProps[i].setValidator(productTypesVector.toArray());
          }
        }
      };
  
      // This runs once right away, so the button items have their allowed values before any file
      // is loaded. The listener registered next rebuilds them whenever the product-type list
      // changes.
      productTypesDataChangedListener.dataChanged(this);
      productTypesForProductButtonsProp.addDataChangedListener(productTypesDataChangedListener);
    }
    catch(Exception ex)
    {
      // A failure after the tools were created keeps the existing instance. A new one is made only
      // when the constructor itself threw.
      if(istiXmlUtilsObj == null)
      {
        try
        { //if error then make new tools instance
          istiXmlUtilsObj = new IstiXmlUtils();
        }
        catch(Exception ex2)
        {
        }
      }
      setErrorMessage("Error constructing 'ClientConfigManager':  " + ex);
    }

    // Register the login process for changes to login-related settings
    DataChangedListener login = QWLoginProcess.getInstance();
    signinRequiredProp.addDataChangedListener(login);
    serverLoginProp.addDataChangedListener(login);
    loginPropsProp.addDataChangedListener(login);
    signalrEventsUrlProp.addDataChangedListener(login);
  }

  /**
   * Clears the error-message string.
   */
  public void clearErrorMessage()
  {
    errorMessage = null;
  }

  public void clearLogin() {
    QWLoginProcess.getInstance().clear();
  }
  
  /**
   * Returns a flag indicating whether an error message is currently set.
   * @return true if an error message is currently set; false if not.
   */
  public boolean getErrorFlag()
  {
    return (errorMessage != null);
  }

  /**
   * Returns the error-message string.
   * @return The error-message string, or a "No error" message.
   */
  public String getErrorMessage()
  {
    // Never returns null; use getErrorFlag() to tell whether an error is set.
    return (errorMessage != null) ? errorMessage : "No error";
  }

  public long getEventsUpdateTime() {
    // Minutes to milliseconds: the default of 5 gives 300000.
    return eventsUpdateTimeMinutesProp.longValue() * 60000L;
  }

  public URL getEventsUrl() {
    return QWEventUtils.createURL(eventsUrlProp.stringValue());
  }

  public long getLoadDefaultPropertiesUpdateTime() {
    // Minutes to milliseconds: the default of 5 gives 300000.
    return loadDefaultPropertiesUpdateTimeMinutesProp.longValue() * 60000L;
  }

  public CfgProperties getProgramCfgProperties()
  {
    return settingsProps;
  }

  /**
   * Returns the current signalrTarget string.
   * @return the current signalrTarget string.
   */
  public String getSignalrTarget()
  {
    String signalrTarget = signalrEventsTargetProp.stringValue();
    // A null or empty target falls back to DEFAULT_SIGNALR_TARGET ("newMessage").
    if (signalrTarget == null || signalrTarget.isEmpty()) {
      signalrTarget = ClientConfigManager.DEFAULT_SIGNALR_TARGET;
    }
    return signalrTarget;
  }

  /**
   * Returns the current signalrUrl string.
   * @return the current signalrUrl string.
   */
  public String getSignalrUrl()
  {
    // A SIGNALR_URL system property takes precedence over the configured item. An empty system
    // property is returned as it stands, so it turns the stream URL off rather than falling back.
    String signalrUrl = System.getProperty("SIGNALR_URL");

    if (signalrUrl == null) {
      // fall back to the configured property when no system property is set
      signalrUrl = signalrEventsUrlProp.stringValue();
    }

    // Never returns null; callers get "" when no URL is set anywhere.
    if (signalrUrl == null) {
      signalrUrl = "";
    }

    return signalrUrl;
  }

  /**
   * Returns the layers that cannot be removed.
   * @return comma-separated layer names, or null if none are configured.
   */
  public String getUnremovableLayers() {
      return this.unremovableLayers;
  }
  
  /**
   * Initializes the configuration properties.
   */
  public void init()
  {
    // Only the full constructor sets both names. With either one null, nothing is loaded and no
    // error is flagged.
    if(factoryCfgFileNameStr == null || cfgFileNameStr == null)
    {
      return;
    }
    try
    { //load configuration file
      // The default file is required. If it cannot be read, both roots are cleared and loading
      // stops.
      if(!istiXmlUtilsObj.loadFile(cfgDefFileNameStr, QW_CLIENT_CONFIG))
      {
        setErrorMessage("Error loading default configuration file:  " +
                        istiXmlUtilsObj.getErrorMessage());
        configDefRootElement = null;
        configRootElement = null;
        return;
      }
      configDefRootElement = istiXmlUtilsObj.getRootElement();
      //error if any data in element
      String trimmedText;
      if((trimmedText = configDefRootElement.getText().trim()) != null &&
         trimmedText.length() > 0)
      {
        setErrorMessage("Unexpected text data found in " +
          "\"" + QW_CLIENT_CONFIG + "\"" + " element in configuration file " +
          "\"" + cfgDefFileNameStr + "\"" + ":  " + trimmedText);
        configRootElement = null;
        return;
      }

      // The default file has to carry layer properties. Without them the defaults would be empty
      // and loading stops.
      if (!loadLayerProperties(defaultLayerProperties, configDefRootElement))
      {
        setErrorMessage("Error loading layer properties in default configuration file " +
            "\"" + cfgDefFileNameStr + "\"" + ":  " + trimmedText);
        configRootElement = null;
        return;
      }

      if(factoryCfgFileNameStr != null && new File(factoryCfgFileNameStr).exists())
      { //factory file and factory file exists
        if(!istiXmlUtilsObj.loadFile(factoryCfgFileNameStr, QW_CLIENT_CONFIG))
        { //error loading factory configuration file
          // Loading goes on to the regular file after this error. Because loadSettings and
          // loadLayerProperties return false once any error is flagged, the later loads in this
          // run will report failure.
          setErrorMessage("Error loading factory configuration file:  " +
                          istiXmlUtilsObj.getErrorMessage());
        }
        else
        { //load of factory configuration file was OK
          //note: using defaults
          configRootElement = istiXmlUtilsObj.getRootElement();
          // The factory file is applied with defaultFlag true, so every item is first reset to its
          // default and then takes the factory values. The empty argument array keeps the command
          // line from being read at this point.
          loadSettings(new String[0], factoryCfgFileNameStr, true);  //use defaults
          // This is reset so a missing regular file leaves no root behind, and the later loads do
          // not apply the factory file a second time.
          configRootElement = null;
        }
      }
      // A missing regular file is not an error. configRootElement stays null, so settings stay as
      // loaded so far and layers use only the defaults.
      if(!(new File(cfgFileNameStr).exists()))
      { //config file does not exist
        configRootElement = null;
        return;
      }
      if(!istiXmlUtilsObj.loadFile(cfgFileNameStr, QW_CLIENT_CONFIG))
      { //error loading configuration file
        setErrorMessage("Error loading configuration file:  " +
                        istiXmlUtilsObj.getErrorMessage());
        configRootElement = null;
        return;
      }
      // This root is kept for the later loadSettings, loadLayerProperties and loadRecipients
      // calls. Stray text is reported, but the root is not discarded.
      configRootElement = istiXmlUtilsObj.getRootElement();
      //error if any data in element
      if((trimmedText = configRootElement.getText().trim()) != null &&
         trimmedText.length() > 0)
      {
        setErrorMessage("Unexpected text data found in " +
          "\"" + QW_CLIENT_CONFIG + "\"" + " element in configuration file " +
          "\"" + cfgFileNameStr + "\"" + ":  " + trimmedText);
      }
    }
    catch(Exception ex)
    {
      // The tools object is rebuilt only if it is missing; an existing instance is reused.
      if(istiXmlUtilsObj == null)
      { //if analyzer/generator came out bad then make another
        try
        { //make new analyzer/generator
          istiXmlUtilsObj = new IstiXmlUtils();
        }
        catch(Exception ex2)
        { //error creating analyzer/generator (shouldn't happen)
        }
      }
      setErrorMessage("Error initializing 'ClientConfigManager':  " + ex);
    }
  }

  /**
   * @return true if login control is completely disabled for this client, false otherwise
   */
  public boolean isLoginDisabled() {
    String loginPropsUrl = loginPropsProp.stringValue();
    // Login is treated as disabled unless both a login-properties URL and a SignalR URL are set to
    // non-empty values.
    return !(loginPropsUrl != null && !loginPropsUrl.isEmpty()) || (getSignalrUrl() == null || getSignalrUrl().isEmpty());
  }

  public boolean isLoginRequired() {
    // A login is required only when login is enabled and signinRequired is true.
    return !isLoginDisabled() && signinRequiredProp.booleanValue();
  }

  public boolean isVersionTooOld(String versionStr) {
    String minVersion = minVersionProp.stringValue();
    // An empty minVersion means no lower limit. Otherwise the version is too old when
    // compareVersionStrings ranks minVersion above it.
    return !(minVersion == null || minVersion.isEmpty()) && (UtilFns.compareVersionStrings(minVersion, versionStr) > 0);
  }

  public boolean loadLayerProperties()
  {
    // The layer set is rebuilt from scratch each time. Defaults go in first, then entries from the
    // loaded file overwrite keys with the same name.
    layerProperties.clear();
    layerProperties.putAll(defaultLayerProperties);
    if (configRootElement != null)
    {
      // The result is ignored, and the method always returns true. Problems in the file's layer
      // section show up only through getErrorFlag().
      loadLayerProperties(layerProperties, configRootElement);
    }
    
    istiXmlUtilsObj.clearErrorMessage();
    // Taken from the merged set, so a file entry overrides the default. The value is null when
    // neither one defines the key.
    this.unremovableLayers = layerProperties.getProperty("unremovableLayers");
    return true;
  }

  private final boolean loadLayerProperties(Properties props, Element et)
  {
    // Stops early when any error is already flagged, including errors unrelated to layers.
    if(getErrorFlag())
    { //error already flagged
      return false;
    }
    //load layer property content list from XML
    List lp = et.getChildren(LAYER_PROPERTIES);
    // At least one LayerProperties element is required. Several are allowed; they load in order
    // into the same set, and a later key overwrites an earlier one.
    if(lp.size() <= 0)
    {
      setErrorMessage("No \"" + LAYER_PROPERTIES + "\"" + " elements found in configuration file");
      return false;
    }
    for(int i = 0; i < lp.size(); ++i)
    {
      Element elemObj;  //XML element
      String elemNameStr = null;
      Object obj;
      if(!((obj = lp.get(i)) instanceof Element) ||
         !LAYER_PROPERTIES.equals(elemNameStr = (elemObj = (Element )obj).getName()))
      {
        setErrorMessage("Error fetching " +
                        "\"" + LAYER_PROPERTIES + "\"" + " element from configuration file (found name = \"" +
                        elemNameStr + "\")");
        return false;
      }

      // The element text is read as the body of a properties file.
      ByteArrayInputStream bais = new ByteArrayInputStream(elemObj.getText().getBytes());
      try
      {
        props.load(bais);
      }
      catch (IOException iox)
      {
        setErrorMessage("Error processing " +
          "\"" + LAYER_PROPERTIES + "\"" + ":  " + iox);
        return false;
      }
    }
    return true;
  }


  /**
   * Loads the alert recipients into alertRecipientsListObj.
   * @return true if recipients loaded successfully, false if not
   */
  public boolean loadRecipients()
  {
    // Recipients come from configRootElement, which is null when no regular configuration file was
    // found.
    List alertRecipientsListObj = clientObj.getAlertRecipientsList();
    String errStr = AlertRecipient.loadRecipients(clientObj, configRootElement, alertRecipientsListObj,
                    clientObj.getIstiRegionMgrObj());
    if(errStr != null)
    { //error loading recipients
      setErrorMessage(errStr);
      return false;
    }
    return true;
  }

  /**
   * Loads the settings in the given configuration-file root element.
   *
   * @param configElement configuration-file root element (or null)
   * @param fileNameStr configuration file name string
   * @param defaultFlag true to load all defaults before settings are loaded,
   * false to not set defaults
   * @return true if successful; false if an error occurred.
   */
  private boolean loadSettings(Element configElement, String fileNameStr,
      boolean defaultFlag)
  {
    // Any error already flagged makes this fail at once, so one failure stops every later settings
    // load until clearErrorMessage() is called.
    if(getErrorFlag())
    { //error already flagged
      return false;
    }
    // A null root means no regular file was found. That counts as success and leaves items at
    // their current values.
    if(configElement == null)
      return true;
    //load defaults content list from XML
    List settingsElementList = configElement.getChildren(SETTINGS);
    // Exactly one Settings element is required: zero and more than one are both errors.
    if(settingsElementList.size() <= 0)
    { //no settings elements found
      setErrorMessage("No \"" + SETTINGS + "\"" +
                      " elements found in configuration file \"" + fileNameStr + "\"");
      return false;
    }
    if(settingsElementList.size() > 1)
    { //extra "settings" elements found
      setErrorMessage("More than one \"" + SETTINGS + "\"" +
            " element found in configuration file \"" + fileNameStr + "\"");
      return false;
    }
    Object obj;     //element object
    Element settingsElement;
    String elemNameStr = null;
    if(!((obj = settingsElementList.get(0)) instanceof Element) ||
       !SETTINGS.equals(
          elemNameStr = (settingsElement = (Element)obj).getName()))
    { //error fetching settings element
      setErrorMessage("Error fetching \"" + SETTINGS + "\"" +
                      " element from configuration file \"" + fileNameStr +
                      "\" (found name = \"" + elemNameStr + "\")");
      return false;
    }
    // defaultFlag is passed through. With true, items without a value in the file go back to their
    // defaults instead of keeping earlier values.
    if(!settingsProps.load(settingsElement.getText(),defaultFlag))
    { //error loading settings
      setErrorMessage("Error processing \"" + SETTINGS + "\"" +
                      ":  " + settingsProps.getErrorMessage());
      return false;
    }
    return true;
  }

  /**
   * Loads the settings from a given configuration file.
   * @param progArgs an array of command-line parameter strings
   * @param cfgFileNameStr default config file
   * @return true if successful; false if an error occurred.
   */
  public boolean loadSettings(String[] progArgs, String cfgFileNameStr)
  {
    return loadSettings(progArgs, cfgFileNameStr, false);
  }

  /**
   * Loads the settings from a given configuration file.
   * @param progArgs an array of command-line parameter strings
   * @param cfgFileNameStr default config file
   * @param defaultFlag true to load all defaults before settings are loaded,
   * false to not set defaults.
   * @return true if successful; false if an error occurred.
   */
  public final boolean loadSettings(String[] progArgs, String cfgFileNameStr, boolean defaultFlag)
  {
    // File settings are applied first and command-line parameters after, so a value given on the
    // command line overrides the same item from the file.
    boolean retFlag = loadSettings(configRootElement, cfgFileNameStr, defaultFlag);
    // This is evaluated even when the file load failed, so a bad command line is still reported
    // and ends the program.
    boolean procFlag = settingsProps.processCmdLnParams(progArgs, true, VER1_STR, VER2_STR);
    Vector extraParamVec;
    Object strObj;
    // Only the first leftover parameter is examined. The check accepts help and version switches;
    // any other leftover word is rejected.
    if((extraParamVec = settingsProps.getExtraCmdLnParamsVec()) != null &&
            !extraParamVec.isEmpty() &&
            (strObj = extraParamVec.firstElement()) instanceof String &&
            ((String )strObj).length() > 0)
    {
      String extStr = CfgProperties.removeSwitchChars((String )strObj);
      // The switch characters are removed first, then "help", "h" or any text that starts with "?"
      // prints the help screen.
      if(extStr.equalsIgnoreCase("help") || extStr.equalsIgnoreCase("h") ||
              extStr.startsWith("?"))
      {
        System.out.println(clientObj.getRevisionString());
        System.out.println("Command-line parameters:");
        System.out.println(settingsProps.getHelpScreenData());
        // Exits with status 0 after printing the help text.
        QWClient.doEarlyClientExit(null, 0);
      }
      else if(extStr.equalsIgnoreCase(VER1_STR) ||
              extStr.equalsIgnoreCase(VER2_STR))
      { //"version" switch found
        System.out.println(clientObj.getRevisionString());
        QWClient.doEarlyClientExit(null, 0);
      }
      else
      {
        String errorStr = "Invalid command-line parameter:  \"" + (String )strObj + "\"";
        System.err.println(errorStr);
        // An unknown parameter exits with status 1.
        QWClient.doEarlyClientExit(errorStr, 1);
        setErrorMessage(errorStr);
        retFlag = false;
      }
    }
    if(!procFlag)
    {
      String errorStr = settingsProps.getErrorMessage();
      System.err.println(errorStr);
      QWClient.doEarlyClientExit(errorStr, 1);
      setErrorMessage(errorStr);
      retFlag = false;
    }
    return retFlag;
  }

  /**
   * Saves the current configuration to a given file.
   * @param cfgFileNameStr config file name
   * @return true if successful; false if an error occurred.
   */
  public boolean saveConfig(String cfgFileNameStr)
  {
    // The XML extension is added before saving, so the name written may differ from the one passed
    // in.
    cfgFileNameStr = IstiXmlUtils.addXmlFileExtension(cfgFileNameStr);
    istiXmlUtilsObj.clearErrorMessage();
    Element configElementObj = new Element(QW_CLIENT_CONFIG);
    // Settings and alert recipients are added before LayerProperties, which fixes the element
    // order in the saved file.
    if (!saveSettings(configElementObj))
    {
      return false;
    }
    if (!saveLayerProperties(configElementObj))
    {
      return false;
    }

    //save element to XML file
    if(!istiXmlUtilsObj.saveToFile(cfgFileNameStr, configElementObj))
    { //error saving XML configuration file
      setErrorMessage("Error writing configuration file \"" +
                      cfgFileNameStr + "\": " + istiXmlUtilsObj.getErrorMessage());
      return false;
    }
    return true;
  }

  private boolean saveLayerProperties(Element configElementObj)
  {
    //build content list containing layers
    String layerText;
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Only the layer set is written here; the defaults are rebuilt from the default file at load
      // time.
      layerProperties.store(baos, null);
      layerText = baos.toString();
    }
    catch (Exception ex)
    {
      setErrorMessage("Error storing configuration: " + ex);
      return false;
    }

    final Element layerElementObj = new Element(LAYER_PROPERTIES);
    // The leading newline places the property lines below the opening tag. The constructor turns
    // text trimming off, so this whitespace is kept when the file is written.
    layerElementObj.setText(UtilFns.newline + layerText);
    //add element to config element
    configElementObj.addContent(layerElementObj);

    return true;
  }

  /**
   * Saves the settings to a given configuration-file root element.
   * @return true if successful; false if an error occurred.
   */
  private boolean saveSettings(Element configElementObj)
  {
    String settingsText;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      settingsProps.store(baos, null, false, false, false);
    }
    catch (IOException iox)
    {
      setErrorMessage("Error storing configuration: " + iox);
      return false;
    }

    final Element settingsElementObj = new Element(SETTINGS);
    settingsText = UtilFns.newline + baos.toString();
    settingsElementObj.setText(settingsText);
    //add element to config element
    configElementObj.addContent(settingsElementObj);

    final List alertRecipientsListObj = clientObj.getAlertRecipientsList();
    // Recipients are added to the root element beside Settings, so they are saved even though this
    // method is named for settings.
    AlertRecipient.saveRecipients(clientObj, configElementObj, alertRecipientsListObj);

    return true;
  }

  /**
   * Sets the error-message string if it has not already been set.
   * @param str the error-message string to use.
   */
  private void setErrorMessage(String str)
  {
    // The first error wins. Later messages are dropped until clearErrorMessage() is called.
    if(errorMessage == null)
      errorMessage = str;
  }
}
