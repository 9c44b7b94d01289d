// Stand-in for the map toolkit's com.bbn.openmap.event.NavMouseMode, written from this project's calls.
package com.bbn.openmap.event;

import com.bbn.openmap.MapBean;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Navigation: a click centers the map on the point; dragging a box zooms to it (the box keeps
 * the map's shape).
 */
public class NavMouseMode extends AbstractMouseMode {
  private MapBean map;
  private Point anchor, corner;

  public NavMouseMode() { this(true); }

  public NavMouseMode(boolean consumeEvents) { super("Navigation", consumeEvents); }

  @Override
  public void mousePressed(MouseEvent e) {
    super.mousePressed(e);
    if (!(e.getSource() instanceof MapBean)) return;
    map = (MapBean) e.getSource();
    map.addPaintListener(this);
    anchor = e.getPoint();
    corner = null;
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    super.mouseDragged(e);
    if (anchor == null) return;
    corner = getRatioPoint(map, anchor, e.getPoint());
    map.repaint();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e);
    if (anchor == null) return;
    Point p2 = getRatioPoint(map, anchor, e.getPoint());
    int w = p2 == null ? 0 : Math.abs(p2.x - anchor.x), h = p2 == null ? 0 : Math.abs(p2.y - anchor.y);
    if (w < 4 && h < 4) {
      Point2D c = map.getProjection().inverse(anchor);
      map.setCenter(c.getY(), c.getX());
    } else {
      Point2D c = map.getProjection().inverse(new Point2D.Double((anchor.x + p2.x) / 2.0, (anchor.y + p2.y) / 2.0));
      float f = Math.max((float) w / Math.max(1, map.getWidth()), (float) h / Math.max(1, map.getHeight()));
      map.setCenter(c.getY(), c.getX());
      map.setScale(map.getScale() * f);
    }
    anchor = corner = null;
    map.repaint();
  }

  /** The corner across from pt1 that makes a box of the map's shape covering pt1 to pt2. */
  protected Point getRatioPoint(MapBean map, Point pt1, Point pt2) {
    double ratio = map.getHeight() > 0 ? (double) map.getWidth() / map.getHeight() : 1;
    int dx = pt2.x - pt1.x, dy = pt2.y - pt1.y;
    if (Math.abs(dx) >= Math.abs(dy) * ratio) dy = (int) Math.round(Math.abs(dx) / ratio) * (dy < 0 ? -1 : 1);
    else dx = (int) Math.round(Math.abs(dy) * ratio) * (dx < 0 ? -1 : 1);
    return new Point(pt1.x + dx, pt1.y + dy);
  }

  /** Draws the zoom box while dragging. */
  @Override
  public void listenerPaint(Object source, Graphics g) {
    Point a = anchor, c = corner;
    if (a == null || c == null) return;
    g.setColor(Color.darkGray);
    g.drawRect(Math.min(a.x, c.x), Math.min(a.y, c.y), Math.abs(c.x - a.x), Math.abs(c.y - a.y));
  }
}
