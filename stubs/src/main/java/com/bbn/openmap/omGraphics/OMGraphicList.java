// Stand-in for the map toolkit's com.bbn.openmap.omGraphics.OMGraphicList, written from this project's calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A graphic made of a list of graphics. By default the first graphic of the list is on top
 * (rendered last); in LAST_ADDED_ON_TOP mode the list is rendered in its own iteration order.
 */
public class OMGraphicList extends OMGraphic implements Iterable<OMGraphic> {
  public static final int LAST_ADDED_ON_TOP = 0, FIRST_ADDED_ON_TOP = 1;
  protected final List<OMGraphic> graphics;
  private int traverseMode = FIRST_ADDED_ON_TOP;

  public OMGraphicList() { this(new ArrayList<OMGraphic>()); }

  /** A list kept in the given backing list (a synchronized one if several threads use it). */
  public OMGraphicList(List<OMGraphic> backing) { graphics = backing; }

  public void setTraverseMode(int mode) { traverseMode = mode; }

  public int getTraverseMode() { return traverseMode; }

  public boolean add(OMGraphic g) { synchronized (graphics) { return graphics.add(g); } }

  public void add(int index, OMGraphic g) { synchronized (graphics) { graphics.add(index, g); } }

  public boolean remove(Object g) { synchronized (graphics) { return graphics.remove(g); } }

  public OMGraphic get(int index) { synchronized (graphics) { return graphics.get(index); } }

  public int size() { return graphics.size(); }

  public boolean isEmpty() { return graphics.isEmpty(); }

  public void clear() { synchronized (graphics) { graphics.clear(); } }

  @Override
  public Iterator<OMGraphic> iterator() { return graphics.iterator(); }

  /** An iterator over a copy, so the list may be changed while iterating. */
  public Iterator<OMGraphic> iteratorCopy() { return copy().iterator(); }

  private List<OMGraphic> copy() {
    List<OMGraphic> l = new ArrayList<>(graphics.size());
    synchronized (graphics) { for (Object o : graphics) if (o instanceof OMGraphic) l.add((OMGraphic) o); }
    return l;
  }

  /** The graphics from top to bottom. */
  private List<OMGraphic> topFirst() {
    List<OMGraphic> l = copy();
    if (traverseMode == LAST_ADDED_ON_TOP) Collections.reverse(l);
    return l;
  }

  @Override
  public boolean generate(Projection proj) {
    if (proj == null) return false;
    for (OMGraphic g : copy()) g.generate(proj);
    return true;
  }

  /** Generates every graphic for the projection (the stand-in always regenerates). */
  public void project(Projection proj, boolean forceProjectAll) { generate(proj); }

  @Override
  public void render(Graphics g) {
    if (!visible) return;
    List<OMGraphic> l = topFirst();
    for (int i = l.size() - 1; i >= 0; i--) l.get(i).render(g);
  }

  @Override
  public float distance(double x, double y) {
    float d = Float.POSITIVE_INFINITY;
    for (OMGraphic g : copy()) if (g.isVisible()) d = Math.min(d, g.distance(x, y));
    return d;
  }

  /** The visible graphic nearest the point, the top one on ties, if within limit pixels; else null. */
  public OMGraphic findClosest(int x, int y, int limit) {
    OMGraphic best = null;
    float bestD = Float.POSITIVE_INFINITY;
    for (OMGraphic g : topFirst()) {
      float d = g.isVisible() ? g.distance(x, y) : Float.POSITIVE_INFINITY;
      if (d < bestD && d <= limit) { best = g; bestD = d; }
    }
    return best;
  }

  /** List index of {@link #findClosest}'s graphic, or -1. */
  public int findIndexOfClosest(int x, int y, int limit) {
    OMGraphic g = findClosest(x, y, limit);
    if (g == null) return -1;
    synchronized (graphics) { return graphics.indexOf(g); }
  }

  /** Sets the line paint of the list and of every graphic in it. */
  @Override
  public void setLinePaint(Paint p) {
    super.setLinePaint(p);
    for (OMGraphic g : copy()) g.setLinePaint(p);
  }

  /** Sets the fill paint of the list and of every graphic in it. */
  @Override
  public void setFillPaint(Paint p) {
    super.setFillPaint(p);
    for (OMGraphic g : copy()) g.setFillPaint(p);
  }
}
