/*
 * Stand-in for the installer runtime's Unix launcher (the installer runtime is not served by
 * any registry): loads the named class and calls its main method with the arguments.
 */
package com.install4j.runtime.launcher;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

public class UnixLauncher {
  public static void start(String className, String mode, String id, Properties props, String[] args) {
    try {
      Class.forName(className).getMethod("main", String[].class).invoke(null, (Object) args);
    } catch (InvocationTargetException ex) {
      ex.getCause().printStackTrace();
      System.exit(1);
    } catch (ReflectiveOperationException ex) {
      System.err.println("Unable to start " + className + ": " + ex);
      System.exit(1);
    }
  }
}
