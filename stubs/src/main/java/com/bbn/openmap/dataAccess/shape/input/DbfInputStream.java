// Stand-in for the map toolkit's com.bbn.openmap.dataAccess.shape.input.DbfInputStream, written from this project's calls.
package com.bbn.openmap.dataAccess.shape.input;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a dBase table (.dbf): column names, and the rows that are not deleted. Numeric (N, F)
 * values become Doubles (null when blank), logical (L) ones Booleans, the others trimmed Strings.
 */
public class DbfInputStream {
  private final List<String> names = new ArrayList<>();
  private final List<ArrayList<Object>> records = new ArrayList<>();

  /** @throws java.io.EOFException if the table is cut short. */
  public DbfInputStream(InputStream is) throws IOException {
    DataInputStream in = new DataInputStream(is);
    byte[] head = new byte[32];
    in.readFully(head);
    int rows = le(head, 4, 4), headerLen = le(head, 8, 2), recordLen = le(head, 10, 2);
    List<int[]> fields = new ArrayList<>(); // type, length
    byte[] fd = new byte[headerLen - 32];
    in.readFully(fd);
    for (int o = 0; o + 32 <= fd.length && fd[o] != 0x0D; o += 32) {
      int end = o;
      while (end < o + 11 && fd[end] != 0) end++;
      names.add(new String(fd, o, end - o, StandardCharsets.ISO_8859_1).trim());
      fields.add(new int[] {fd[o + 11], fd[o + 16] & 0xFF});
    }
    byte[] rec = new byte[recordLen];
    for (int r = 0; r < rows; r++) {
      in.readFully(rec);
      if (rec[0] == '*') continue;
      ArrayList<Object> row = new ArrayList<>();
      int off = 1;
      for (int[] f : fields) {
        String s = new String(rec, off, f[1], StandardCharsets.ISO_8859_1).trim();
        off += f[1];
        if (f[0] == 'N' || f[0] == 'F') row.add(s.isEmpty() ? null : Double.valueOf(s));
        else if (f[0] == 'L') row.add("YyTt".indexOf(s.isEmpty() ? '?' : s.charAt(0)) >= 0);
        else row.add(s);
      }
      records.add(row);
    }
  }

  private static int le(byte[] b, int off, int n) {
    int v = 0;
    for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xFF);
    return v;
  }

  public List<String> getColumnNames() { return names; }

  public List<ArrayList<Object>> getRecords() { return records; }
}
