// Stand-in for the map toolkit's com.bbn.openmap.dataAccess.shape.EsriPointList, written from this project's calls.
package com.bbn.openmap.dataAccess.shape;

/** The graphics of a point shapefile. */
public class EsriPointList extends EsriGraphicList {
}
