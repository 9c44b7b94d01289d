/*
 * Drives the older macOS application class entirely through reflection, so this class compiles and
 * loads without it. A missing class or method surfaces as a caught Throwable, and the method
 * returns false.
 */
package com.fendalia.util.desktop;

import com.fendalia.util.desktop.handler.EventHandler;
import com.fendalia.util.desktop.handler.EventHandlerType;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.JMenuBar;

public class DesktopUtils8 {
    public static boolean setDefaultMenuBar(JMenuBar menuBar) {
        // This property tells the look and feel to use the screen menu bar. It is set even if the
        // reflective call below fails.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        try {
            Class<?> appClass = Class.forName("com.apple.eawt.Application");
            Method getAppMethod = appClass.getMethod("getApplication");
            Object appInstance = getAppMethod.invoke(null);
            Method setDefaultMenuBarMethod = appClass.getMethod("setDefaultMenuBar", JMenuBar.class);
            setDefaultMenuBarMethod.invoke(appInstance, menuBar);
            return true;
        } catch (Throwable e) { return false; }
    }

    public static boolean setHandler(EventHandler handler, EventHandlerType ...types) {
        try {

            Class<?> appClass = Class.forName("com.apple.eawt.Application");
            Method getAppMethod = appClass.getMethod("getApplication");
            Object appInstance = getAppMethod.invoke(null);

            Class<?> aboutHandlerClass = Class.forName("com.apple.eawt.AboutHandler");
            Class<?> quitHandlerClass = Class.forName("com.apple.eawt.QuitHandler");
            Class<?> prefHandlerClass = Class.forName("com.apple.eawt.PreferencesHandler");

            // A single proxy implements all three Apple handler interfaces
            Object unifiedProxy = Proxy.newProxyInstance(
                appClass.getClassLoader(),
                new Class[]{ aboutHandlerClass, quitHandlerClass, prefHandlerClass },
                (proxy, method, args) -> {

                    // The proxy dispatches by method name. Any name not listed here falls through
                    // and returns null.
                    switch (method.getName()) {
                        case "handleAbout":
                            handler.handleEvent(EventHandlerType.APP_ABOUT);
                            break;
                        case "handlePreferences":
                            handler.handleEvent(EventHandlerType.APP_PREFERENCES);
                            break;
                        // The quit callback receives the event and the response, so args[1] is the
                        // response object. Its cancelQuit is found on its runtime class and called
                        // after the handler runs, which keeps the application running.
                        case "handleQuitRequestWith":
                            handler.handleEvent(EventHandlerType.APP_QUIT_HANDLER);
                            if (args != null && args.length > 1) {
                                Object response = args[1];
                                Method cancelQuitMethod = response.getClass().getMethod("cancelQuit");
                                cancelQuitMethod.invoke(response);
                            }
                            break;
                    }
                    return null;
                }
            );

            // One proxy answers all three interfaces, but only the requested types are registered
            // with the application. A repeated type simply registers again.
            for (EventHandlerType type : types) {
                switch (type) {
                    case APP_ABOUT:
                        appClass.getMethod("setAboutHandler", aboutHandlerClass).invoke(appInstance, unifiedProxy);
                        break;
                    case APP_PREFERENCES:
                        appClass.getMethod("setPreferencesHandler", prefHandlerClass).invoke(appInstance, unifiedProxy);
                        break;
                    case APP_QUIT_HANDLER:
                        appClass.getMethod("setQuitHandler", quitHandlerClass).invoke(appInstance, unifiedProxy);
                        break;
                }
            }
            // True only if every requested registration call succeeded.
            return true;
        } catch (Throwable e) { return false; }
    }
}
