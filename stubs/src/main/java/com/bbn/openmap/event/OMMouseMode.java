// Stand-in for the map toolkit's com.bbn.openmap.event.OMMouseMode, written from this project's calls.
package com.bbn.openmap.event;

import com.bbn.openmap.MapBean;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/**
 * The combined mode: events go to the layers first; events they leave let the user pan by
 * dragging with the left button, zoom with the wheel (a factor of 2 a notch), and center and
 * zoom in two times with a double click.
 */
public class OMMouseMode extends AbstractMouseMode {
  private Point dragFrom;

  public OMMouseMode() { super("Gestures", true); }

  @Override
  public void mousePressed(MouseEvent e) {
    dragFrom = fire(l -> l.mousePressed(e)) || !SwingUtilities.isLeftMouseButton(e) ? null : e.getPoint();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    fire(l -> l.mouseReleased(e));
    Point from = dragFrom;
    dragFrom = null;
    if (from == null || !(e.getSource() instanceof MapBean) || from.distance(e.getPoint()) < 3) return;
    MapBean map = (MapBean) e.getSource();
    Point2D c = map.getProjection().inverse(new Point2D.Double(map.getWidth() / 2.0 + from.x - e.getX(),
        map.getHeight() / 2.0 + from.y - e.getY()));
    map.setCenter(c.getY(), c.getX());
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (fire(l -> l.mouseClicked(e)) || e.getClickCount() != 2 || !(e.getSource() instanceof MapBean)) return;
    MapBean map = (MapBean) e.getSource();
    Point2D c = map.getProjection().inverse(e.getPoint());
    map.setCenter(c.getY(), c.getX());
    map.setScale(map.getScale() / 2);
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e) {
    if (e.getSource() instanceof MapBean) {
      MapBean map = (MapBean) e.getSource();
      map.setScale((float) (map.getScale() * Math.pow(2, e.getPreciseWheelRotation())));
    }
  }
}
