/*
 * Starts the uninstaller through the install4j Unix launcher: main sets two system properties,
 * then passes the runtime class name, a mode string, an identifier, a property set from
 * getProperties and the command-line arguments to UnixLauncher.start.
 */
package install4j;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

/**
 * Unix launcher for the uninstaller.
 */
public final class Uninstaller4010180237 {

    /**
     * The private constructor keeps the class from being instantiated, since it only has static
     * members.
     */
    private Uninstaller4010180237() {
    }


    /**
     * Main entry point for runtime.
     */
    public static void main(String[] args) {
                // Set before start is called, so they are in place when the launcher runs.
                System.setProperty("install4j.launcherId", "uninstaller");
        System.setProperty("install4j.swt", "false");

        UnixLauncher.start("com.install4j.runtime.installer.Uninstaller","launch", "dc2f4386", getProperties(), args);
    }

 
    /**
     * Builds a new Properties object on each call and fills it with fixed string values.
     */
    private static Properties getProperties() {
        Properties properties = new Properties();
        properties.setProperty("10005", "1");
properties.setProperty("10011", "1");
properties.setProperty("102", "0");
properties.setProperty("104", "0");
properties.setProperty("106", "1");
properties.setProperty("125", "1");
properties.setProperty("148", "0");
properties.setProperty("158", "0");
properties.setProperty("162", "1");
properties.setProperty("164", "1");
properties.setProperty("169", "0");
// A relative path that includes a space.
properties.setProperty("executablePath", "UninstallerData/Uninstall CISN Display");
        return properties;
    }


}
