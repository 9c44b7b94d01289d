/*
 * Read-only view of one volcano: name, latitude, longitude and color code.
 */
package com.fendalia.quakewatch.common;

/**
 * USGS Volcano information.
 *
 */
public interface UsgsVolcanoInfo {
    String getColorCode();

    double getLatitude();

    double getLongitude();

    String getName();
}
