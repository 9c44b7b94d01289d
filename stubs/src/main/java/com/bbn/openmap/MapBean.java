// Stand-in for the map toolkit's com.bbn.openmap.MapBean, written from this project's calls.
package com.bbn.openmap;

import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.event.PanEvent;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.event.ZoomEvent;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/**
 * The map component: holds the visible layers as stacked children (child 0 on top), a center
 * and a scale that make its {@link Projection}, and tells projection listeners (its layers among
 * them) when that changes. Layers it takes off are queued in removedLayers until
 * {@link #purgeAndNotifyRemovedLayers} calls their removed().
 */
public class MapBean extends JComponent implements LayerListener {
  private static final long serialVersionUID = 1L;
  /** Set once the copyright notice has been shown. */
  public static boolean suppressCopyright = false;

  protected final List<Layer> removedLayers = new ArrayList<>();
  private transient Projection projection = new Projection(0, 0, 8.0E7f, 0, 0);
  private final transient List<ProjectionListener> projectionListeners = new CopyOnWriteArrayList<>();
  private final transient List<MapMouseMode> painters = new CopyOnWriteArrayList<>();

  public MapBean() {
    setLayout(null);
    setOpaque(true);
    setBackground(new Color(0xC0D8F0));
  }

  public static String getCopyrightMessage() {
    return "\nMap display: a small stand-in for the com.bbn.openmap map toolkit.\n";
  }

  public Projection getProjection() { return projection; }

  public float getScale() { return projection.getScale(); }

  public void setScale(float scale) {
    Projection p = projection;
    setProjection(new Projection(p.getCenter().getY(), p.getCenter().getX(), scale, p.getWidth(), p.getHeight()));
  }

  public void setCenter(double lat, double lon) {
    Projection p = projection;
    setProjection(new Projection(lat, lon, p.getScale(), p.getWidth(), p.getHeight()));
  }

  /** The map center, x = longitude, y = latitude. */
  public Point2D getCenter() { return projection.getCenter(); }

  private void setProjection(Projection p) {
    if (p.equals(projection)) return;
    projection = p;
    fireProjectionChanged();
  }

  /** Location (x = longitude, y = latitude) of the event's point, stored in ret if given. */
  public Point2D getCoordinates(MouseEvent e, Point2D ret) {
    Point2D ll = projection.inverse(e.getPoint());
    if (ret == null) return ll;
    ret.setLocation(ll);
    return ret;
  }

  public void setBackgroundColor(Color c) {
    setBackground(c);
    repaint();
  }

  public void addProjectionListener(ProjectionListener l) { projectionListeners.add(l); }

  public void removeProjectionListener(ProjectionListener l) { projectionListeners.remove(l); }

  protected void fireProjectionChanged() {
    ProjectionEvent e = new ProjectionEvent(this, projection);
    for (ProjectionListener l : projectionListeners) l.projectionChanged(e);
    repaint();
  }

  /** Moves the center half a view toward the event's azimuth. */
  public void pan(PanEvent e) {
    Projection p = projection;
    double az = Math.toRadians(e.getAzimuth());
    Point2D c = p.inverse(new Point2D.Double(p.getWidth() / 2.0 * (1 + Math.sin(az)),
        p.getHeight() / 2.0 * (1 - Math.cos(az))));
    setCenter(c.getY(), c.getX());
  }

  public void zoom(ZoomEvent e) {
    if (e.isAbsolute()) setScale(e.getAmount());
    else if (e.isRelative()) setScale(getScale() * e.getAmount());
  }

  /** Takes REPLACE (the visible layers, top first), ADD and REMOVE events; ALL is for layer lists. */
  @Override
  public void setLayers(LayerEvent e) {
    List<Layer> now = new ArrayList<>();
    for (Component c : getComponents()) if (c instanceof Layer) now.add((Layer) c);
    List<Layer> given = Arrays.asList(e.getLayers());
    switch (e.getType()) {
      case LayerEvent.REPLACE: break;
      case LayerEvent.ADD: for (Layer l : given) if (!now.contains(l)) now.add(l); given = new ArrayList<>(now); break;
      case LayerEvent.REMOVE: now.removeAll(given); given = now; break;
      default: return;
    }
    for (Component c : getComponents()) {
      if (c instanceof Layer && !given.contains(c)) {
        remove(c);
        removeProjectionListener((Layer) c);
        synchronized (removedLayers) { removedLayers.add((Layer) c); }
      }
    }
    for (int i = 0; i < given.size(); i++) {
      Layer l = given.get(i);
      if (l.getParent() != this) {
        synchronized (removedLayers) { removedLayers.remove(l); }
        add(l, i);
        l.setBounds(0, 0, getWidth(), getHeight());
        addProjectionListener(l);
        l.added(this);
        l.projectionChanged(new ProjectionEvent(this, projection));
      } else {
        setComponentZOrder(l, i);
      }
    }
    purgeAndNotifyRemovedLayers();
    revalidate();
    repaint();
  }

  /** Calls removed() on the layers taken off the map since the last purge. */
  public void purgeAndNotifyRemovedLayers() {
    Layer[] ls;
    synchronized (removedLayers) {
      ls = removedLayers.toArray(new Layer[0]);
      removedLayers.clear();
    }
    for (Layer l : ls) l.removed(this);
  }

  /** Has a mouse mode paint over the layers (see MapMouseMode.listenerPaint). */
  public void addPaintListener(MapMouseMode m) { if (!painters.contains(m)) painters.add(m); }

  public void removePaintListener(MapMouseMode m) { painters.remove(m); }

  /** Resizing changes the projection's width and height. */
  @Override
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    Projection p = projection;
    if (p.getWidth() != w || p.getHeight() != h) {
      for (Component c : getComponents()) c.setBounds(0, 0, w, h);
      setProjection(new Projection(p.getCenter().getY(), p.getCenter().getX(), p.getScale(), w, h));
    }
  }

  @Override
  public void doLayout() { for (Component c : getComponents()) c.setBounds(0, 0, getWidth(), getHeight()); }

  /** Layers overlap, so Swing must paint all of them when one repaints. */
  @Override
  public boolean isOptimizedDrawingEnabled() { return false; }

  @Override
  protected void paintComponent(Graphics g) {
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
  }

  @Override
  protected void paintChildren(Graphics g) {
    super.paintChildren(g);
    for (MapMouseMode m : painters) {
      Graphics g2 = g.create();
      m.listenerPaint(this, g2);
      g2.dispose();
    }
  }
}
