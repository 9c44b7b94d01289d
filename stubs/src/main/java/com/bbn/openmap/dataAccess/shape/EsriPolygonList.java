// Stand-in for the map toolkit's com.bbn.openmap.dataAccess.shape.EsriPolygonList, written from this project's calls.
package com.bbn.openmap.dataAccess.shape;

/** The graphics of a polygon shapefile. */
public class EsriPolygonList extends EsriGraphicList {
}
