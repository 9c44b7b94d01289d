/*
 * Adapts the platform About callback to the shared EventHandler, forwarding APP_ABOUT and ignoring
 * the event itself.
 */
package com.fendalia.util.desktop.handler;

import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;

public class AboutEventHandler implements AboutHandler {
    private final EventHandler handler;

    public AboutEventHandler(EventHandler handler) { this.handler = handler; }

    @Override
    public void handleAbout(AboutEvent e) {
        handler.handleEvent(EventHandlerType.APP_ABOUT);
    }
}
