/*
 * Single callback that tells its implementation which application action was triggered.
 */
package com.fendalia.util.desktop.handler;

public interface EventHandler {
    void handleEvent(EventHandlerType handleType);
}
