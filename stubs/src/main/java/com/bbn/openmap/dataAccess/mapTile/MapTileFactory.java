// Stand-in for the map toolkit's tile factory type (never named by the project; it is the
// argument of the MapTileLayer constructor), written from this project's calls.
package com.bbn.openmap.dataAccess.mapTile;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

/** A source of map tile images. */
public interface MapTileFactory {
  /** The tiles covering the projection's view, as graphics not yet generated. */
  OMGraphicList getTiles(Projection proj);
}
