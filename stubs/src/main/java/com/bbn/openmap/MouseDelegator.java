// Stand-in for the map toolkit's com.bbn.openmap.MouseDelegator, written from this project's calls.
package com.bbn.openmap;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.MapMouseMode;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Arrays;

/**
 * Sends the map's mouse events to the active mouse mode, and registers each layer's map mouse
 * listener with the modes named in that listener's service list while the layer is on the map.
 */
public class MouseDelegator implements ContainerListener {
  private final MapBean map;
  private MapMouseMode[] modes = new MapMouseMode[0];
  private MapMouseMode active;

  public MouseDelegator(MapBean map) {
    this.map = map;
    map.addContainerListener(this);
  }

  public void setMouseModes(MapMouseMode[] newModes, int activeIndex) {
    for (Component c : map.getComponents()) register(c, false);
    modes = newModes.clone();
    for (Component c : map.getComponents()) register(c, true);
    setActive(modes[activeIndex]);
  }

  public MapMouseMode getActiveMouseMode() { return active; }

  public void setActiveMouseModeWithID(String id) {
    for (MapMouseMode m : modes) if (m.getID().equals(id)) setActive(m);
  }

  private void setActive(MapMouseMode m) {
    if (active != null) {
      map.removeMouseListener(active);
      map.removeMouseMotionListener(active);
      map.removeMouseWheelListener(active);
      active.setActive(false);
    }
    active = m;
    map.addMouseListener(m);
    map.addMouseMotionListener(m);
    map.addMouseWheelListener(m);
    map.setCursor(m.getModeCursor());
    m.setActive(true);
  }

  private void register(Component c, boolean add) {
    MapMouseListener l = c instanceof Layer ? ((Layer) c).getMapMouseListener() : null;
    String[] ids = l == null ? null : l.getMouseModeServiceList();
    if (ids == null) return;
    for (MapMouseMode m : modes) {
      if (!Arrays.asList(ids).contains(m.getID())) continue;
      if (add) m.addMapMouseListener(l);
      else m.removeMapMouseListener(l);
    }
  }

  @Override
  public void componentAdded(ContainerEvent e) { register(e.getChild(), true); }

  @Override
  public void componentRemoved(ContainerEvent e) { register(e.getChild(), false); }
}
