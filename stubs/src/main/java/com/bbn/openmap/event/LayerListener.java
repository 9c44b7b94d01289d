// Stand-in for the map toolkit's com.bbn.openmap.event.LayerListener, written from this project's calls.
package com.bbn.openmap.event;

public interface LayerListener extends java.util.EventListener {
  void setLayers(LayerEvent e);
}
