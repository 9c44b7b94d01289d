// Stand-in for the map toolkit's com.bbn.openmap.dataAccess.shape.EsriPolylineList, written from this project's calls.
package com.bbn.openmap.dataAccess.shape;

/** The graphics of a polyline shapefile. */
public class EsriPolylineList extends EsriGraphicList {
}
