// Stand-in for the map toolkit's com.bbn.openmap.event.ProjectionListener, written from this project's calls.
package com.bbn.openmap.event;

public interface ProjectionListener extends java.util.EventListener {
  void projectionChanged(ProjectionEvent e);
}
