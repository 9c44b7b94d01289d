// Stand-in for the map toolkit's com.bbn.openmap.event.PanEvent, written from this project's calls.
package com.bbn.openmap.event;

import java.util.EventObject;

/** A request to pan the map half a view toward an azimuth (0 north, 90 east, 180 south, -90 west). */
public class PanEvent extends EventObject {
  private final float azimuth;

  public PanEvent(Object source, float azimuth) {
    super(source);
    this.azimuth = azimuth;
  }

  public float getAzimuth() { return azimuth; }
}
