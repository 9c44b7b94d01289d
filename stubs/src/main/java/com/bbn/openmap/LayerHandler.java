// Stand-in for the map toolkit's com.bbn.openmap.LayerHandler, written from this project's calls.
package com.bbn.openmap;

import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.PropUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the ordered list of layers (index 0 on top) and tells its layer listeners after every
 * change: an ALL event with every layer, then a REPLACE event with the visible ones. It passes on
 * the status events of its layers. Made from properties, it creates the layers named (by prefix)
 * in "prefix.layers", with "prefix.startUpLayers" naming the visible ones, each from
 * "layerPrefix.class".
 */
public class LayerHandler {
  protected String propertyPrefix;
  private final List<Layer> layers = new ArrayList<>();
  private final List<LayerListener> listeners = new CopyOnWriteArrayList<>();
  private final List<LayerStatusListener> statusListeners = new CopyOnWriteArrayList<>();
  private final LayerStatusListener relay = new LayerStatusListener() {
    @Override
    public void updateLayerStatus(LayerStatusEvent e) {
      for (LayerStatusListener l : statusListeners) l.updateLayerStatus(e);
    }
  };

  public LayerHandler() { }

  public LayerHandler(String prefix, Properties props) { init(prefix, props); }

  /** Replaces the layers with those the properties name under the prefix. */
  public void init(String prefix, Properties props) {
    propertyPrefix = prefix;
    String p = PropUtils.getScopedPropertyPrefix(prefix);
    String startUp = props.getProperty(p + "startUpLayers");
    List<Layer> made = new ArrayList<>();
    for (String name : PropUtils.parseSpacedMarkers(props.getProperty(p + "layers"))) {
      String cls = props.getProperty(name + ".class");
      Object o = cls == null ? null : ComponentFactory.create(cls, name, props);
      if (o instanceof Layer) {
        if (startUp != null) ((Layer) o).setVisible(PropUtils.parseSpacedMarkers(startUp).contains(name));
        made.add((Layer) o);
      }
    }
    setLayers(made.toArray(new Layer[0]));
  }

  /** Adds prefix.layers, prefix.startUpLayers and the properties of every layer. */
  public Properties getProperties(Properties props) {
    if (props == null) props = new Properties();
    StringBuilder all = new StringBuilder(), on = new StringBuilder();
    for (Layer l : getLayers()) {
      l.getProperties(props);
      all.append(all.length() > 0 ? " " : "").append(l.getPropertyPrefix());
      if (l.isVisible()) on.append(on.length() > 0 ? " " : "").append(l.getPropertyPrefix());
    }
    String p = PropUtils.getScopedPropertyPrefix(propertyPrefix);
    props.setProperty(p + "layers", all.toString());
    props.setProperty(p + "startUpLayers", on.toString());
    return props;
  }

  public synchronized Layer[] getLayers() { return layers.toArray(new Layer[0]); }

  /** The layer with this name, else the one with this property prefix, else null. */
  public synchronized Layer getLayer(String name) {
    for (Layer l : layers) if (name.equals(l.getName())) return l;
    for (Layer l : layers) if (name.equals(l.getPropertyPrefix())) return l;
    return null;
  }

  /** Tells the listeners the current layers again. */
  public void setLayers() { fire(null); }

  /** Replaces all layers (null for none). */
  public void setLayers(Layer[] newLayers) {
    synchronized (this) {
      for (Layer l : layers) l.removeLayerStatusListener(relay);
      layers.clear();
      if (newLayers != null) for (Layer l : newLayers) if (l != null && !layers.contains(l)) add(layers.size(), l);
    }
    fire(null);
  }

  /** Puts the layer at the position (0 is the top), moving it there if it is already held. */
  public void addLayer(Layer layer, int position) {
    synchronized (this) {
      if (layers.remove(layer)) layer.removeLayerStatusListener(relay);
      add(Math.max(0, Math.min(position, layers.size())), layer);
    }
    fire(null);
  }

  private void add(int pos, Layer l) {
    layers.add(pos, l);
    l.addLayerStatusListener(relay);
  }

  public void removeLayer(Layer layer) {
    synchronized (this) {
      if (!layers.remove(layer)) return;
      layer.removeLayerStatusListener(relay);
    }
    fire(null);
  }

  public void removeLayer(String name) {
    Layer l = getLayer(name);
    if (l != null) removeLayer(l);
  }

  public void moveLayer(Layer layer, int position) {
    synchronized (this) { if (!layers.contains(layer)) return; }
    addLayer(layer, position);
  }

  /** Shows or hides a layer on the map; false if this handler does not hold it. */
  public boolean turnLayerOn(boolean setting, Layer layer) {
    synchronized (this) { if (!layers.contains(layer)) return false; }
    layer.setVisible(setting);
    fire(null);
    return true;
  }

  /** Adds a listener and tells it the current layers at once. */
  public void addLayerListener(LayerListener l) {
    listeners.add(l);
    fire(l);
  }

  public void removeLayerListener(LayerListener l) { listeners.remove(l); }

  public void addLayerStatusListener(LayerStatusListener l) { statusListeners.add(l); }

  public void removeLayerStatusListener(LayerStatusListener l) { statusListeners.remove(l); }

  private void fire(LayerListener only) {
    Layer[] all = getLayers();
    List<Layer> on = new ArrayList<>();
    for (Layer l : all) if (l.isVisible()) on.add(l);
    LayerEvent allEvt = new LayerEvent(this, LayerEvent.ALL, all);
    LayerEvent onEvt = new LayerEvent(this, LayerEvent.REPLACE, on.toArray(new Layer[0]));
    for (LayerListener l : only == null ? listeners : List.of(only)) {
      l.setLayers(allEvt);
      l.setLayers(onEvt);
    }
  }
}
