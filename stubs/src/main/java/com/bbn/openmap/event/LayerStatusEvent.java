// Stand-in for the map toolkit's com.bbn.openmap.event.LayerStatusEvent, written from this project's calls.
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;

import java.util.EventObject;

/** A layer's status code (the project reports failures with 8350 and 8359). */
public class LayerStatusEvent extends EventObject {
  private final int status;

  public LayerStatusEvent(Layer source, int status) {
    super(source);
    this.status = status;
  }

  public int getStatus() { return status; }

  public Layer getLayer() { return (Layer) getSource(); }
}
