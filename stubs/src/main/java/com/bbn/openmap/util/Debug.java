// Stand-in for the map toolkit's debug switches (com.bbn.openmap.util.Debug), written from this project's calls.
package com.bbn.openmap.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Debug output; a key is on when named in the system property "debug" (space or comma list). */
public final class Debug {
  private static final Set<String> ON =
      new HashSet<>(Arrays.asList(System.getProperty("debug", "").split("[ ,]+")));

  private Debug() { }

  public static boolean debugging(String key) { return ON.contains(key); }

  public static void message(String key, String msg) { if (debugging(key)) output(msg); }

  public static void output(String msg) { System.out.println(msg); }

  public static void error(String msg) { System.err.println(msg); }
}
