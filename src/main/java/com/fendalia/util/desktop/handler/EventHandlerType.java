/*
 * Lists the three supported actions. Each carries the matching Desktop action, which is used to
 * check platform support before installing it.
 */
package com.fendalia.util.desktop.handler;

import java.awt.Desktop;

public enum EventHandlerType {
    APP_ABOUT(Desktop.Action.APP_ABOUT),
    APP_PREFERENCES(Desktop.Action.APP_PREFERENCES),
    APP_QUIT_HANDLER(Desktop.Action.APP_QUIT_HANDLER);

    private final Desktop.Action action;

    EventHandlerType(Desktop.Action action) { this.action = action; }

    public Desktop.Action getAction() { return action; }
}
