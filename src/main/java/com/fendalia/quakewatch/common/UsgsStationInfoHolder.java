package com.fendalia.quakewatch.common;

/**
 * Holder for USGS Earthquake Station information.
 *
 */
public class UsgsStationInfoHolder implements UsgsStationInfo {
    private final double latitude;
    private final double longitude;
    private final String name;

    /**
     * Create holder for station information.
     *
     * @param latitude  latitude
     * @param longitude longitude.
     * @param name      name.
     */
    public UsgsStationInfoHolder(final double latitude, final double longitude, final String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return String.format("name=%s, lat=%s, lon=%s", getName(), getLatitude(), getLongitude());
    }
}
