// Stand-in for the map toolkit's com.bbn.openmap.dataAccess.shape.EsriGraphicList, written from this project's calls.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMGraphicList;

/** The graphics of a shapefile, one per record, in record order. */
public abstract class EsriGraphicList extends OMGraphicList {
}
