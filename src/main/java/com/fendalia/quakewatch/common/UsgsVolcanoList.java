/*
 * Reads volcanoes from a GeoJSON document at a URL, keeping each feature's coordinates, color code
 * and name. The document is parsed with Gson into plain maps. A FeatureCollection yields one entry
 * per usable feature, a single Feature yields one entry, and other types are logged. Unlike the
 * station reader, it never returns null: after an error the caller gets the entries added before
 * it. main prints the list for each URL given as an argument.
 */
package com.fendalia.quakewatch.common;

import com.google.gson.Gson;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * List of UsgsVolcanoInfo objects.
 *
 */
public class UsgsVolcanoList implements Iterable<UsgsVolcanoInfo>, QWConstants {
    private static final Logger logger = LoggerFactory.getLogger(UsgsVolcanoList.class);

    public static void main(final String[] args) {
        try {
            for (final String volcanoesURL : args) {
                int n = 0;
                final UsgsVolcanoList list = readUsgsVolcanoList(volcanoesURL);
                System.out.println("size=" + list.size());
                for (final UsgsVolcanoInfo volcanoObj : list) {
                    System.out.printf("(%2d) ", n++);
                    System.out.println(volcanoObj);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Coordinates come in longitude, latitude order, so index 0 is passed as the longitude; fewer
     * than two values returns null, which add() ignores. The holder's constructor takes the color
     * code before the position.
     */
    private static UsgsVolcanoInfo readUsgsVolcanoInfo(final Map<?, ?> feature) {
        final Map<?, ?> properties = QWUtils.getMap(feature.get("properties"));
        final Map<?, ?> geometry = QWUtils.getMap(feature.get("geometry"));
        final List<?> coordinates = QWUtils.getList(geometry.get("coordinates"));
        final String colorCode = QWUtils.getString(properties.get("colorCode"));
        final String volcanoName = QWUtils.getString(properties.get("volcanoName"));
        if (coordinates.size() < 2) {
            return null;
        }
        final Double lon = QWUtils.getDouble(coordinates.get(0));
        final Double lat = QWUtils.getDouble(coordinates.get(1));
        return new UsgsVolcanoInfoHolder(colorCode, lat, lon, volcanoName);
    }

    public static UsgsVolcanoList readUsgsVolcanoList(final String url) {
        final UsgsVolcanoList list = new UsgsVolcanoList();
        // Closes the reader on every path and decodes as UTF-8; any failure to create or open the
        // URL also ends in the catch below.
        try (final Reader in = new InputStreamReader(QWUtils.createURL(url).openStream(), StandardCharsets.UTF_8)) {
            final Gson gson = new Gson();
            final Map<?, ?> map = gson.fromJson(in, Map.class);
            if (map == null) {
                logger.warn("UsgsVolcanoList#readUsgsVolcanoList: could not read event information");
            }
            final String type = QWUtils.getString(map.get(KEY_TYPE));
            // Only map entries become volcanoes; anything else in features is logged and skipped,
            // and reading continues with the next entry.
            if (TYPE_FEATURE_COLLECTION.equals(type)) {
                final Object featuresObj = map.get(KEY_FEATURES);
                if (featuresObj instanceof List) {
                    final List<?> features = (List<?>) featuresObj;
                    for (final Object featureObj : features) {
                        if (featureObj instanceof Map) {
                            list.add(readUsgsVolcanoInfo((Map) featureObj));
                        } else {
                            logger.warn("UsgsVolcanoList#readUsgsVolcanoList: feature is not a map: {}", featureObj);
                        }
                    }
                } else {
                    logger.warn("UsgsVolcanoList#readUsgsVolcanoList: features is not a list: {}", featuresObj);
                }
            } else if (TYPE_FEATURE.equals(type)) {
                // A document with no type member adds nothing and logs nothing.
                list.add(readUsgsVolcanoInfo(map));
            } else if (type != null) {
                logger.warn("UsgsVolcanoList#readUsgsVolcanoList: unexpected feature type: {}", type);
            }
        } catch (Exception ex) {
            // errors are logged, returning what was read so far
            logger.warn("UsgsVolcanoList#readUsgsVolcanoList: could not read volcanoes from {}", url, ex);
        }
        // Returns an empty list, never null, when nothing could be read.
        return list;
    }

    private final List<UsgsVolcanoInfo> list = new ArrayList<>();

    /**
     * Add volcano information.
     *
     * @param info volcano information.
     */
    public void add(final UsgsVolcanoInfo info) {
        // Dropping nulls lets readUsgsVolcanoInfo mark an unusable feature by returning null.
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
    public Iterator<UsgsVolcanoInfo> iterator() {
        // The iterator comes straight from the backing list, so removing through it changes this
        // list.
        return list.iterator();
    }

    /**
     * Get number of volcanoes in list.
     *
     * @return number of volcanoes in list.
     */
    public int size() {
        return list.size();
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
