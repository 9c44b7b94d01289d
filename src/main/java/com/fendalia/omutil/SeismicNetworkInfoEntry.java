/*
 * Parses one comma-separated report line into a SeismicNetworkInfo holding network code, name,
 * link and any trailing numeric coordinates; toString rebuilds a comma-separated line through the
 * interface's getText.
 */
package com.fendalia.omutil;

public class SeismicNetworkInfoEntry implements SeismicNetworkInfo {

    /**
     * Returns null for null or empty input, for comment lines starting with '!' or '#', and for
     * lines with fewer than three fields.
     */
    public static SeismicNetworkInfo valueOf(final String entry) {
        if (entry == null || entry.length() == 0) {
            return null;
        }
        switch (entry.charAt(0)) {
            case '!':
            case '#':
                return null;
        }
        final String[] ss = entry.split(",");
        // Every field after the third is a coordinate, so "XX,Name,link,1.5,2" gives five fields,
        // n = 2 and coordinates {1.5, 2.0}; exactly three fields gives an empty array.
        final int n = ss.length - 3;
        if (n < 0) {
            return null;
        }
        final double[] cs = new double[n];
        for (int i = 0; i < cs.length; i++) {
            final String s = ss[i + 3];
            // A non-numeric coordinate field throws NumberFormatException to the caller instead of
            // producing null.
            cs[i] = Double.valueOf(s);
        }
        return new SeismicNetworkInfoEntry(ss[0], ss[1], ss[2], cs);
    }
    private final double[] coordinates;
    private final String linkString, name, networkCode;

    private SeismicNetworkInfoEntry(String networkCode, String name, String linkString, double[] coordinates) {
        this.networkCode = networkCode;
        this.name = name;
        this.linkString = linkString;
        this.coordinates = coordinates;
    }

    @Override
    public double[] getCoordinates() {
        return coordinates;
    }

    @Override
    public String getLinkString() {
        return linkString;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNetworkCode() {
        return networkCode;
    }

    @Override
    public String toString() {
        return getText();
    }
}
