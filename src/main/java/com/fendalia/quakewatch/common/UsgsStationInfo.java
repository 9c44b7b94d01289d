package com.fendalia.quakewatch.common;

/**
 * USGS Earthquake Station information.
 *
 */
public interface UsgsStationInfo {
    /**
     * Station position and name, as read from a GeoJSON feature.
     */
    double getLatitude();

    double getLongitude();

    String getName();
}
