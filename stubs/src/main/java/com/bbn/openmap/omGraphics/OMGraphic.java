// Stand-in for the map toolkit's com.bbn.openmap.omGraphics.OMGraphic, written from this project's calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * A map graphic: {@link #generate} turns its locations into a screen shape for a projection,
 * {@link #render} draws that shape with the fill and line paints.
 */
public abstract class OMGraphic {
  /** Coordinates given as pixel offsets from one located origin point. */
  public static final int COORDMODE_ORIGIN = 0;
  /** Paint of nothing (fully transparent), the default fill. */
  public static final Color CLEAR = new Color(0, true);

  protected Paint linePaint = Color.black;
  protected Paint fillPaint = CLEAR;
  protected Stroke stroke = new BasicStroke(1f);
  protected boolean visible = true;
  /** Screen shape made by the last generate, or null before that. */
  protected Shape shape;

  /** Computes the screen shape for the projection; returns false if it cannot. */
  public abstract boolean generate(Projection proj);

  public void render(Graphics g) {
    if (!visible || shape == null) return;
    Graphics2D g2 = (Graphics2D) g;
    if (!CLEAR.equals(fillPaint) && fillPaint != null) {
      g2.setPaint(fillPaint);
      g2.fill(shape);
    }
    g2.setPaint(linePaint);
    g2.setStroke(stroke);
    g2.draw(shape);
  }

  /** Pixel distance from a screen point to the shape (0 inside a filled or closed shape). */
  public float distance(double x, double y) {
    return shape == null ? Float.POSITIVE_INFINITY : distance(shape, x, y);
  }

  static float distance(Shape s, double x, double y) {
    if (s.contains(x, y)) return 0f;
    double best = Double.POSITIVE_INFINITY, mx = 0, my = 0, lx = 0, ly = 0;
    double[] c = new double[6];
    for (PathIterator it = s.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
      int t = it.currentSegment(c);
      if (t == PathIterator.SEG_MOVETO) {
        mx = lx = c[0]; my = ly = c[1];
        best = Math.min(best, Point2D.distance(x, y, lx, ly));
        continue;
      }
      if (t == PathIterator.SEG_CLOSE) { c[0] = mx; c[1] = my; }
      best = Math.min(best, Line2D.ptSegDist(lx, ly, c[0], c[1], x, y));
      lx = c[0]; ly = c[1];
    }
    return (float) best;
  }

  public void setVisible(boolean visible) { this.visible = visible; }

  public boolean isVisible() { return visible; }

  public void setLinePaint(Paint p) { linePaint = p; }

  public Paint getLinePaint() { return linePaint; }

  public void setFillPaint(Paint p) { fillPaint = p; }

  public Paint getFillPaint() { return fillPaint; }

  public Color getLineColor() { return linePaint instanceof Color ? (Color) linePaint : null; }

  public Color getFillColor() { return fillPaint instanceof Color ? (Color) fillPaint : null; }

  public void setStroke(Stroke s) { stroke = s; }

  public Stroke getStroke() { return stroke; }
}
