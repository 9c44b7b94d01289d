package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.common.QWConstants;

import java.awt.Color;

/**
 * The possible connection statuses.
 * 
 */
public enum ConnectionStatus implements QWConstants {
    /**
     * The client could not download the default configuration
     */
    COULD_NOT_DOWNLOAD_DEFAULT_CONFIGURATION(NOT_CONNECTED_COLOR,
            "Could not download default configuration"),

    /**
     * The client could not read new events
     */
    COULD_NOT_READ_EVENTS(NOT_CONNECTED_COLOR,
            "Could not read events"),

    /**
     * The client has loaded events
     */
    LOADED_EVENTS(POLLING_COLOR,
            "Loaded events"),

    /**
     * The client is loading new events
     */
    LOADING_EVENTS(LOADING_EVENTS_COLOR, "Loading events..."),

    /**
     * The client is polling for new events
     */
    POLLING_EVENTS(POLLING_COLOR, "Polling events"),

    /**
     * The client is receiving push notifications
     */
    RECEIVING_PUSH_NOTIFICATIONS(RECEIVING_PUSH_NOTIFICATIONS_COLOR, "Receiving push notifications"),

    /**
     * The client needs to be updated.
     */
    UPDATE_PROGRAM(NOT_CONNECTED_COLOR, "Update this program");

    private final Color color;

    private final String text;

    ConnectionStatus(final Color color, final String text) {
        this.color = color;
        this.text = text;
    }

    /**
     * Get the color.
     * 
     * @return the color
     */
    public Color getColor() {
        return color;
    }

    /**
     * Get the connected string.
     * 
     * @return the connected string
     */
    public String getConnectedString() {
        // This is a reference comparison, so only statuses built with NOT_CONNECTED_COLOR report
        // "Not connected", and UPDATE_PROGRAM is one of them. A new not-connected status must use
        // the same constant.
        if (color == NOT_CONNECTED_COLOR) {
            return "Not connected";
        }
        else {
            return "Connected";
        }
    }

    @Override
    public String toString() {
        // The display uses this text as the tooltip and matches it to recognise UPDATE_PROGRAM.
        return text;
    }
}
