// Stand-in for the map toolkit's com.bbn.openmap.event.ProjectionEvent, written from this project's calls.
package com.bbn.openmap.event;

import com.bbn.openmap.proj.Projection;

import java.util.EventObject;

/** Tells that the map's projection (center, scale or size) changed. */
public class ProjectionEvent extends EventObject {
  private final transient Projection projection;

  public ProjectionEvent(Object source, Projection projection) {
    super(source);
    this.projection = projection;
  }

  public Projection getProjection() { return projection; }
}
