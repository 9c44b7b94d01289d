// Stand-in for the map toolkit's com.bbn.openmap.io.BinaryFile, written from this project's calls.
package com.bbn.openmap.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/** Random-access reading of a local file. */
public class BinaryFile {
  private final RandomAccessFile raf;

  public BinaryFile(String name) throws IOException { raf = new RandomAccessFile(name, "r"); }

  /** True if the name is an existing file, or a URL that can be opened. */
  public static boolean exists(String name) {
    if (name == null) return false;
    if (new File(name).exists()) return true;
    if (!name.contains(":/")) return false;
    try (InputStream in = new URL(name).openStream()) {
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public void seek(long pos) throws IOException { raf.seek(pos); }

  /** Reads len bytes unless the file ends first; returns the count read (-1 at the end). */
  public int read(byte[] b, int off, int len) throws IOException {
    int n = 0;
    while (n < len) {
      int r = raf.read(b, off + n, len - n);
      if (r < 0) return n == 0 ? -1 : n;
      n += r;
    }
    return n;
  }

  public void close() throws IOException { raf.close(); }
}
