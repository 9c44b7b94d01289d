// Stand-in for the map toolkit's com.bbn.openmap.event.SelectMouseMode, written from this project's calls.
package com.bbn.openmap.event;

/** Hands every mouse event to the layers' map mouse listeners and does nothing else. */
public class SelectMouseMode extends AbstractMouseMode {
  public SelectMouseMode() { super("Gestures", true); }
}
