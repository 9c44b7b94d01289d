// Stand-in for the map toolkit's com.bbn.openmap.event.AbstractMouseMode (the shared base of the mouse modes the
// project names), written from this project's calls.
package com.bbn.openmap.event;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.Icon;

/**
 * Passes each mouse event to the map mouse listeners in order; with consumeEvents set, a listener
 * that returns true ends the round. A mode acting as proxy for another passes events on to it too.
 */
public abstract class AbstractMouseMode implements MapMouseMode {
  protected final String id;
  protected boolean consumeEvents;
  protected final List<MapMouseListener> listeners = new CopyOnWriteArrayList<>();
  private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
  private MapMouseMode proxied;
  private int proxyMask;

  protected AbstractMouseMode(String id, boolean consumeEvents) {
    this.id = id;
    this.consumeEvents = consumeEvents;
  }

  @Override public String getID() { return id; }
  @Override public String getPrettyName() { return id; }
  @Override public Icon getGUIIcon() { return null; }
  @Override public Cursor getModeCursor() { return Cursor.getDefaultCursor(); }
  @Override public void setActive(boolean active) { }
  @Override public boolean isVisible() { return true; }
  @Override public void listenerPaint(Object source, Graphics g) { }

  @Override public void addMapMouseListener(MapMouseListener l) { if (!listeners.contains(l)) listeners.add(l); }
  @Override public void removeMapMouseListener(MapMouseListener l) { listeners.remove(l); }
  @Override public void removeAllMapMouseListeners() { listeners.clear(); }
  @Override public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }
  @Override public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }

  @Override public boolean actAsProxyFor(MapMouseMode mmm) { return actAsProxyFor(mmm, 0); }
  @Override public boolean actAsProxyFor(MapMouseMode mmm, int mask) { proxied = mmm; proxyMask = mask; return true; }
  @Override public boolean isProxyFor(MapMouseMode mmm) { return mmm != null && mmm == proxied; }
  @Override public MapMouseMode getProxied() { return proxied; }
  @Override public void releaseProxy() { proxied = null; }
  @Override public int getProxyDistributionMask() { return proxyMask; }
  @Override public void setProxyDistributionMask(int mask) { proxyMask = mask; }

  /** Offers an event to the listeners; true if one consumed it. */
  protected boolean fire(Predicate<MapMouseListener> call) {
    for (MapMouseListener l : listeners) if (call.test(l) && consumeEvents) return true;
    return false;
  }

  private void toProxy(MouseEvent e) {
    MapMouseMode p = proxied;
    if (p == null) return;
    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED: p.mousePressed(e); break;
      case MouseEvent.MOUSE_RELEASED: p.mouseReleased(e); break;
      case MouseEvent.MOUSE_CLICKED: p.mouseClicked(e); break;
      case MouseEvent.MOUSE_DRAGGED: p.mouseDragged(e); break;
      case MouseEvent.MOUSE_MOVED: p.mouseMoved(e); break;
      default: break;
    }
  }

  @Override public void mousePressed(MouseEvent e) { fire(l -> l.mousePressed(e)); toProxy(e); }
  @Override public void mouseReleased(MouseEvent e) { fire(l -> l.mouseReleased(e)); toProxy(e); }
  @Override public void mouseClicked(MouseEvent e) { fire(l -> l.mouseClicked(e)); toProxy(e); }
  @Override public void mouseDragged(MouseEvent e) { fire(l -> l.mouseDragged(e)); toProxy(e); }
  @Override public void mouseEntered(MouseEvent e) { for (MapMouseListener l : listeners) l.mouseEntered(e); }
  @Override public void mouseExited(MouseEvent e) { for (MapMouseListener l : listeners) l.mouseExited(e); }
  /**
   * Wheel events do nothing in this stub, unlike the toolkit's AbstractMouseMode, which by default
   * zooms the map that sent the event in or out as the wheel turns.
   */
  @Override public void mouseWheelMoved(MouseWheelEvent e) { }

  /** After a listener consumes the move, the later ones are told mouseMoved(). */
  @Override
  public void mouseMoved(MouseEvent e) {
    boolean consumed = false;
    for (MapMouseListener l : listeners) {
      if (consumed) l.mouseMoved();
      else consumed = l.mouseMoved(e) && consumeEvents;
    }
    toProxy(e);
  }
}
