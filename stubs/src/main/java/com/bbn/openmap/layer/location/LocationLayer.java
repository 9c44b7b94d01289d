// Stand-in for the map toolkit's com.bbn.openmap.layer.location.LocationLayer, written from this project's calls.
package com.bbn.openmap.layer.location;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.layer.GraphicListLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.event.MapMouseInterpreter;
import com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.PropUtils;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Shows the locations of its handlers, named in "prefix.locationHandlers" (a space list); each
 * handler h is made from "h.class" and configured with prefix h. Map mouse events go to the
 * layer's mouse event interpreter.
 */
public class LocationLayer extends GraphicListLayer {
  private static final long serialVersionUID = 1L;
  protected List<LocationHandler> dataHandlers = new ArrayList<>();
  protected transient MapMouseInterpreter mouseEventInterpreter;

  public LocationHandler[] getLocationHandlers() { return dataHandlers.toArray(new LocationHandler[0]); }

  @Override
  public void setProperties(String prefix, Properties props) {
    super.setProperties(prefix, props);
    setLocationHandlers(prefix, props);
  }

  /** Makes the handlers named in the properties. */
  protected void setLocationHandlers(String prefix, Properties p) {
    List<LocationHandler> made = new ArrayList<>();
    for (String h : PropUtils.parseSpacedMarkers(p.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + "locationHandlers"))) {
      String cls = p.getProperty(h + ".class");
      Object o = cls == null ? null : ComponentFactory.create(cls);
      if (o instanceof LocationHandler) {
        LocationHandler lh = (LocationHandler) o;
        lh.setLayer(this);
        lh.setProperties(h, p);
        made.add(lh);
      }
    }
    dataHandlers = made;
  }

  @Override
  public Properties getProperties(Properties props) {
    props = super.getProperties(props);
    StringBuilder names = new StringBuilder();
    for (LocationHandler lh : dataHandlers) {
      lh.getProperties(props);
      names.append(names.length() > 0 ? " " : "").append(lh.getPropertyPrefix());
    }
    props.setProperty(PropUtils.getScopedPropertyPrefix(this) + "locationHandlers", names.toString());
    return props;
  }

  @Override
  public Properties getPropertyInfo(Properties list) {
    list = super.getPropertyInfo(list);
    list.setProperty("locationHandlers", "Names of the location handlers (space separated).");
    return list;
  }

  /** Asks every handler for the locations in view and generates them. */
  @Override
  public OMGraphicList prepare() {
    Projection proj = getProjection();
    OMGraphicList list = new OMGraphicList();
    if (proj == null) return list;
    Point2D ul = proj.getUpperLeft(), lr = proj.getLowerRight();
    for (LocationHandler lh : new ArrayList<>(dataHandlers)) lh.get(ul.getY(), ul.getX(), lr.getY(), lr.getX(), list);
    list.generate(proj);
    return list;
  }

  protected MapMouseInterpreter createMapMouseInterpreter() { return new StandardMapMouseInterpreter(this); }

  /** The IDs of the mouse modes whose events the layer wants. */
  public String[] getMouseModeIDsForEvents() { return new String[] {"Gestures"}; }

  public void setMouseEventInterpreter(MapMouseInterpreter mmi) {
    mouseEventInterpreter = mmi;
    if (mmi != null) mmi.setMouseModeServiceList(getMouseModeIDsForEvents());
  }

  public synchronized MapMouseInterpreter getMouseEventInterpreter() {
    if (mouseEventInterpreter == null) setMouseEventInterpreter(createMapMouseInterpreter());
    return mouseEventInterpreter;
  }

  @Override
  public MapMouseListener getMapMouseListener() { return getMouseEventInterpreter(); }
}
