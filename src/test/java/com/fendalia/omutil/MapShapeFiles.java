/*
 * Writes the main .shp file of a shapefile, with a 100-byte header and one single-part polygon
 * record for each ring; record sizes and bounding boxes are computed from the coordinates.
 */
package com.fendalia.omutil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes small polygon shapefiles (.shp) for the map tests. */
final class MapShapeFiles
{
  private MapShapeFiles() { }

  /** One polygon record per ring; each ring is x,y (lon,lat) pairs. */
  static Path writePolygons(Path dir, String name, double[]... rings) throws IOException
  {
    // Header 100 bytes; each record has an 8-byte header, 48 fixed bytes (type, box, part and
    // point counts, one part index) and 16 per point; a 5-point ring gives 100+8+48+80 = 236.
    int len = 100;
    for (double[] r : rings)
      len += 8 + 48 + 16 * (r.length / 2);
    final ByteBuffer b = ByteBuffer.allocate(len);
    double xmin = Double.MAX_VALUE, ymin = Double.MAX_VALUE, xmax = -Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
    for (double[] r : rings)
      for (int i = 0; i < r.length; i += 2)
      {
        xmin = Math.min(xmin, r[i]); xmax = Math.max(xmax, r[i]);
        ymin = Math.min(ymin, r[i + 1]); ymax = Math.max(ymax, r[i + 1]);
      }
    // File code and file length, in 16-bit words, are big-endian; the header fields after them are
    // little-endian.
    b.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, len / 2);
    b.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 5)
        .putDouble(36, xmin).putDouble(44, ymin).putDouble(52, xmax).putDouble(60, ymax);
    b.position(100);
    int recNo = 1;
    for (double[] r : rings)
    {
      final int n = r.length / 2;
      // Records are numbered from 1; the content length in 16-bit words excludes the 8-byte record
      // header.
      b.order(ByteOrder.BIG_ENDIAN).putInt(recNo++).putInt((48 + 16 * n) / 2);
      double rx0 = Double.MAX_VALUE, ry0 = Double.MAX_VALUE, rx1 = -Double.MAX_VALUE, ry1 = -Double.MAX_VALUE;
      for (int i = 0; i < r.length; i += 2)
      {
        rx0 = Math.min(rx0, r[i]); rx1 = Math.max(rx1, r[i]);
        ry0 = Math.min(ry0, r[i + 1]); ry1 = Math.max(ry1, r[i + 1]);
      }
      // One part starting at point 0, followed by the x,y pairs as given.
      b.order(ByteOrder.LITTLE_ENDIAN).putInt(5).putDouble(rx0).putDouble(ry0).putDouble(rx1).putDouble(ry1)
          .putInt(1).putInt(n).putInt(0);
      for (double v : r)
        b.putDouble(v);
    }
    final Path shp = dir.resolve(name + ".shp");
    Files.write(shp, b.array());
    return shp;
  }
}
