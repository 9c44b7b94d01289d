/*
 * Holds constant program name and version strings. Run as a main class, it prints their combined
 * form.
 */
package com.fendalia.util.desktop;

public class Version {
    private static final String PROGNAME = "ISTI Desktop";
    private static final String PROGVERSION = "1.1.174";
    private static final String PROGINFO = PROGNAME + " version " + PROGVERSION;

    public static String getProgramInformation() { return PROGINFO; }
    public static String getProgramName() { return PROGNAME; }
    public static String getProgramVersion() { return PROGVERSION; }

    public static void main(String[] args) {
        System.out.println(getProgramInformation());
    }
}
