/*
 * Holds a mutable earthquake event whose setters store a value and return true only when it
 * differs from the current one, ignoring null input. The copy constructor and update() both pass
 * another event's values through these same setters, so update() can combine their results into
 * the modified flag. Products are kept per product type in a map, where an immutable empty list
 * marks a type that is known but has no products yet; it is replaced by an ArrayList once a
 * product arrives. Associated event IDs are kept free of duplicates and never include this event's
 * own key.
 */
package com.fendalia.quakewatch.event;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Earthquake event builder object.
 */
public class QWEventBuilder extends QWEventBase {

    private final List<String> associatedEvents = new ArrayList<>();
    /**
     * Read-only view of associatedEvents returned by getAssociatedEventIDs, so callers see later
     * additions but cannot change the list themselves.
     */
    private final List<String> unmodifiableAssociatedEvents = Collections.unmodifiableList(associatedEvents);
    private final char sepChar = ',';
    /**
     * A value here may be the immutable Collections.emptyList() placeholder, so code that adds
     * products must swap in an ArrayList first or the add throws UnsupportedOperationException.
     */
    private final Map<QWProductType, List<QWProduct>> products = new HashMap<>();
    private String dataSource;
    /**
     * dateTime and time start at NO_INSTANT and 0 and are only ever changed together by
     * setDateTime(Instant), keeping getTime and compareTo in step with getDateTime.
     */
    private Instant dateTime = NO_INSTANT;
    private long time = 0;
    private Double magObj;
    private String magType;
    private Double depthObj;
    private Double latObj;
    private Double lonObj;
    /**
     * Starts empty, and setDetail never stores an empty string, so detail can never be cleared
     * back to "" once set.
     */
    private String detail = "";
    private boolean tsunami;
    private boolean verified;
    private boolean updateFlag;
    private boolean modified;

    /**
     * Constructs this object with the specified parameters.
     *
     * @param creationDateParam the creation date
     * @param idParam           the ID string
     */
    protected QWEventBuilder(long creationDateParam, String idParam) {
        super(creationDateParam, idParam);
    }

    /**
     * Constructs this object with the specified parameters.
     *
     * @param recObj configuration object containing the required parameters
     */
    protected QWEventBuilder(QWEvent recObj) {
        // The base constructor copies the creation date and the key, lower-cased; every other
        // value goes through the normal setters, so nulls in the source leave the defaults in
        // place.
        super(recObj);
        setDataSource(recObj.getDataSource());
        setDateTime(recObj.getDateTime());
        setDepthObj(recObj.getDepthObj());
        setDetail(recObj.getDetail());
        setLatitudeObj(recObj.getLatitudeObj());
        setLongitudeObj(recObj.getLongitudeObj());
        setMagnitudeObj(recObj.getMagnitudeObj());
        setMagnitudeType(recObj.getMagnitudeType());
        setVerified(recObj.isVerified());
        setTsunamiProduct(recObj.containsTsunamiProduct());
        // Uses the private list overload, which drops empty IDs, duplicates and this event's own
        // key.
        addAssociatedEventIDs(recObj.getAssociatedEventIDs());
        for (QWProductType productType : recObj.getProductTypes()) {
            List<QWProduct> list = recObj.getProducts(productType);
            // Empty source lists become the shared immutable placeholder; non-empty lists are
            // copied so products added later do not reach the source event's list.
            if (list.isEmpty()) {
                list = Collections.emptyList();
            } else {
                list = new ArrayList<>(list);
            }
            products.put(productType, list);
        }
    }

    /**
     * Returns true only when the ID is appended. The comparison with the own key is
     * case-sensitive, and duplicates are found by a linear contains.
     */
    private boolean addAssociatedEventID(final String id) {
        boolean b = false;
        if (!id.isEmpty() && !id.equals(getEventIDKey())) {
            if (!associatedEvents.contains(id)) {
                b = true;
                associatedEvents.add(id);
            }
        }
        return b;
    }

    private boolean addAssociatedEventIDs(final List<String> list) {
        boolean b = false;
        if (!list.isEmpty()) {
            for (String id : list) {
                if (addAssociatedEventID(id)) {
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * Splits the string on commas and skips empty segments. Example with own key "xy" and
     * ",ab,,cd": the comma at 0 is skipped, the segment from 1 to 3 gives "ab", the comma at 4 is
     * skipped, and indexOf then finds no comma, so the segment runs from 5 to the end at 7 and
     * gives "cd". An empty or comma-only string returns false.
     */
    @Override
    public boolean addAssociatedEventIDs(final String string) {
        boolean b = false;
        int index1 = 0;
        int index2 = 0;
        int len = string.length();
        while (index1 < len) {
            if (string.charAt(index1) == sepChar) {
                ++index1;
                continue;
            }
            index2 = string.indexOf(sepChar, index1);
            if (index2 < 0) {
                index2 = string.length();
            }
            if (index2 > index1) {
                final String id = getEventIDKey();
                // A segment is extracted only if it differs from the own key; the length check
                // runs first, and the case-sensitive regionMatches handles same-length segments.
                if (index2 - index1 != id.length()
                        || !id.regionMatches(false, 0, string, index1, index2 - index1)) {
                    if (addAssociatedEventID(string.substring(index1, index2))) {
                        b = true;
                    }
                }
            }
            // The next scan starts just past the comma, or past the end, which ends the loop.
            index1 = index2 + 1;
        }
        return b;
    }

    @Override
    public void addProduct(QWProduct product) {
        final QWProductType productType = product.getProductType();
        List<QWProduct> list = products.get(productType);
        // Replaces both a missing list and the immutable empty placeholder, since adding to the
        // placeholder would throw.
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
            products.put(productType, list);
        }
        // Products already present by equals are not added again.
        if (!list.contains(product)) {
            list.add(product);
        }
    }

    @Override
    public void addProductType(QWProductType productType) {
        // Registers the type with the placeholder only when it is absent, so products already
        // stored are kept.
        List<QWProduct> list = products.get(productType);
        if (list == null) {
            list = Collections.emptyList();
            products.put(productType, list);
        }
    }

    @Override
    public boolean containsProduct(QWProductType productType) {
        // True even for a type that was registered without products, for example via
        // addProductType.
        return products.containsKey(productType);
    }

    @Override
    public boolean containsTsunamiProduct() {
        return tsunami;
    }

    @Override
    public List<String> getAssociatedEventIDs() {
        return unmodifiableAssociatedEvents;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public Instant getDateTime() {
        return dateTime;
    }

    @Override
    public Double getDepthObj() {
        return depthObj;
    }

    @Override
    public String getDetail() {
        return detail;
    }

    @Override
    public Double getLatitudeObj() {
        return latObj;
    }

    @Override
    public Double getLongitudeObj() {
        return lonObj;
    }

    @Override
    public Double getMagnitudeObj() {
        return magObj;
    }

    @Override
    public String getMagnitudeType() {
        return magType;
    }

    @Override
    public List<QWProduct> getProducts(QWProductType productType) {
        // An unknown type gives an empty list rather than null; a known type returns the stored
        // list itself, not a copy.
        List<QWProduct> list = products.get(productType);
        if (list == null) {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Gets the set of all product types for this event.
     *
     * @return the set of all product types for this event
     */
    @Override
    public Set<QWProductType> getProductTypes() {
        // Live key set of the map, so it reflects types added later.
        return products.keySet();
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public boolean getUpdateFlag() {
        return updateFlag;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public boolean isVerified() {
        return verified;
    }

    @Override
    public boolean setDataSource(Object obj) {
        // A null incoming value is ignored, so an update that lacks a source never clears the
        // stored one.
        final String dataSourceParam = getString(obj);
        if (dataSourceParam != null && !dataSourceParam.equals(dataSource)) {
            dataSource = dataSourceParam;
            return true;
        }
        return false;
    }

    @Override
    public boolean setDateTime(Instant dateTimeParam) {
        if (dateTimeParam != null) {
            final long timeVal = dateTimeParam.toEpochMilli();
            // An epoch of 0 ms is rejected, and changes are detected only at millisecond
            // resolution.
            if (timeVal != 0 && timeVal != dateTime.toEpochMilli()) {
                dateTime = dateTimeParam;
                time = timeVal;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setDateTime(Object obj) {
        final Instant dateTimeParam = QWEventUtils.getDateTime(obj);
        // A NO_INSTANT result means the input could not be converted, and it is rejected here.
        if (dateTimeParam == NO_INSTANT) {
            return false;
        }
        return setDateTime(dateTimeParam);
    }

    @Override
    public boolean setDepthObj(Object obj) {
        final Double depthParam = getDouble(obj);
        if (depthParam != null && !depthParam.equals(depthObj)) {
            depthObj = depthParam;
            return true;
        }
        return false;
    }

    @Override
    public boolean setDetail(Object obj) {
        final String detailParam = getString(obj);
        // An empty detail counts as absent, in the same way as null.
        if (detailParam != null && !detailParam.isEmpty() && !detailParam.equals(detail)) {
            detail = detailParam;
            return true;
        }
        return false;
    }

    @Override
    public boolean setLatitudeObj(Object obj) {
        final Double latitudeParam = getDouble(obj);
        if (latitudeParam != null && !latitudeParam.equals(latObj)) {
            latObj = latitudeParam;
            return true;
        }
        return false;
    }

    @Override
    public boolean setLongitudeObj(Object obj) {
        final Double longitudeParam = getDouble(obj);
        if (longitudeParam != null && !longitudeParam.equals(lonObj)) {
            lonObj = longitudeParam;
            return true;
        }
        return false;
    }

    @Override
    public boolean setMagnitudeObj(Object obj) {
        final Double magnitudeParam = getDouble(obj);
        if (magnitudeParam != null && !magnitudeParam.equals(magObj)) {
            magObj = magnitudeParam;
            return true;
        }
        return false;
    }

    @Override
    public boolean setMagnitudeType(Object obj) {
        final String magnitudeType = getString(obj);
        if (magnitudeType != null && !magnitudeType.equals(magType)) {
            magType = magnitudeType;
            return true;
        }
        return false;
    }

    @Override
    public boolean setTsunamiProduct(boolean b) {
        // Unlike the object setters, the boolean setters can store false, so update() can clear
        // the tsunami and verified flags.
        if (tsunami != b) {
            tsunami = b;
            return true;
        }
        return false;
    }

    @Override
    public boolean setVerified(boolean b) {
        if (verified == b) {
            return false;
        }
        verified = b;
        return true;
    }

    @Override
    public void update(QWEvent obj) {
        // An update from itself returns before the update and modified flags are touched.
        if (obj == this) {
            return;
        }
        final String key = getEventIDKey();
        // A different key throws before anything is changed.
        if (!key.equals(obj.getEventIDKey())) {
            throw new IllegalArgumentException();
        }

        // Once set, the update flag is never cleared by this class.
        if (!updateFlag) {
            // Set the update flag to indicate that the object has been updated
            updateFlag = true;
        }

        // modified reflects only the latest update call. The non-short-circuit |= makes every
        // setter below run even after one of them has returned true.
        modified = false;

        modified |= addAssociatedEventIDs(obj.getAssociatedEventIDs());

        modified |= setDataSource(obj.getDataSource());
        modified |= setDateTime(obj.getDateTime());
        modified |= setDepthObj(obj.getDepthObj());
        modified |= setDetail(obj.getDetail());
        modified |= setLatitudeObj(obj.getLatitudeObj());
        modified |= setLongitudeObj(obj.getLongitudeObj());
        modified |= setMagnitudeObj(obj.getMagnitudeObj());
        modified |= setMagnitudeType(obj.getMagnitudeType());
        modified |= setVerified(obj.isVerified());
        modified |= setTsunamiProduct(obj.containsTsunamiProduct());

        // Product merging below does not affect modified, and products are only ever added, never
        // removed.
        final Set<QWProductType> productTypes = obj.getProductTypes();
        for (QWProductType productType : productTypes) {
            final List<QWProduct> elist = obj.getProducts(productType);
            List<QWProduct> curlist = products.get(productType);
            // An empty incoming list only registers the type if it is absent, leaving any existing
            // products untouched.
            if (elist.isEmpty()) {
                if (curlist == null) {
                    curlist = Collections.emptyList();
                    products.put(productType, curlist);
                }
            } else {
                // An empty current list, possibly the immutable placeholder, is replaced by a
                // copy; otherwise the new products are appended, skipping those already equal.
                if (curlist == null || curlist.isEmpty()) {
                    curlist = new ArrayList<>(elist);
                    products.put(productType, curlist);
                } else {
                    for (QWProduct product : elist) {
                        if (!curlist.contains(product)) {
                            curlist.add(product);
                        }
                    }
                }
            }
        }
    }
}
