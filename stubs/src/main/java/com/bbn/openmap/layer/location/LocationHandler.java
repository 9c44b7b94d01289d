// Stand-in for the map toolkit's com.bbn.openmap.layer.location.LocationHandler, written from this project's calls.
package com.bbn.openmap.layer.location;

import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.omGraphics.OMGraphicList;

import java.awt.Component;

/** A source of locations for a location layer. */
public interface LocationHandler extends PropertyConsumer {
  /** Adds the locations inside the box to the list and returns it. */
  OMGraphicList get(double nwLat, double nwLon, double seLat, double seLon, OMGraphicList list);

  /** Reads the data again. */
  void reloadData();

  /** Controls for the handler's settings, or null. */
  Component getGUI();

  void setLayer(LocationLayer layer);

  LocationLayer getLayer();

  /** True to show every location's marker / name even where the location itself does not. */
  boolean isShowLocations();

  boolean isShowNames();
}
