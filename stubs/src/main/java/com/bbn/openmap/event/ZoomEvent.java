// Stand-in for the map toolkit's com.bbn.openmap.event.ZoomEvent, written from this project's calls.
package com.bbn.openmap.event;

import java.util.EventObject;

/** A zoom request: ABSOLUTE gives the new scale, RELATIVE a factor for the current scale. */
public class ZoomEvent extends EventObject {
  public static final int RELATIVE = 1, ABSOLUTE = 2;
  private final int type;
  private final float amount;

  public ZoomEvent(Object source, int type, float amount) {
    super(source);
    this.type = type;
    this.amount = amount;
  }

  public boolean isRelative() { return type == RELATIVE; }

  public boolean isAbsolute() { return type == ABSOLUTE; }

  public float getAmount() { return amount; }
}
