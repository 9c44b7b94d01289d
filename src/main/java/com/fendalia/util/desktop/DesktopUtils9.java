/*
 * Installs the menu bar and handlers through the java.awt.Desktop API, using the instance cached
 * by DesktopUtils. Each handler type gets a small wrapper that forwards to the shared
 * EventHandler. A null EventHandler clears the handler instead.
 */
package com.fendalia.util.desktop;

import com.fendalia.util.desktop.handler.AboutEventHandler;
import com.fendalia.util.desktop.handler.EventHandler;
import com.fendalia.util.desktop.handler.EventHandlerType;
import com.fendalia.util.desktop.handler.PreferencesEventHandler;
import com.fendalia.util.desktop.handler.QuitEventHandler;

import java.awt.Desktop;

import javax.swing.JMenuBar;

public class DesktopUtils9 {
    public static boolean setDefaultMenuBar(JMenuBar menuBar) {
        boolean setFlag = false;
        try {
            Desktop desktop = DesktopUtils.getDesktop();
            // With no Desktop, or no menu-bar action on this platform, the method does nothing and
            // returns false.
            if (desktop != null && desktop.isSupported(Desktop.Action.APP_MENU_BAR)) {
                desktop.setDefaultMenuBar(menuBar);
                setFlag = true;
            }
        } catch (Throwable e) { }
        return setFlag;
    }

    public static boolean setHandler(EventHandler handler, EventHandlerType ...types) {
        boolean setFlag = false;
        try {
            Desktop desktop = DesktopUtils.getDesktop();
            if (desktop != null) {

                for (EventHandlerType type : types) {
                    // Unsupported types are skipped, and setFlag is true once any type is
                    // installed. For example, with types {APP_ABOUT, APP_QUIT_HANDLER} and only
                    // quit supported, the result is true.
                    if (desktop.isSupported(type.getAction())) {
                        switch (type) {
                            case APP_ABOUT:
                                if (handler == null) {
                                    desktop.setAboutHandler(null);
                                } else {
                                    desktop.setAboutHandler(new AboutEventHandler(handler));
                                }
                                setFlag = true;
                                break;

                            case APP_PREFERENCES:
                                if (handler == null) {
                                    desktop.setPreferencesHandler(null);
                                } else {
                                    desktop.setPreferencesHandler(new PreferencesEventHandler(handler));
                                }
                                setFlag = true;
                                break;

                            case APP_QUIT_HANDLER:
                                if (handler == null) {
                                    desktop.setQuitHandler(null);
                                } else {
                                    desktop.setQuitHandler(new QuitEventHandler(handler));
                                }
                                setFlag = true;
                                break;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // on failure, clear any handlers that were already installed
            if (setFlag) {
                setFlag = false;
                // The retry passes null, so the nested call only clears the same types and cannot
                // retry again. The result stays false even if that clearing succeeds.
                if (handler != null) {
                    setHandler(null, types);
                }
            }
        }
        return setFlag;
    }
}
