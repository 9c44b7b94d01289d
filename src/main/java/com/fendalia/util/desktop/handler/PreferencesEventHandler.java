/*
 * Adapts the platform Preferences callback to the shared EventHandler, forwarding APP_PREFERENCES.
 * The wrapped handler must be non-null, and DesktopUtils9 ensures that.
 */
package com.fendalia.util.desktop.handler;

import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;

public class PreferencesEventHandler implements PreferencesHandler {
    private final EventHandler handler;

    public PreferencesEventHandler(EventHandler handler) { this.handler = handler; }

    @Override
    public void handlePreferences(PreferencesEvent e) {
        handler.handleEvent(EventHandlerType.APP_PREFERENCES);
    }
}
