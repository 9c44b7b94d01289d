// Stand-in for the map toolkit's com.bbn.openmap.layer.shape.SpatialIndex, written from this project's calls.
package com.bbn.openmap.layer.shape;

import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.util.Debug;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The spatial index (.ssx) of a shapefile: the .shp header (100 bytes), then a 40-byte entry a
 * record: its byte offset in the .shp and its byte length (big-endian ints), then its bounds
 * xmin, ymin, xmax, ymax (little-endian doubles). It reads the shapes that meet a box.
 */
public class SpatialIndex {
  private final String shp;
  private final int[] offsets, lengths;
  private final double[][] bounds;

  /** Loads the index ssx of the shapefile shp. */
  public SpatialIndex(String ssx, String shp) throws IOException {
    this.shp = shp;
    byte[] all;
    try (RandomAccessFile f = new RandomAccessFile(ssx, "r")) {
      all = new byte[(int) f.length()];
      f.readFully(all);
    }
    int n = Math.max(0, (all.length - 100) / 40);
    offsets = new int[n];
    lengths = new int[n];
    bounds = new double[n][];
    ByteBuffer be = ByteBuffer.wrap(all);
    for (int i = 0; i < n; i++) {
      int o = 100 + 40 * i;
      offsets[i] = be.getInt(o);
      lengths[i] = be.getInt(o + 4);
      bounds[i] = new double[] {readLEDouble(all, o + 8), readLEDouble(all, o + 16), readLEDouble(all, o + 24), readLEDouble(all, o + 32)};
    }
  }

  public static double readLEDouble(byte[] b, int off) {
    return ByteBuffer.wrap(b, off, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
  }

  /** The .ssx name that goes with a .shp name. */
  public static String ssxName(String shp) {
    return (shp.toLowerCase().endsWith(".shp") ? shp.substring(0, shp.length() - 4) : shp) + ".ssx";
  }

  /** Writes the .ssx next to the shapefile if it is not there yet. */
  public static void locateAndSetShapeData(String shp) {
    File ssx = new File(ssxName(shp));
    if (ssx.exists()) return;
    try (RandomAccessFile in = new RandomAccessFile(shp, "r");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(ssx))) {
      byte[] head = new byte[100];
      in.readFully(head);
      out.write(head);
      ByteBuffer le = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
      for (long pos = 100; pos + 8 <= in.length(); ) {
        in.seek(pos + 4);
        int len = in.readInt() * 2;
        byte[] c = new byte[len];
        in.readFully(c);
        ByteBuffer b = ByteBuffer.wrap(c).order(ByteOrder.LITTLE_ENDIAN);
        int type = len >= 4 ? b.getInt(0) % 10 : 0;
        le.clear();
        if (type == 1) le.putDouble(b.getDouble(4)).putDouble(b.getDouble(12)).putDouble(b.getDouble(4)).putDouble(b.getDouble(12));
        else if (type != 0) for (int i = 0; i < 4; i++) le.putDouble(b.getDouble(4 + 8 * i));
        else le.putDouble(0).putDouble(0).putDouble(-1).putDouble(-1);
        out.writeInt((int) pos);
        out.writeInt(len + 8);
        out.write(le.array());
        pos += 8 + len;
      }
    } catch (IOException e) {
      Debug.error("SpatialIndex: cannot index " + shp + ": " + e);
      ssx.delete();
    }
  }

  /**
   * The shapes meeting the box (longitudes may pass 180): a point as a small square, each part
   * of a line or polygon as an OMPoly, in the given drawing attributes.
   */
  public OMGraphicList getOMGraphics(double xmin, double ymin, double xmax, double ymax, DrawingAttributes da) throws IOException {
    OMGraphicList list = new OMGraphicList();
    try (RandomAccessFile in = new RandomAccessFile(shp, "r")) {
      for (int i = 0; i < offsets.length; i++) {
        double[] b = bounds[i];
        boolean meets = b[1] <= ymax && b[3] >= ymin && (xmax - xmin >= 360
            || overlaps(b, xmin, xmax) || overlaps(b, xmin - 360, xmax - 360) || overlaps(b, xmin + 360, xmax + 360));
        if (!meets || lengths[i] <= 8) continue;
        byte[] c = new byte[lengths[i] - 8];
        in.seek(offsets[i] + 8);
        in.readFully(c);
        addShape(ByteBuffer.wrap(c).order(ByteOrder.LITTLE_ENDIAN), list, da);
      }
    }
    return list;
  }

  private static boolean overlaps(double[] b, double w, double e) { return b[0] <= e && b[2] >= w; }

  private static void addShape(ByteBuffer b, OMGraphicList list, DrawingAttributes da) {
    int type = b.getInt(0) % 10;
    if (type == 1) {
      add(list, new OMRect(b.getDouble(12), b.getDouble(4), -2, -2, 2, 2), da, true);
    } else if (type == 8) {
      for (int i = 0, n = b.getInt(36); i < n; i++) add(list, new OMRect(b.getDouble(48 + 16 * i), b.getDouble(40 + 16 * i), -2, -2, 2, 2), da, true);
    } else if (type == 3 || type == 5) {
      int parts = b.getInt(36), points = b.getInt(40), base = 44 + 4 * parts;
      for (int p = 0; p < parts; p++) {
        int from = b.getInt(44 + 4 * p), to = p + 1 < parts ? b.getInt(48 + 4 * p) : points;
        double[] ll = new double[2 * (to - from)];
        for (int k = from; k < to; k++) {
          ll[2 * (k - from)] = b.getDouble(base + 16 * k + 8);
          ll[2 * (k - from) + 1] = b.getDouble(base + 16 * k);
        }
        add(list, new OMPoly(ll, 0, 1), da, type == 5);
      }
    }
  }

  private static void add(OMGraphicList list, OMGraphic g, DrawingAttributes da, boolean filled) {
    da.setTo(g);
    if (!filled) g.setFillPaint(OMGraphic.CLEAR);
    list.add(g);
  }
}
