// Stand-in for the map toolkit's com.bbn.openmap.omGraphics.event.MapMouseInterpreter, written from this project's calls.
package com.bbn.openmap.omGraphics.event;

import com.bbn.openmap.event.MapMouseListener;

/** Turns map mouse events into actions of a layer. */
public interface MapMouseInterpreter extends MapMouseListener {
  void setMouseModeServiceList(String[] modeIDs);
}
