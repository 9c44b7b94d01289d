/*
 * Selects which kind of layer a ShakeMapLayerTask adds or removes.
 */
package com.fendalia.quakewatch.client.utils;

public enum ShakeMapLayerType {
    SHAKEMAP, STATIONS;
}
