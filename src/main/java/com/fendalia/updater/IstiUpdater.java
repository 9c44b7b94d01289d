package com.fendalia.updater;

/**
 * ISTI Updater Interface.
 */
public interface IstiUpdater {

    /**
     * Start the ISTI Updater Launcher from another process.
     * @param id Auto-update unique identifier.
     * @param handler used to handler unwanted conditions such as FAILED, etc.
     */
    void update(String id, IstiUpdaterCallbackHandler handler);
}
