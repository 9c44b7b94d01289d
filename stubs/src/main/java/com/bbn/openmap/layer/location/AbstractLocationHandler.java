// Stand-in for the map toolkit's com.bbn.openmap.layer.location.AbstractLocationHandler, written from this project's calls.
package com.bbn.openmap.layer.location;

import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.awt.Paint;
import java.util.Properties;

/**
 * Common handler settings: showLocations, showNames, and the colors location.lineColor and
 * name.lineColor.
 */
public abstract class AbstractLocationHandler implements LocationHandler {
  protected String propertyPrefix;
  private LocationLayer layer;
  private boolean showLocations = true, showNames;
  private Paint locationColor = Color.red, nameColor = Color.black;

  @Override public void setLayer(LocationLayer layer) { this.layer = layer; }
  @Override public LocationLayer getLayer() { return layer; }
  @Override public boolean isShowLocations() { return showLocations; }
  @Override public boolean isShowNames() { return showNames; }
  public void setShowLocations(boolean show) { showLocations = show; }
  public void setShowNames(boolean show) { showNames = show; }
  public Paint getLocationColor() { return locationColor; }
  public Paint getNameColor() { return nameColor; }

  /** Keeps the prefix without a trailing dot. */
  @Override
  public void setPropertyPrefix(String prefix) {
    propertyPrefix = prefix != null && prefix.endsWith(".") ? prefix.substring(0, prefix.length() - 1) : prefix;
  }

  @Override public String getPropertyPrefix() { return propertyPrefix; }

  @Override
  public void setProperties(String prefix, Properties props) {
    setPropertyPrefix(prefix);
    String p = PropUtils.getScopedPropertyPrefix(prefix);
    showLocations = PropUtils.booleanFromProperties(props, p + "showLocations", showLocations);
    showNames = PropUtils.booleanFromProperties(props, p + "showNames", showNames);
    locationColor = PropUtils.parseColorFromProperties(props, p + "location.lineColor", locationColor);
    nameColor = PropUtils.parseColorFromProperties(props, p + "name.lineColor", nameColor);
  }

  @Override
  public Properties getProperties(Properties props) {
    if (props == null) props = new Properties();
    String p = PropUtils.getScopedPropertyPrefix(this);
    props.setProperty(p + "class", getClass().getName());
    props.setProperty(p + "showLocations", Boolean.toString(showLocations));
    props.setProperty(p + "showNames", Boolean.toString(showNames));
    if (locationColor instanceof Color) props.setProperty(p + "location.lineColor", Integer.toHexString(((Color) locationColor).getRGB()));
    if (nameColor instanceof Color) props.setProperty(p + "name.lineColor", Integer.toHexString(((Color) nameColor).getRGB()));
    return props;
  }

  @Override
  public Properties getPropertyInfo(Properties list) {
    if (list == null) list = new Properties();
    list.setProperty("showLocations", "Show the location markers.");
    list.setProperty("showNames", "Show the location names.");
    list.setProperty("location.lineColor", "Color of the location markers.");
    list.setProperty("name.lineColor", "Color of the location names.");
    return list;
  }
}
