// Stand-in for the map toolkit's com.bbn.openmap.dataAccess.shape.ShapeConstants, written from this project's calls.
package com.bbn.openmap.dataAccess.shape;

/** Shape type codes of the ESRI shapefile format. */
public interface ShapeConstants {
  int SHAPE_TYPE_POINT = 1;
  int SHAPE_TYPE_ARC = 3;
  int SHAPE_TYPE_POLYGON = 5;
}
