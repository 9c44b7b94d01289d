/*
 * Forwards a quit request to the shared EventHandler as APP_QUIT_HANDLER, then cancels it. As a
 * result, the platform never ends the application on its own.
 */
package com.fendalia.util.desktop.handler;

import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

public class QuitEventHandler implements QuitHandler {
    private final EventHandler handler;

    public QuitEventHandler(EventHandler handler) { this.handler = handler; }

    @Override
    public void handleQuitRequestWith(QuitEvent quitEvent, QuitResponse quitResponse) {
        handler.handleEvent(EventHandlerType.APP_QUIT_HANDLER);
        quitResponse.cancelQuit();
    }
}
