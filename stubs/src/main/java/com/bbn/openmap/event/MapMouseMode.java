// Stand-in for the map toolkit's com.bbn.openmap.event.MapMouseMode, written from this project's calls.
package com.bbn.openmap.event;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

/** A way of handling mouse events on the map, passing them on to its map mouse listeners. */
public interface MapMouseMode extends MouseListener, MouseMotionListener, MouseWheelListener {
  String getID();

  String getPrettyName();

  Icon getGUIIcon();

  Cursor getModeCursor();

  void setActive(boolean active);

  boolean isVisible();

  void addMapMouseListener(MapMouseListener l);

  void removeMapMouseListener(MapMouseListener l);

  void removeAllMapMouseListeners();

  void addPropertyChangeListener(PropertyChangeListener l);

  void removePropertyChangeListener(PropertyChangeListener l);

  /** Lets this mode take the events of another mode; returns true if it does. */
  boolean actAsProxyFor(MapMouseMode mmm);

  boolean actAsProxyFor(MapMouseMode mmm, int proxyDistributionMask);

  boolean isProxyFor(MapMouseMode mmm);

  MapMouseMode getProxied();

  void releaseProxy();

  int getProxyDistributionMask();

  void setProxyDistributionMask(int mask);

  /** Paints what the mode draws over the map (source is the map). */
  void listenerPaint(Object source, Graphics g);
}
