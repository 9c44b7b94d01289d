/*
 * Decides once, when the class loads, which of two back ends installs an application menu bar and
 * About/Preferences/Quit handlers. The choice rests on whether the running Java reports a version
 * starting with "1.". Each public call delegates to the chosen back end and turns any failure,
 * including a missing class, into false.
 */
package com.fendalia.util.desktop;

import com.fendalia.util.desktop.handler.EventHandler;
import com.fendalia.util.desktop.handler.EventHandlerType;

import java.awt.Desktop;

import javax.swing.JMenuBar;

public class DesktopUtils {
    /**
     * Null when Desktop is unsupported or the lookup threw, so callers must null-check it.
     */
    private static final Desktop DESKTOP;
    private static final boolean VER9;

    static {
        Desktop tempDesktop = null;
        boolean isVer9 = false;
        try {
            // Java 8 and earlier report versions starting with "1."
            isVer9 = !System.getProperty("java.version", "").startsWith("1.");
            if (Desktop.isDesktopSupported()) {
                tempDesktop = Desktop.getDesktop();
            }
        } catch (Throwable e) { }
        DESKTOP = tempDesktop;
        VER9 = isVer9;
    }

    public static Desktop getDesktop() { return DESKTOP; }

    public static boolean setDefaultMenuBar(JMenuBar menuBar) {
        try {
            if (VER9) {
                return DesktopUtils9.setDefaultMenuBar(menuBar);
            } else {
                return DesktopUtils8.setDefaultMenuBar(menuBar);
            }
        } catch (Throwable e) { return false; }
    }

    public static boolean setHandler(EventHandler handler, EventHandlerType ...types) {
        try {
            // A null or empty type list installs nothing and reports false.
            if (types == null || types.length == 0) return false;
            if (VER9) {
                return DesktopUtils9.setHandler(handler, types);
            } else {
                return DesktopUtils8.setHandler(handler, types);
            }
        } catch (Throwable e) { return false; }
    }
}
