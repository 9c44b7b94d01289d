// Stand-in for the map toolkit's com.bbn.openmap.util.quadtree.QuadTree, written from this project's calls.
package com.bbn.openmap.util.quadtree;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Objects stored at lat/lon points in a tree of boxes; a box holding more than maxItems objects
 * splits in four unless its sides would become smaller than minSize degrees.
 */
public class QuadTree {
  private final Node root;
  private final int maxItems;
  private final double minSize;

  public QuadTree(double north, double west, double south, double east, int maxItems, double minSize) {
    root = new Node(north, west, south, east);
    this.maxItems = maxItems;
    this.minSize = minSize;
  }

  public synchronized void put(double lat, double lon, Object obj) { root.put(new double[] {lat, lon}, obj); }

  public synchronized boolean remove(double lat, double lon, Object obj) { return root.remove(lat, lon, obj); }

  /** Adds the graphics inside the box (west may be east of east across the date line) to list. */
  public synchronized OMGraphicList get(double north, double west, double south, double east, OMGraphicList list) {
    if (east < west) east += 360;
    double w = east - west >= 360 ? -180 : Projection.wrap(west), e = east - west >= 360 ? 180 : w + (east - west);
    root.get(north, w, south, Math.min(e, 180), list);
    if (e > 180) root.get(north, -180, south, e - 360, list);
    return list;
  }

  /** The object nearest the point, or null if there is none. */
  public synchronized Object get(double lat, double lon) {
    Object[] best = {null, Double.POSITIVE_INFINITY};
    root.nearest(lat, lon, best);
    return best[0];
  }

  private final class Node {
    final double n, w, s, e;
    List<double[]> points = new ArrayList<>();
    List<Object> items = new ArrayList<>();
    Node[] kids;

    Node(double n, double w, double s, double e) {
      this.n = n;
      this.w = w;
      this.s = s;
      this.e = e;
    }

    Node kid(double lat, double lon) {
      return kids[(lat >= (n + s) / 2 ? 0 : 2) + (lon >= (w + e) / 2 ? 1 : 0)];
    }

    void put(double[] ll, Object obj) {
      if (kids != null) {
        kid(ll[0], ll[1]).put(ll, obj);
        return;
      }
      points.add(ll);
      items.add(obj);
      if (items.size() > maxItems && (e - w) / 2 >= minSize && (n - s) / 2 >= minSize) {
        double mLat = (n + s) / 2, mLon = (w + e) / 2;
        kids = new Node[] {new Node(n, w, mLat, mLon), new Node(n, mLon, mLat, e), new Node(mLat, w, s, mLon), new Node(mLat, mLon, s, e)};
        for (int i = 0; i < items.size(); i++) kid(points.get(i)[0], points.get(i)[1]).put(points.get(i), items.get(i));
        points = null;
        items = null;
      }
    }

    boolean remove(double lat, double lon, Object obj) {
      if (kids != null) return kid(lat, lon).remove(lat, lon, obj);
      int i = items.indexOf(obj);
      if (i < 0) return false;
      points.remove(i);
      items.remove(i);
      return true;
    }

    void get(double qn, double qw, double qs, double qe, OMGraphicList list) {
      if (qs > n || qn < s || qw > e || qe < w) return;
      if (kids != null) {
        for (Node k : kids) k.get(qn, qw, qs, qe, list);
        return;
      }
      for (int i = 0; i < items.size(); i++) {
        double[] p = points.get(i);
        // In this stub, only items that are OMGraphic instances reach the list, and objects of any
        // other type in the box are skipped. OpenMap's QuadTree range query returns every stored
        // object inside the box, whatever its type.
        if (p[0] <= qn && p[0] >= qs && p[1] >= qw && p[1] <= qe && items.get(i) instanceof OMGraphic) list.add((OMGraphic) items.get(i));
      }
    }

    void nearest(double lat, double lon, Object[] best) {
      if (kids != null) {
        for (Node k : kids) k.nearest(lat, lon, best);
        return;
      }
      for (int i = 0; i < items.size(); i++) {
        double[] p = points.get(i);
        double d = Math.hypot(p[0] - lat, Projection.wrap(p[1] - lon));
        if (d < (Double) best[1]) {
          best[0] = items.get(i);
          best[1] = d;
        }
      }
    }
  }
}
