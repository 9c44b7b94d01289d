/*
 * Reports the package name and a version string for these classes, and main prints both. The
 * version comes from the jar manifest's implementation version or, when that is absent, from a
 * "version" entry in a classpath resource; if both lookups fail the result is null, which printf
 * shows as "null".
 */
package com.fendalia.msal4j;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class App {

  public App() {
  }

  public static String getName() {

    String name = null;

    try {

      // A null package makes this throw, and the catch below leaves name null.
      name = App.class.getPackage().getName();

    } catch (final Exception exception) {
    }

    return name;
  }

  public static String getVersion() {

    String version = null;

    try {

      version = App.class.getPackage().getImplementationVersion();

    } catch (final Exception exception) {
    }

    if (version == null) {

      try {

        final Properties props = loadProperties(new Properties());

        version = props.getProperty("version");

      } catch (final Exception exception) {
      }
    }

    return version;
  }

  private static Properties loadProperties(
          final Properties props) throws IOException {

    try (InputStream input =
            App.class.getClassLoader().getResourceAsStream("com.fendalia.msal4j.props")) {

      props.load(input);
    }

    return props;
  }

  public static void main(String[] args) {

    System.out.printf("%s Version %s\n", getName(), getVersion());
  }
}
