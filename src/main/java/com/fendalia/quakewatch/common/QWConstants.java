/*
 * Shared constants that classes implementing this interface use without qualification; it also
 * brings in everything from StringConstants and TimeConstants. They cover status texts and colors,
 * GeoJSON keys and type names used when parsing feature collections, system property keys,
 * directory names, number formats and button labels.
 */
package com.fendalia.quakewatch.common;

import com.fendalia.util.StringConstants;
import com.fendalia.util.TimeConstants;

import java.awt.Color;
import java.time.Instant;

/**
 * QuakeWatch constants.
 *
 */
public interface QWConstants extends StringConstants, TimeConstants {
    public static final String CONF_DIR_NAME = "conf";
    public static final String CONNECTED_TEXT = "Connected";
    public static final String COULD_NOT_DOWNLOAD_DEFAULT_CONFIGURATION_TEXT = "Could not download default configuration";
    public static final String COULD_NOT_READ_EVENTS_TEXT = "Could not read events";
    public static final String DATA_SOURCE_SIZING_STRING = "United States National Seismic Network";
    public static final String E_STR = "E";
    /**
     * String.format patterns for one and three decimal places; 12.3456 gives "12.3" and "12.346".
     */
    public static final String FMT_ONE = "%.1f";
    public static final String FMT_THREE = "%.3f";
    public static final int FONT_SIZE = 14;
    /**
     * GeoJSON member names; UsgsStationList and UsgsVolcanoList read the "type" and "features"
     * members with these.
     */
    public static final String KEY_FEATURE = "feature";
    public static final String KEY_FEATURES = "features";
    public static final String KEY_TYPE = "type";
    public static final String LOADED_EVENTS_TEXT = "Loaded events";
    public static final Color LOADING_EVENTS_COLOR = Color.yellow;
    public static final String LOADING_EVENTS_TEXT = "Loading events...";
    public static final String LOG_DIR_NAME = "log";
    public static final String MIN_JAVA_VERSION = "11";
    public static final String N_STR = "N";
    /**
     * Zero milliseconds, the Unix epoch, marks a missing date, and NO_INSTANT is that same moment
     * as an Instant.
     */
    public static final long NO_DATE = 0;
    public static final Instant NO_INSTANT = Instant.ofEpochMilli(NO_DATE);
    public static final String NO_VALUE_STR = "??";
    public static final String NONE_BUTTON_TEXT = "<none>";
    public static final Color NOT_CONNECTED_COLOR = Color.red;
    public static final String NOT_CONNECTED_TEXT = "Not connected";
    public static final Color POLLING_COLOR = Color.blue;
    public static final String POLLING_EVENTS_TEXT = "Polling events";
    public static final String PRODUCTS_BUTTON_TEXT = "Products";
    public static final String PROGRAM_VERSION = "3.17.211";
    public static final Color RECEIVING_PUSH_NOTIFICATIONS_COLOR = Color.green;
    public static final String RECEIVING_PUSH_NOTIFICATIONS_TEXT = "Receiving push notifications";
    public static final String S_STR = "S";
    public static final String SHAKEMAP_BUTTON_TEXT = "ShakeMap";
    public static final String SYS_PROP_KEY_EVENT_INPUT = "EVENT_INPUT";
    public static final String SYS_PROP_KEY_EVENT_OUTPUT = "EVENT_OUTPUT";
    public static final String SYS_PROP_KEY_JAVA_HOME = "java.home";
    public static final String SYS_PROP_KEY_QWBASEURL = "QWBASEURL";
    public static final String SYS_PROP_KEY_SIGNALR_URL = "SIGNALR_URL";
    public static final String SYS_PROP_KEY_USER_HOME = "user.home";
    public static final String TSUNAMI_BUTTON_TEXT = "Tsunami";
    /**
     * Values of the GeoJSON "type" member that the list readers accept: a collection is walked
     * feature by feature, and a single feature is read directly.
     */
    public static final String TYPE_FEATURE = "Feature";
    public static final String TYPE_FEATURE_COLLECTION = "FeatureCollection";
    public static final String UPDATE_PROGRAM_TEXT = "Update this program";
    public static final String W_STR = "W";
}
