package com.fendalia.quakewatch.common;

/**
 * Holder for USGS Volcano information.
 *
 */
public class UsgsVolcanoInfoHolder implements UsgsVolcanoInfo {
    /**
     * Immutable; every field is set once in the constructor.
     */
    private final String colorCode;
    private final double latitude;
    private final double longitude;
    private final String name;

    /**
     * Create holder for volcano information.
     *
     * @param colorCode color code.
     * @param latitude  latitude
     * @param longitude longitude.
     * @param name      name.
     */
    public UsgsVolcanoInfoHolder(final String colorCode, final double latitude, final double longitude, final String name) {
        // Latitude comes before longitude in the argument order.
        this.colorCode = colorCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }

    @Override
    public String getColorCode() {
        return colorCode;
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
        // Doubles print through %s, so a latitude of 19.4 shows as "lat=19.4".
        return String.format("name=%s, lat=%s, lon=%s, colorCode=%s", getName(), getLatitude(), getLongitude(), getColorCode());
    }
}
