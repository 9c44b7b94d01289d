// Stand-in for the map toolkit's com.bbn.openmap.io.BinaryBufferedFile, written from this project's calls.
package com.bbn.openmap.io;

import java.io.IOException;

/** A {@link BinaryFile}; the stand-in reads straight from the file. */
public class BinaryBufferedFile extends BinaryFile {
  public BinaryBufferedFile(String name) throws IOException { super(name); }
}
