// Stand-in for the map toolkit's com.bbn.openmap.event.MapMouseListener, written from this project's calls.
package com.bbn.openmap.event;

import java.awt.event.MouseEvent;

/**
 * Receives map mouse events from the mouse modes named in its service list. A true return
 * consumes the event; listeners that did not get a consumed move are told mouseMoved().
 */
public interface MapMouseListener {
  String[] getMouseModeServiceList();

  boolean mousePressed(MouseEvent e);

  boolean mouseReleased(MouseEvent e);

  boolean mouseClicked(MouseEvent e);

  void mouseEntered(MouseEvent e);

  void mouseExited(MouseEvent e);

  boolean mouseDragged(MouseEvent e);

  boolean mouseMoved(MouseEvent e);

  void mouseMoved();
}
