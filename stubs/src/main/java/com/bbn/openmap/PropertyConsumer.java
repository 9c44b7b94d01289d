// Stand-in for the map toolkit's com.bbn.openmap.PropertyConsumer, written from this project's calls.
package com.bbn.openmap;

import java.util.Properties;

/** An object configured from, and saved to, prefixed properties. */
public interface PropertyConsumer {
  void setProperties(String prefix, Properties props);

  /** Adds this object's current settings to props (a new Properties if null) and returns it. */
  Properties getProperties(Properties props);

  /** Adds a description for each property name (without prefix) and returns the list. */
  Properties getPropertyInfo(Properties list);

  void setPropertyPrefix(String prefix);

  String getPropertyPrefix();
}
