// Stand-in for the map toolkit's environment (com.bbn.openmap.Environment), written from this project's calls.
package com.bbn.openmap;

/** The stand-in has no toolkit-wide settings to load, so init() has nothing to do. */
public final class Environment {
  private Environment() { }

  public static void init() { }
}
