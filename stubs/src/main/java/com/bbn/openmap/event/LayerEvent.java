// Stand-in for the map toolkit's com.bbn.openmap.event.LayerEvent, written from this project's calls.
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;

import java.util.EventObject;

/**
 * A change of a layer handler's layers. ALL carries every layer (for layer lists and menus);
 * REPLACE carries the visible ones, top first (for the map).
 */
public class LayerEvent extends EventObject {
  public static final int ADD = 1, REMOVE = 2, REPLACE = 3, ALL = 4;
  private final int type;
  private final transient Layer[] layers;

  public LayerEvent(Object source, int type, Layer[] layers) {
    super(source);
    this.type = type;
    this.layers = layers;
  }

  public int getType() { return type; }

  public Layer[] getLayers() { return layers; }
}
