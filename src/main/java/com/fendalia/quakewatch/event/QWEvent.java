package com.fendalia.quakewatch.event;

import com.fendalia.quakewatch.client.utils.ShakeMapLayerType;
import com.fendalia.util.UtilFns;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Configurable earthquake event object.
 */
public interface QWEvent extends Comparable<QWEvent>, QWEventConstants {

    /**
     * Clears this object; does nothing by default.
     */
    default void clear() {
    }

    /**
     * Returns true if the specified object equals this object.
     *
     * @param obj the specified object
     * @return true if the specified object equals this object
     */
    @Override
    boolean equals(Object obj);

    /**
     * Constructs a string with the date and time in a displayable format.
     *
     * @return a string with the date and time in a displayable format
     */
    default String getDateTimeString() {
        return QWEventUtils.getDateTimeFormatter().format(getDateTime());
    }

    /**
     * Constructs a string with the date in a displayable format.
     *
     * @return a string with the date in a displayable format
     */
    default String getDateString() {
        return QWEventUtils.getDateFormatter().format(getDateTime());
    }

    /**
     * Constructs a string with the time in a displayable format.
     *
     * @return a string with the time in a displayable format
     */
    default String getTimeString() {
        return QWEventUtils.getTimeFormatter().format(getDateTime());
    }

    /**
     * Sets the display object or string.
     *
     * @param obj the display object or string
     * @return true if the owner should be notified of the change
     */
    default boolean setDisplayObject(Object obj) {
        return false;
    }

    /**
     * Returns the display object or string.
     *
     * @return the display object or string
     */
    default Object getDisplayObject() {
        return null;
    }

    default boolean getShowMapSymbolFlag() {
        return false;
    }

    default boolean setShowMapSymbolFlag(boolean b) {
        return false;
    }

    default boolean setVerified(boolean b) {
        return false;
    }

    default boolean isVerified() {
        return false;
    }

    default boolean setTsunamiProduct(boolean b) {
        return false;
    }

    default boolean containsTsunamiProduct() {
        return false;
    }

    /**
     * Deleted takes precedence over verified, so a deleted event reports "Deleted" even when its
     * verified flag is set.
     */
    default String getStatus() {
        if (isDeleted()) {
            return STATUS_DELETED;
        } else if (isVerified()) {
            return STATUS_VERIFIED_TEXT;
        } else {
            return STATUS_UNVERIFIED_TEXT;
        }
    }

    default long getCreationDate() {
        return 0L;
    }

    /**
     * Adding products is rejected by default; only implementations that keep a product store
     * override this and addProduct.
     */
    default void addProductType(QWProductType productType) {
        throw new UnsupportedOperationException();
    }

    default void addProduct(QWProduct product) {
        throw new UnsupportedOperationException();
    }

    default boolean containsProduct(QWProductType productType) {
        return false;
    }

    default List<QWProduct> getProducts(QWProductType productType) {
        return Collections.emptyList();
    }

    /**
     * Derived from getProductTypes, so an implementation that overrides only getProductTypes still
     * reports a matching count.
     */
    default int getProductTypeCount() {
        return getProductTypes().size();
    }

    /**
     * Gets the set of all product types for this event.
     *
     * @return the set of all product types for this event
     */
    default Set<QWProductType> getProductTypes() {
        return Collections.emptySet();
    }

    default List<String> getAssociatedEventIDs() {
        return Collections.emptyList();
    }

    /**
     * Unsupported by default; implementations that track associated events override this.
     */
    default boolean addAssociatedEventIDs(String ids) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets the data source.
     *
     * @param obj data source
     * @return true if the owner should be notified of the change
     */
    default boolean setDataSource(Object obj) {
        return false;
    }

    /**
     * Gets the data source.
     *
     * @return the data source
     */
    default String getDataSource() {
        return null;
    }

    /**
     * Sets the date/time object.
     *
     * @param obj date/time object
     * @return true if the owner should be notified of the change
     */
    default boolean setDateTime(Object obj) {
        return false;
    }

    default boolean setDateTime(Instant time) {
        return false;
    }

    /**
     * Gets the date and time as an instant.
     *
     * @return the date and time as an instant
     */
    default Instant getDateTime() {
        // NO_INSTANT stands for "no time set"; the date and time string methods and getEventAgeMs
        // all use this value unless overridden.
        return NO_INSTANT;
    }

    /**
     * Gets the time value.
     *
     * @return the time value
     */
    default long getTime() {
        // Default 0 makes every event without a time compare equal in compareTo and timeEquals.
        return 0L;
    }

    /**
     * Sets magnitude.
     *
     * @param obj magnitude
     * @return true if the owner should be notified of the change
     */
    default boolean setMagnitudeObj(Object obj) {
        return false;
    }

    /**
     * Returns the magnitude.
     *
     * @return the magnitude
     */
    default Double getMagnitudeObj() {
        return null;
    }

    /**
     * Returns the magnitude.
     *
     * @return the magnitude
     */
    default double getMagnitude() {
        return doubleValue(getMagnitudeObj());
    }

    /**
     * Sets the magnitude type.
     *
     * @param obj magnitude type
     * @return true if the owner should be notified of the change
     */
    default boolean setMagnitudeType(Object obj) {
        return false;
    }

    /**
     * Returns the magnitude type.
     *
     * @return the magnitude type
     */
    default String getMagnitudeType() {
        return null;
    }

    /**
     * Returns the magnitude value as a string with one decimal place.
     *
     * @return the magnitude value string
     */
    default String getMagnitudeValueString() {
        // Formats with one decimal place, for example a magnitude of 4.56 gives "4.6".
        return format(getMagnitudeObj(), "%.1f");
    }

    /**
     * Sets the depth.
     *
     * @param obj depth
     * @return true if the owner should be notified of the change
     */
    default boolean setDepthObj(Object obj) {
        return false;
    }

    /**
     * Returns the depth.
     *
     * @return the depth
     */
    default Double getDepthObj() {
        return null;
    }

    /**
     * Returns the depth.
     *
     * @param milesFlag true to return miles, otherwise return km
     * @return the depth
     */
    default String getDepthString(boolean milesFlag) {
        // A missing depth is shown as "??" rather than a number, in either unit.
        Double number = getDepthObj();
        if (number == null) {
            return "??";
        }
        if (milesFlag) {
            // Converts km to statute miles, for example 10 km becomes 6.21 and is shown as "6.2".
            number = number * 0.621371192237334;
        }
        return format(number, "%.1f");
    }

    /**
     * Returns the depth.
     *
     * @return the depth
     */
    default String getDepthString() {
        return getDepthString(false);
    }

    /**
     * Sets the latitude.
     *
     * @param obj latitude
     * @return true if the owner should be notified of the change
     */
    default boolean setLatitudeObj(Object obj) {
        return false;
    }

    /**
     * Returns the latitude.
     *
     * @return the latitude
     */
    default Double getLatitudeObj() {
        return null;
    }

    /**
     * Returns the latitude.
     *
     * @return the latitude
     */
    default double getLatitude() {
        return doubleValue(getLatitudeObj());
    }

    default String getLatitudeString(boolean signFlag, boolean minsFlag) {
        // Uses the primitive getLatitude, so a missing latitude is formatted from whatever
        // doubleValue returns for null.
        return QWEventUtils.getLatitudeString(getLatitude(), signFlag, minsFlag);
    }

    default String getLatitudeString(boolean signFlag) {
        return getLatitudeString(signFlag, false);
    }

    default String getLatitudeString() {
        return getLatitudeString(false, false);
    }

    /**
     * Sets the longitude.
     *
     * @param obj longitude
     * @return true if the owner should be notified of the change
     */
    default boolean setLongitudeObj(Object obj) {
        return false;
    }

    /**
     * Returns the longitude.
     *
     * @return the longitude
     */
    default Double getLongitudeObj() {
        return null;
    }

    /**
     * Returns the longitude.
     *
     * @return the longitude
     */
    default double getLongitude() {
        return doubleValue(getLongitudeObj());
    }

    default String getLongitudeString(boolean signFlag, boolean minsFlag) {
        // Uses the primitive getLongitude, so a missing longitude is formatted from whatever
        // doubleValue returns for null.
        return QWEventUtils.getLongitudeString(getLongitude(), signFlag, minsFlag);
    }

    default String getLongitudeString(boolean signFlag) {
        return getLongitudeString(signFlag, false);
    }

    default String getLongitudeString() {
        return getLongitudeString(false, false);
    }

    default boolean setDetail(Object obj) {
        return false;
    }

    default String getDetail() {
        return "";
    }

    /**
     * Returns the event ID as a key string.
     *
     * @return the event ID as a key string
     */
    String getEventIDKey();

    /**
     * Returns a string representation of this object.
     *
     * @return a string representation of this object
     */
    @Override
    String toString();

    /**
     * Returns the version identifier.
     *
     * @return the version identifier
     */
    default String getVersionString() {
        return "";
    }

    /**
     * Returns a display string.
     *
     * @return the display string
     */
    default String getDisplayString() {
        return QWEventUtils.getDisplayString(this);
    }

    /**
     * Sets a utility object.
     *
     * @param obj the utility object
     * @return true if the owner should be notified of the change
     */
    default boolean setUtilityObject(Object obj) {
        return false;
    }

    /**
     * Returns the utility object.
     *
     * @return the utility object
     */
    default Object getUtilityObject() {
        return null;
    }

    /**
     * Sets a superseded event object.
     *
     * @param recObj the superseded event object
     * @return true if the owner should be notified of the change
     */
    default boolean setSupersededEventObj(QWEvent recObj) {
        return false;
    }

    /**
     * Returns the superseded event object.
     *
     * @return the superseded event object
     */
    default QWEvent getSupersededEventObj() {
        return null;
    }

    /**
     * Sets whether the event has been put in an alarm-triggered state.
     *
     * @param b true if the event has been put in an alarm-triggered state, otherwise false
     * @return true if the owner should be notified of the change
     */
    default boolean setAlarmTriggeredFlag(boolean b) {
        return false;
    }

    /**
     * Returns whether the event has been put in an alarm-triggered state.
     *
     * @return true if the event has been put in an alarm-triggered state, otherwise false
     */
    default boolean getAlarmTriggeredFlag() {
        return false;
    }

    /**
     * Returns whether the ShakeMap product is available.
     *
     * @return true if the ShakeMap product is available, otherwise false
     */
    default boolean containsShakeMapProduct() {
        // Depends on containsProduct, which may report a product type as present even when it has
        // no products.
        return containsProduct(QWProductType.PRODUCT_TYPE_SHAKEMAP);
    }

    /**
     * Returns the selected time value.
     *
     * @return the selected time value
     */
    default long getSelectedTimeVal() {
        return 0L;
    }

    /**
     * Sets the selected time value.
     *
     * @param val the selected time value
     * @return true if the owner should be notified of the change
     */
    default boolean setSelectedTimeVal(long val) {
        return false;
    }

    /**
     * Returns a tool tip string.
     *
     * @return the tool tip string
     */
    default String getToolTipString() {
        return QWEventUtils.getToolTipString(this);
    }

    /**
     * Returns whether the event is deleted.
     *
     * @return true if the event is deleted, otherwise false
     */
    default boolean isDeleted() {
        return false;
    }

    /**
     * Returns whether the modified flag is set.
     *
     * @return true if the modified flag is set, otherwise false
     */
    default boolean isModified() {
        return false;
    }

    /**
     * Returns whether the specified object equals this object.
     *
     * @param obj the specified object
     * @return true if the specified object equals this object
     */
    default boolean equals(QWEvent obj) {
        return QWEventUtils.equals(this, obj);
    }

    /**
     * Returns whether the specified event has the same time value as this object.
     *
     * @param obj the specified object
     * @return true if the time values are equal
     */
    default boolean timeEquals(QWEvent obj) {
        // obj must not be null; the Object overload below returns false for null instead.
        return getTime() == obj.getTime();
    }

    /**
     * Returns whether the specified object is an event with the same time value as this object.
     *
     * @param obj the specified object
     * @return true if the object is an event and the time values are equal
     */
    default boolean timeEquals(Object obj) {
        // instanceof is false for null, so a null argument gives false without calling getTime.
        return (obj instanceof QWEvent) && timeEquals((QWEvent) obj);
    }

    /**
     * Compares this object with the specified object for order.
     *
     * @param other the specified object
     * @return a negative integer, zero, or a positive integer as this object is less than,
     * equal to, or greater than the specified object
     * @throws ClassCastException if the specified event's type prevents it from being compared to this object
     */
    @Override
    default int compareTo(QWEvent other) throws ClassCastException {
        // Orders by time value only, so two distinct events with the same time compare as 0. A
        // sorted set or map keyed on this ordering keeps just one of them.
        return Long.compare(getTime(), (other).getTime());
    }

    /**
     * Returns a double value from the specified numeric object.
     *
     * @param obj the specified numeric object
     * @return a double value from the specified numeric object
     */
    default double doubleValue(Double obj) {
        return QWEventUtils.doubleValue(obj);
    }

    /**
     * Returns a string from the specified object.
     *
     * @param obj the specified object
     * @return a string from the specified object
     */
    default String getString(Object obj) {
        return QWEventUtils.getString(obj);
    }

    /**
     * Returns a double from the specified numeric object.
     *
     * @param obj the specified numeric object
     * @return a double from the specified numeric object
     */
    default Double getDouble(Object obj) {
        return QWEventUtils.getDouble(obj);
    }

    /**
     * Formats the input object with the specified string format.
     *
     * @param obj    the input object
     * @param format the string format (C-style)
     * @return the formatted string
     */
    default String format(Object obj, String format) {
        return QWEventUtils.format(obj, format);
    }

    /**
     * Returns whether this event is a quarry blast.
     *
     * @return true if this event is a quarry blast
     */
    default boolean isQuarry() {
        return false;
    }

    /**
     * Returns whether this event contains valid data.
     *
     * @return true if this event contains valid data
     */
    default boolean isEventDataValid() {
        return true;
    }

    default void update(QWEvent obj) {
        // The default update only checks that both events share an ID key; it copies no values. It
        // throws IllegalArgumentException on a mismatch, and a null obj fails on the getEventIDKey
        // call.
        final String key = getEventIDKey();
        if (!key.equals(obj.getEventIDKey())) {
            throw new IllegalArgumentException();
        }
    }

    default long getEventAgeMs() {
        // Age in milliseconds relative to the current clock; negative when the event time lies in
        // the future.
        return System.currentTimeMillis() - getDateTime().toEpochMilli();
    }

    default String getValuesText() {
        return QWEventUtils.getValuesText(this);
    }

    default boolean getUpdateFlag() {
        return false;
    }

    default String getVersionObj() {
        return null;
    }

    /**
     * Takes the version of the first ShakeMap product only; null when there are no ShakeMap
     * products.
     */
    default String getShakemapVersion() {
        String version = null;
        List<QWProduct> list = getProducts(QWProductType.PRODUCT_TYPE_SHAKEMAP);
        if (!list.isEmpty()) {
            version = list.get(0).getVersion();
        }
        return version;
    }

    default String getShakeMapLink(ShakeMapLayerType type) {
        // Products are picked by position in the ShakeMap list. SHAKEMAP uses index 0 and STATIONS
        // uses index 2; any other layer type returns null.
        int index = 0;
        switch (type) {
            case SHAKEMAP:
                index = SHAKEMAP_SHAPE_FILES_INDEX;
                break;
            case STATIONS:
                index = SHAKEMAP_STATIONLIST_INDEX;
                break;
            default:
                return null;
        }
        List<QWProduct> list2 = getProducts(QWProductType.PRODUCT_TYPE_SHAKEMAP);
        // The list must be longer than the index, for example STATIONS needs at least three
        // entries; a null entry at that position also gives null.
        if (list2.size() > index) {
            QWProduct product = list2.get(index);
            if (product != null) {
                return product.getUrl();
            }
        }
        return null;
    }

    default boolean equals(Object e1, Object e2) {
        return UtilFns.equals(e1, e2);
    }

    /**
     * obj must be a QWEvent, or the cast throws ClassCastException.
     */
    default int compareTo(Object obj, int sortType) throws ClassCastException {
        final QWEvent evtObj = (QWEvent) obj;
        // The default label comes first but Java still matches the case label, so only
        // SORT_TYPE_MAG compares magnitudes. Every other sort type, including SORT_TYPE_DATE and
        // SORT_TYPE_NONE, falls back to time order.
        switch (sortType) {
            default:
                return compareTo(evtObj);
            case QWEventConstants.SORT_TYPE_MAG:
                return Double.compare(getMagnitude(), evtObj.getMagnitude());
        }
    }
}
