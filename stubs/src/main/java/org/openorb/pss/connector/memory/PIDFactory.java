/*
 * Stand-in for the memory connector's PIDFactory (not served by any registry).
 */
package org.openorb.pss.connector.memory;

import org.openorb.pss.connector.PID;

public class PIDFactory {
  public static PID pid_byte_to_pid(byte[] pid) {
    return new PID(pid);
  }

  public static PID short_pid_to_pid(byte[] short_pid, PID home) {
    return new PID(home.value(), short_pid);
  }
}
