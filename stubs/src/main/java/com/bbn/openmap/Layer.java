// Stand-in for the map toolkit's com.bbn.openmap.Layer, written from this project's calls.
package com.bbn.openmap;

import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/**
 * A transparent component the map stacks over its other layers. It keeps the map's projection,
 * paints its graphics in {@link #paint}, and is configured from properties under its prefix
 * (prefix.prettyName is its name).
 */
public class Layer extends JComponent implements PropertyConsumer, ProjectionListener, ActionListener {
  private static final long serialVersionUID = 1L;
  protected String propertyPrefix;
  private transient Projection projection;
  private final transient List<LayerStatusListener> statusListeners = new CopyOnWriteArrayList<>();

  public Layer() { setOpaque(false); }

  public void setProperties(Properties props) { setProperties(getPropertyPrefix(), props); }

  @Override
  public void setProperties(String prefix, Properties props) {
    setPropertyPrefix(prefix);
    String name = props.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + "prettyName");
    if (name != null) setName(name);
  }

  /** Adds prefix.class and prefix.prettyName. */
  @Override
  public Properties getProperties(Properties props) {
    if (props == null) props = new Properties();
    String p = PropUtils.getScopedPropertyPrefix(this);
    props.setProperty(p + "class", getClass().getName());
    if (getName() != null) props.setProperty(p + "prettyName", getName());
    return props;
  }

  @Override
  public Properties getPropertyInfo(Properties list) {
    if (list == null) list = new Properties();
    list.setProperty("prettyName", "Name of the layer");
    return list;
  }

  @Override
  public void setPropertyPrefix(String prefix) { propertyPrefix = prefix; }

  @Override
  public String getPropertyPrefix() { return propertyPrefix; }

  public Projection getProjection() { return projection; }

  public void setProjection(Projection proj) { projection = proj; }

  /** Keeps a copy of the event's projection; returns it, or null if it equals the one held. */
  public Projection setProjection(ProjectionEvent e) {
    Projection p = e.getProjection();
    if (p == null || p.equals(getProjection())) return null;
    setProjection(p.makeClone());
    return getProjection();
  }

  @Override
  public void projectionChanged(ProjectionEvent e) {
    setProjection(e);
    repaint();
  }

  /** Paints the layer for a given projection on a given graphics (for off-screen images). */
  public void renderDataForProjection(Projection proj, Graphics g) {
    if (proj == null) return;
    setProjection(proj.makeClone());
    paint(g);
  }

  /** Handles "redrawCmd" by repainting. */
  @Override
  public void actionPerformed(ActionEvent e) {
    if ("redrawCmd".equals(e.getActionCommand())) repaint();
  }

  /** Called by the map when the layer is put on it. */
  public void added(Container cont) { }

  /** Called by the map when the layer has been taken off it. */
  public void removed(Container cont) { }

  public void addLayerStatusListener(LayerStatusListener l) { statusListeners.add(l); }

  public void removeLayerStatusListener(LayerStatusListener l) { statusListeners.remove(l); }

  /** Tells the status listeners a status code (the project's failure codes are 8350 and 8359). */
  public void fireStatusUpdate(int status) {
    LayerStatusEvent e = new LayerStatusEvent(this, status);
    for (LayerStatusListener l : statusListeners) l.updateLayerStatus(e);
  }

  /** The listener for map mouse events, or null (the default) if the layer takes none. */
  public MapMouseListener getMapMouseListener() { return null; }

  /** The layer's settings window; stand-in layers have none, so this is null. */
  public Component getPalette() { return null; }

  public void setPaletteVisible(boolean visible) {
    Component p = getPalette();
    if (p != null) p.setVisible(visible);
  }

  public void showPalette() { setPaletteVisible(true); }

  public void hidePalette() { setPaletteVisible(false); }

  /** True if the user is to be asked before the layer is removed. */
  public boolean removeConfirmed() { return true; }
}
