/*
 * Reads station locations from a GeoJSON document at a URL into an ordered, iterable list. The
 * document is parsed with Gson into plain maps. A FeatureCollection contributes one entry per
 * usable feature, and a single Feature contributes one entry. Features with fewer than two
 * coordinates are skipped, and any read or parse error makes the reader return null instead of a
 * partial list. main prints the list for each URL given as an argument.
 */
package com.fendalia.quakewatch.common;

import com.google.gson.Gson;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * List of UsgsStationInfo objects.
 *
 */
public class UsgsStationList implements Iterable<UsgsStationInfo>, QWConstants {
    private static final Logger logger = LoggerFactory.getLogger(UsgsStationList.class);

    public static void main(final String[] args) {
        try {
            for (final String stationsURL : args) {
                int n = 0;
                final UsgsStationList list = readUsgsStationList(stationsURL);
                System.out.println("size=" + list.size());
                for (final UsgsStationInfo stationObj : list) {
                    System.out.printf("(%2d) ", n++);
                    System.out.println(stationObj);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * GeoJSON orders coordinates as longitude then latitude, so index 0 is the longitude. Fewer
     * than two values yields null, which add() silently drops; the station name comes from the
     * "name" property.
     */
    private static UsgsStationInfo readUsgsStationInfo(final Map<?, ?> feature) {
        final Map<?, ?> properties = QWUtils.getMap(feature.get("properties"));
        final Map<?, ?> geometry = QWUtils.getMap(feature.get("geometry"));
        final List<?> coordinates = QWUtils.getList(geometry.get("coordinates"));
        final String volcanoName = QWUtils.getString(properties.get("name"));
        if (coordinates.size() < 2) {
            return null;
        }
        final Double lon = QWUtils.getDouble(coordinates.get(0));
        final Double lat = QWUtils.getDouble(coordinates.get(1));
        return new UsgsStationInfoHolder(lat, lon, volcanoName);
    }

    public static UsgsStationList readUsgsStationList(final String url) {
        return readUsgsStationList(QWUtils.createURL(url));
    }

    public static UsgsStationList readUsgsStationList(final URL url) {
        // A null URL returns null without opening anything, the same result a read error gives.
        if (url == null) {
            return null;
        }
        final UsgsStationList list = new UsgsStationList();
        try {
            // try-with-resources closes the reader and the stream under it on both success and
            // error; decoding is fixed to UTF-8 rather than the platform default.
            try (final Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                final Gson gson = new Gson();
                final Map<?, ?> map = gson.fromJson(in, Map.class);
                if (map == null) {
                    logger.warn("UsgsStationList#readUsgsStationList: could not read event information ({})", url);
                }
                final String type = QWUtils.getString(map.get(KEY_TYPE));
                // A FeatureCollection keeps only map-shaped features; other entries and a features
                // member that is not a list are logged and skipped.
                if (TYPE_FEATURE_COLLECTION.equals(type)) {
                    final Object featuresObj = map.get(KEY_FEATURES);
                    if (featuresObj instanceof List) {
                        final List<?> features = (List<?>) featuresObj;
                        for (final Object featureObj : features) {
                            if (featureObj instanceof Map) {
                                list.add(readUsgsStationInfo((Map) featureObj));
                            } else {
                                logger.warn("UsgsStationList#readUsgsStationList: feature is not a map ({}): {}", url, featureObj);
                            }
                        }
                    } else {
                        logger.warn("UsgsStationList#readUsgsStationList: features is not a list ({}): {}", url, featuresObj);
                    }
                } else if (TYPE_FEATURE.equals(type)) {
                    // A single Feature document becomes a one-entry list; when the type member is
                    // missing, nothing is added or logged and the list stays empty.
                    list.add(readUsgsStationInfo(map));
                } else if (type != null) {
                    logger.warn("UsgsStationList#readUsgsStationList: unexpected feature type ({}): {}", url, type);
                }
            }
        } catch (Exception ex) {
            logger.warn("UsgsStationList#readUsgsStationList: error reading stations list ({}): {}", url, ex.toString());
            // Any exception discards what was read so far, so callers get null rather than a
            // partial list.
            return null;
        }
        return list;
    }

    private final List<UsgsStationInfo> list = new ArrayList<>();

    /**
     * Add station info.
     *
     * @param info station info.
     */
    public void add(final UsgsStationInfo info) {
        // Null entries, from features lacking coordinates, are dropped here so that the list and
        // its iterator hold only real stations.
        if (info != null) {
            list.add(info);
        }
    }

    /**
     * Test if list is empty.
     *
     * @return true if list is empty, false otherwise.
     */
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public Iterator<UsgsStationInfo> iterator() {
        // The iterator comes straight from the backing list, so removing through it changes this
        // list.
        return list.iterator();
    }

    /**
     * Get number of stations in list.
     *
     * @return number of stations in list.
     */
    public int size() {
        return list.size();
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
