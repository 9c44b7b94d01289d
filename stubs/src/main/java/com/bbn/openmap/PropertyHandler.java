// Stand-in for the map toolkit's com.bbn.openmap.PropertyHandler, written from this project's calls.
package com.bbn.openmap;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/** Holds the application's map properties and hands out unique property prefixes. */
public class PropertyHandler {
  private final Properties props;
  private final Set<String> usedPrefixes = new HashSet<>();

  public PropertyHandler(Properties props) { this.props = props; }

  public Properties getProperties() { return props; }

  /**
   * Returns a prefix made from the name (spaces and dots dropped) that no earlier call handed
   * out and that no layer in the properties uses; "name2", "name3"... when taken.
   */
  public synchronized String getUniquePrefix(String name) {
    String base = name.replaceAll("[\\s.]", ""), p = base;
    for (int i = 2; usedPrefixes.contains(p) || props.getProperty(p + ".class") != null; i++) p = base + i;
    usedPrefixes.add(p);
    return p;
  }

  public synchronized void removeUsedPrefix(String prefix) { usedPrefixes.remove(prefix); }
}
