/*
 * Starts the client GUI by setting two system properties and then handing control to install4j's
 * UnixLauncher, passing a fixed property table and the unchanged command-line arguments;
 * getProperties builds that table and main reads it once.
 */
package install4j.com.isti.quakewatch.client.gui;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

/**
 * Launcher stub that starts the QWClient application through install4j's UnixLauncher.
 */
public final class QWClient {
  
  /**
   * The private constructor keeps the class from being instantiated, since only the static main is
   * used.
   */
  private QWClient() {
  }
  
  public static void main(String[] args) {
    // Both system properties are set before UnixLauncher.start runs, so they are already in place
    // when it starts.
    System.setProperty("install4j.launcherId", "23");
    System.setProperty("install4j.swt", "false");
    // UnixLauncher.start receives the target class name, the launch string, an identifier, the
    // property table and args, and performs the rest of the startup.
    UnixLauncher.start("com.fendalia.quakewatch.client.gui.QWClient", "launch", "6bf65bc8", getProperties(), args);
  }
  
  @SuppressWarnings("UseOfProperties")
  private static Properties getProperties() {
    // Each call builds a new table, so changes to one result do not reach another.
    Properties properties = new Properties();
    properties.setProperty("10005", "0");
    properties.setProperty("10011", "1");
    properties.setProperty("10109", "20");
    properties.setProperty("10110", "20");
    properties.setProperty("10111", "");
    properties.setProperty("10113", "8");
    properties.setProperty("10114", "0,0,0");
    properties.setProperty("10115", "500");
    properties.setProperty("10116", "20");
    properties.setProperty("10117", "40");
    properties.setProperty("10118", "version 3.17.211");
    properties.setProperty("10120", "8");
    properties.setProperty("10121", "0,0,0");
    properties.setProperty("10122", "500");
    properties.setProperty("102", "1");
    properties.setProperty("103", "error.log");
    properties.setProperty("104", "0");
    properties.setProperty("105", "output.log");
    properties.setProperty("106", "1");
    properties.setProperty("108", "1");
    properties.setProperty("125", "1");
    properties.setProperty("148", "0");
    properties.setProperty("158", "0");
    properties.setProperty("162", "1");
    properties.setProperty("163", "0");
    properties.setProperty("164", "1");
    properties.setProperty("169", "0");
    properties.setProperty("executablePath", "QWClient");
    return properties;
  }
}
