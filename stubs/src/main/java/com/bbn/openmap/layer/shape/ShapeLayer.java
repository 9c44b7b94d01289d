// Stand-in for the map toolkit's com.bbn.openmap.layer.shape.ShapeLayer, written from this project's calls.
package com.bbn.openmap.layer.shape;

import com.bbn.openmap.layer.GraphicListLayer;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.Properties;

/**
 * Draws the shapes of a shapefile (property shapeFile) that meet the view, found through its
 * spatial index (property spatialIndex; by default the .ssx beside the .shp, made when missing),
 * in the drawing attributes lineColor, fillColor, lineWidth.
 */
public class ShapeLayer extends GraphicListLayer {
  private static final long serialVersionUID = 1L;
  protected DrawingAttributes drawingAttributes = new DrawingAttributes();
  private String shapeFile, spatialIndexFile;
  private transient SpatialIndex index;

  public ShapeLayer() { }

  public ShapeLayer(String shapeFileName) { shapeFile = shapeFileName; }

  @Override
  public void setProperties(String prefix, Properties props) {
    super.setProperties(prefix, props);
    String p = PropUtils.getScopedPropertyPrefix(prefix);
    shapeFile = props.getProperty(p + "shapeFile", shapeFile);
    spatialIndexFile = props.getProperty(p + "spatialIndex");
    drawingAttributes.setProperties(prefix, props);
    index = null;
  }

  @Override
  public Properties getProperties(Properties props) {
    props = super.getProperties(props);
    String p = PropUtils.getScopedPropertyPrefix(this);
    if (shapeFile != null) props.setProperty(p + "shapeFile", shapeFile);
    if (spatialIndexFile != null) props.setProperty(p + "spatialIndex", spatialIndexFile);
    drawingAttributes.getProperties(getPropertyPrefix(), props);
    return props;
  }

  @Override
  public Properties getPropertyInfo(Properties list) {
    list = super.getPropertyInfo(list);
    list.setProperty("shapeFile", "Path of the .shp file.");
    list.setProperty("spatialIndex", "Path of the .ssx spatial index file.");
    list.setProperty("initProperties", "shapeFile spatialIndex");
    return list;
  }

  /** Reads the shapes meeting the current view. */
  @Override
  public synchronized OMGraphicList prepare() {
    Projection proj = getProjection();
    if (proj == null || shapeFile == null) return new OMGraphicList();
    try {
      if (index == null) {
        String ssx = spatialIndexFile != null ? spatialIndexFile : SpatialIndex.ssxName(shapeFile);
        if (!new File(ssx).exists()) SpatialIndex.locateAndSetShapeData(shapeFile);
        index = new SpatialIndex(ssx, shapeFile);
      }
      Point2D ul = proj.getUpperLeft(), lr = proj.getLowerRight();
      OMGraphicList list = index.getOMGraphics(ul.getX(), lr.getY(), lr.getX(), ul.getY(), drawingAttributes);
      list.generate(proj);
      return list;
    } catch (Exception e) {
      System.err.println("ShapeLayer " + getName() + ": cannot read " + shapeFile + ": " + e);
      return new OMGraphicList();
    }
  }
}
