// Stand-in for the map toolkit's com.bbn.openmap.omGraphics.DrawingAttributes (never named by the project; it reads the
// fields drawingAttributes and renderAttributes of this type), written from this project's calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.util.PropUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.Properties;

/** Line and fill paints and stroke, read from the properties lineColor, fillColor, lineWidth. */
public class DrawingAttributes {
  private Paint linePaint = Color.black, fillPaint = OMGraphic.CLEAR;
  private Stroke stroke = new BasicStroke(1f);

  public void setStroke(Stroke s) { stroke = s; }

  public void setLinePaint(Paint p) { linePaint = p; }

  /** The property names read, in editing order. */
  public String getInitPropertiesOrder() { return "lineColor fillColor lineWidth"; }

  public void setProperties(String prefix, Properties props) {
    String p = PropUtils.getScopedPropertyPrefix(prefix);
    linePaint = PropUtils.parseColorFromProperties(props, p + "lineColor", linePaint);
    fillPaint = PropUtils.parseColorFromProperties(props, p + "fillColor", fillPaint);
    float w = PropUtils.floatFromProperties(props, p + "lineWidth", -1f);
    if (w > 0) stroke = new BasicStroke(w);
  }

  public void getProperties(String prefix, Properties props) {
    String p = PropUtils.getScopedPropertyPrefix(prefix);
    if (linePaint instanceof Color) props.setProperty(p + "lineColor", Integer.toHexString(((Color) linePaint).getRGB()));
    if (fillPaint instanceof Color) props.setProperty(p + "fillColor", Integer.toHexString(((Color) fillPaint).getRGB()));
    if (stroke instanceof BasicStroke) props.setProperty(p + "lineWidth", Float.toString(((BasicStroke) stroke).getLineWidth()));
  }

  /** Gives a graphic these paints and stroke. */
  public void setTo(OMGraphic g) {
    g.setLinePaint(linePaint);
    g.setFillPaint(fillPaint);
    g.setStroke(stroke);
  }

  /** Sets these paint and stroke on a graphics context for drawing lines. */
  public void setTo(Graphics2D g) {
    g.setPaint(linePaint);
    g.setStroke(stroke);
  }
}
