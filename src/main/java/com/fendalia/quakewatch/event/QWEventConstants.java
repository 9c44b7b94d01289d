/*
 * Collects the constants shared by event code: comparators that order events by date or magnitude
 * in either direction, sort-type codes, status and column-header texts, key names, and the
 * positions of ShakeMap products within an event's ShakeMap product list.
 */
package com.fendalia.quakewatch.event;

import com.fendalia.quakewatch.common.QWConstants;

import java.util.Comparator;

/**
 * Event-related constant values.
 */
public interface QWEventConstants extends QWConstants {

    /**
     * Orders by the Instant from getDateTime; the reversed variant swaps the arguments rather than
     * negating the result.
     */
    static final Comparator<QWEvent> COMPARATOR_DATE = new Comparator<QWEvent>() {
        @Override
        public int compare(QWEvent a, QWEvent b) {
            return a.getDateTime().compareTo(b.getDateTime());
        }
    };

    static final Comparator<QWEvent> COMPARATOR_DATE_REV = new Comparator<QWEvent>() {
        @Override
        public int compare(QWEvent a, QWEvent b) {
            return b.getDateTime().compareTo(a.getDateTime());
        }
    };

    /**
     * Double.compare places NaN above every number and -0.0 below 0.0, giving a total order that
     * is safe for sorting.
     */
    static final Comparator<QWEvent> COMPARATOR_MAG = new Comparator<QWEvent>() {
        @Override
        public int compare(QWEvent a, QWEvent b) {
            return Double.compare(a.getMagnitude(), b.getMagnitude());
        }
    };

    static final Comparator<QWEvent> COMPARATOR_MAG_REV = new Comparator<QWEvent>() {
        @Override
        public int compare(QWEvent a, QWEvent b) {
            return Double.compare(b.getMagnitude(), a.getMagnitude());
        }
    };

    /**
     * QWEvent.compareTo(Object, int) special-cases only SORT_TYPE_MAG; every other code, including
     * NONE and DATE, falls back to time order.
     */
    static final int SORT_TYPE_NONE = 0;
    static final int SORT_TYPE_DATE = 1;
    static final int SORT_TYPE_MAG = 2;
    static final int SORT_TYPE_DEFAULT = SORT_TYPE_DATE;

    static final String STATUS_VERIFIED_TEXT = "Verified";
    static final String STATUS_UNVERIFIED_TEXT = "Unverified";
    static final String STATUS_DELETED = "Deleted";

    static final String DATETIME_HEADER_TEXT = "Date/Time";
    static final String MAGNITUDE_HEADER_TEXT = "M";
    static final String DATETIME_TOOLTIP_TEXT = "Click to sort by date/time";
    static final String MAGNITUDE_TOOLTIP_TEXT = "Click to sort by magnitude";

    static final String KEY_URL = "url";
    static final String KEY_DETAIL = "detail";
    static final String KEY_PROPERTIES = "properties";
    static final String KEY_GEOMETRY = "geometry";
    static final String KEY_COORDINATES = "coordinates";
    static final String KEY_TIME = "time";
    static final String KEY_DATETIME = KEY_TIME;
    static final String KEY_UPDATED = "updated";
    static final String KEY_MAG = "mag";
    static final String KEY_MAGTYPE = "magType";
    static final String KEY_PLACE = "place";
    static final String KEY_TSUNAMI = "tsunami";
    static final String KEY_TYPES = "types";
    static final String KEY_TEXT = "text";
    static final String KEY_CONTENTS = "contents";
    static final String KEY_PRODUCTS = "products";
    static final String KEY_NET = "net";
    static final String KEY_STATUS = "status";
    static final String KEY_IMPACT_LINK = "impact-link";
    static final String KEY_PREFERRED_WEIGHT = "preferredWeight";

    static final String VALUE_STATUS_VERIFIED = "reviewed";
    static final String VALUE_STATUS_UNVERIFIED = "automatic";

    /**
     * getShakeMapLink reads index 0 for the SHAKEMAP layer and index 2 for STATIONS, and returns
     * null when the list is too short; for example, with two products the stations link is null.
     */
    static final int SHAKEMAP_SHAPE_FILES_INDEX = 0;
    static final int SHAKEMAP_INTENSITY_INDEX = 1;
    static final int SHAKEMAP_STATIONLIST_INDEX = 2;

    /**
     * Display texts matching the three index constants above, by name.
     */
    static final String SHAKEMAP_SHAPE_FILES_TEXT = "ShakeMap Shape Files";
    static final String SHAKEMAP_INTENSITY_TEXT = "ShakeMap Intensity";
    static final String SHAKEMAP_STATIONLIST_TEXT = "ShakeMap Station List";

    static final String STATUS_REVIEWED = "Reviewed";
    static final String STATUS_UNREVIEWED = "Unreviewed";
}
