// Stand-in for the map toolkit's com.bbn.openmap.event.DistanceMouseMode, written from this project's calls.
package com.bbn.openmap.event;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Each press adds the point to a path drawn over the map (with a circle around its first point,
 * through its last, when shown); a double click clears the path.
 */
public class DistanceMouseMode extends AbstractMouseMode {
  /** Paint and stroke of the path. */
  protected DrawingAttributes renderAttributes = new DrawingAttributes();
  private MapBean mapBean;
  private final List<Point2D> path = new ArrayList<>();
  private boolean showCircle;

  public DistanceMouseMode(String id, boolean consumeEvents) {
    super(id, consumeEvents);
    renderAttributes.setLinePaint(Color.red);
  }

  /** The map whose projection places the points; the mode draws over it. */
  protected void setMapBean(MapBean map) {
    mapBean = map;
    map.addPaintListener(this);
  }

  protected MapBean getMapBean() { return mapBean; }

  @Override
  public void mousePressed(MouseEvent e) {
    super.mousePressed(e);
    MapBean map = getMapBean();
    if (map == null) return;
    synchronized (path) { path.add(map.getProjection().inverse(e.getPoint())); }
    map.repaint();
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    super.mouseClicked(e);
    if (e.getClickCount() < 2) return;
    synchronized (path) { path.clear(); }
    if (getMapBean() != null) getMapBean().repaint();
  }

  public void showCircle(boolean show) { showCircle = show; }

  public void paintLine(Point2D pt1, Point2D pt2, Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    renderAttributes.setTo(g2);
    g2.draw(new Line2D.Double(pt1, pt2));
  }

  @Override
  public void listenerPaint(Object source, Graphics g) {
    MapBean map = getMapBean();
    if (map == null) return;
    Projection p = map.getProjection();
    List<Point2D> pts = new ArrayList<>();
    synchronized (path) { for (Point2D ll : path) pts.add(p.forward(ll.getY(), ll.getX())); }
    for (int i = 1; i < pts.size(); i++) paintLine(pts.get(i - 1), pts.get(i), g);
    if (showCircle && pts.size() > 1) {
      Point2D c = pts.get(0);
      double r = c.distance(pts.get(pts.size() - 1));
      Graphics2D g2 = (Graphics2D) g;
      renderAttributes.setTo(g2);
      g2.draw(new Ellipse2D.Double(c.getX() - r, c.getY() - r, 2 * r, 2 * r));
    }
  }
}
