// Stand-in for the map toolkit's com.bbn.openmap.event.LayerStatusListener, written from this project's calls.
package com.bbn.openmap.event;

public interface LayerStatusListener extends java.util.EventListener {
  void updateLayerStatus(LayerStatusEvent e);
}
