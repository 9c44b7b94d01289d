package com.fendalia.signalr;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Provides version methods for the application. The version is taken from
 * the package implementation version or else from the
 * {@code com.fendalia.signalr.props} resource.
 */
public class Version {

    /**
     * Return application name.
     * @return application name.
     */
    public static String getName() {
        return App.class.getPackage().getName();
    }

    /**
     * Parse the version of the third-party SignalR Java Client.
     * @return version string or null if not found.
     */
    public static String getSignalrVersion() {
        try {
            // The class is looked up by reflection, so there is no compile-time dependency on it.
            // Any failure, including its absence, yields null.
            Class<?> clazz = Class.forName("com.microsoft.signalr.Version");
            Method method = clazz.getMethod("getDetailedVersion");
            method.setAccessible(true);
            Object result = method.invoke(null);
            return result.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Parse the application version.
     * @return version string or null if not found.
     */
    public static String getVersion() {
        String sv = null;
        try {
            // This comes from the jar manifest and is null when that attribute is absent, for
            // example when running outside a jar.
            sv = App.class.getPackage().getImplementationVersion();
        } catch (Exception ignored) {
        }
        if (sv == null) {
            try {
                Properties props = loadProperties(new Properties());
                sv = props.getProperty("version");
            } catch (Exception ignored) {
            }
        }
        return sv;
    }

    private static Properties loadProperties(Properties props) throws IOException {
        // A missing resource gives a null stream, and load() then throws; getVersion swallows that
        // and returns null.
        try (InputStream is = App.class.getClassLoader().getResourceAsStream("com.fendalia.signalr.props")) {
            props.load(is);
        }
        return props;
    }

    /**
     * Print application name and version.
     * @param args command line arguments.
     */
    public static void main(String[] args){
        System.out.printf("%s Version %s SignalR version: %s\n", getName(), getVersion(), getSignalrVersion());
    }
}
