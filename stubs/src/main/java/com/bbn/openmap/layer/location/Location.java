// Stand-in for the map toolkit's com.bbn.openmap.layer.location.Location, written from this project's calls.
package com.bbn.openmap.layer.location;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Paint;

/**
 * A named place: a marker graphic and a name label at lat/lon. The marker (name) is drawn when
 * the location shows it or its handler shows all locations (names).
 */
public class Location extends OMGraphic {
  public double lat, lon;
  protected String name;
  protected OMGraphic location;
  protected OMText label;
  protected boolean showLocation = true, showName = true;
  protected LocationHandler handler;
  private String details;
  private Object appObject;

  /**
   * In this stub Location is a concrete class whose constructor takes the marker graphic directly,
   * while OpenMap's own Location is abstract and leaves making the marker to its subclasses.
   */
  public Location(double lat, double lon, String name, OMGraphic marker) {
    this.lat = lat;
    this.lon = lon;
    this.name = name;
    location = marker;
    label = new OMText(lat, lon, 0, 0, name, OMText.DEFAULT_FONT, OMText.JUSTIFY_LEFT);
  }

  public String getName() { return name; }

  public void setName(String name) {
    this.name = name;
    label.setData(name);
  }

  public OMGraphic getLocationMarker() { return location; }

  public OMText getLabel() { return label; }

  /** Pixel offsets of the label from the location. */
  public void setLabelOffsets(int dx, int dy) {
    label.setX(dx);
    label.setY(dy);
  }

  public void setShowLocation(boolean show) { showLocation = show; }

  public void setShowName(boolean show) { showName = show; }

  public void setLocationHandler(LocationHandler h) { handler = h; }

  public LocationHandler getLocationHandler() { return handler; }

  public void setLocationPaint(Paint p) { if (location != null) location.setLinePaint(p); }

  public void setLocationFillPaint(Paint p) { if (location != null) location.setFillPaint(p); }

  public void setDetails(String d) { details = d; }

  public String getDetails() { return details; }

  public void setAppObject(Object o) { appObject = o; }

  public Object getAppObject() { return appObject; }

  private boolean showsLocation() { return location != null && (showLocation || handler != null && handler.isShowLocations()); }

  private boolean showsName() { return showName || handler != null && handler.isShowNames(); }

  @Override
  public boolean generate(Projection proj) {
    if (proj == null) return false;
    if (location != null) location.generate(proj);
    label.generate(proj);
    return true;
  }

  @Override
  public void render(Graphics g) {
    if (!isVisible()) return;
    if (showsLocation()) location.render(g);
    if (showsName()) label.render(g);
  }

  @Override
  public float distance(double x, double y) {
    float d = location != null ? location.distance(x, y) : Float.POSITIVE_INFINITY;
    return showsName() ? Math.min(d, label.distance(x, y)) : d;
  }
}
