/*
 * Stand-in for the persistence service connector's PID (the outside persistence runtime is not
 * served by any registry). A full PID is the PID of the storage home followed by the short PID
 * that names the object within that home; its bytes are a 4-byte length of the home part, the
 * home part, then the short part.
 */
package org.openorb.pss.connector;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class PID {
  private final byte[] home;
  private final byte[] shortPid;

  /** A PID from the home's full PID bytes (empty for a home itself) and a short PID. */
  public PID(byte[] home, byte[] shortPid) {
    this.home = home.clone();
    this.shortPid = shortPid.clone();
  }

  /** A PID from the bytes value() gives. */
  public PID(byte[] value) {
    ByteBuffer b = ByteBuffer.wrap(value);
    home = new byte[b.getInt()];
    b.get(home);
    shortPid = new byte[b.remaining()];
    b.get(shortPid);
  }

  public byte[] value() {
    return ByteBuffer.allocate(4 + home.length + shortPid.length).putInt(home.length).put(home)
        .put(shortPid).array();
  }

  public byte[] short_value() {
    return shortPid.clone();
  }

  /** The full PID bytes of the home this PID belongs to. */
  public byte[] home_value() {
    return home.clone();
  }

  public boolean is_same(PID pid) {
    return Arrays.equals(value(), pid.value());
  }

  public boolean is_same_short(byte[] short_pid) {
    return Arrays.equals(shortPid, short_pid);
  }
}
