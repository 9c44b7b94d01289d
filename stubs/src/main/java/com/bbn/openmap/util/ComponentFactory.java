// Stand-in for the map toolkit's component factory (com.bbn.openmap.util.ComponentFactory), written from this project's calls.
package com.bbn.openmap.util;

import com.bbn.openmap.PropertyConsumer;

import java.util.Properties;

/** Creates objects (layers, handlers, tile factories) by class name. */
public final class ComponentFactory {
  private ComponentFactory() { }

  /** Creates an instance with the no-argument constructor, or returns null if that fails. */
  public static Object create(String className) {
    try {
      return Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (Exception | LinkageError e) {
      Debug.error("ComponentFactory: cannot create " + className + ": " + e);
      return null;
    }
  }

  /** Creates an instance and, if it is a PropertyConsumer, hands it the prefix and properties. */
  public static Object create(String className, String prefix, Properties props) {
    Object obj = create(className);
    if (obj instanceof PropertyConsumer) {
      ((PropertyConsumer) obj).setPropertyPrefix(prefix);
      if (props != null) ((PropertyConsumer) obj).setProperties(prefix, props);
    }
    return obj;
  }
}
