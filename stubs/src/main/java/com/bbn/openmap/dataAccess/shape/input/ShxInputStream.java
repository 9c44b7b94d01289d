// Stand-in for the map toolkit's com.bbn.openmap.dataAccess.shape.input.ShxInputStream, written from this project's calls.
package com.bbn.openmap.dataAccess.shape.input;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads a shapefile index (.shx): a 100-byte header, then 8 bytes a record. */
public class ShxInputStream {
  private final int[][] index;

  public ShxInputStream(InputStream is) throws IOException {
    DataInputStream in = new DataInputStream(is);
    in.readFully(new byte[100]);
    List<int[]> recs = new ArrayList<>();
    try {
      while (true) recs.add(new int[] {in.readInt() * 2, in.readInt() * 2});
    } catch (EOFException end) {
      // all records read
    }
    index = new int[2][recs.size()];
    for (int i = 0; i < recs.size(); i++) {
      index[0][i] = recs.get(i)[0];
      index[1][i] = recs.get(i)[1];
    }
  }

  /**
   * index[0][i] is the byte offset of record i in the .shp file (of its 8-byte record header),
   * index[1][i] the byte length of its content.
   */
  public int[][] getIndex() { return index; }
}
