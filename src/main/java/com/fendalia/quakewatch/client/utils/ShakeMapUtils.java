package com.fendalia.quakewatch.client.utils;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.event.QWEvent;

import java.io.File;

/**
 * ShakeMap utility functions.
 *
 */
public class ShakeMapUtils implements QWConstants {
    private static final String NAME_PREFIX = "";
    private static final String NAME_SUFFIX = "_ShakeMap";

    /**
     * Generate name prefix from event.
     *
     * @param eventObj the event.
     * @return file name prefix.
     */
    public static String getFileNamePrefix(final QWEvent eventObj) {
        // Example: an event ID key "abc" gives the prefix "abc_ShakeMap_".
        return eventObj.getEventIDKey() + NAME_SUFFIX + "_";
    }

    /**
     * Generate the ShakeMap directory name for the specified client.
     *
     * @param clientObj the client.
     * @return directory name for ShakeMap files.
     */
    public static File getShakeMapDir(final QWClient clientObj) {
        // The path comes from the configured ShakeMap directory property, passed through
        // QWClient.fromBaseDir.
        return new File(QWClient.fromBaseDir(clientObj.cfgObj.shakeMapConfig.shakeMapDirectoryProp.stringValue()));
    }
}
