/*
 * Stand-in for the CORBA Persistent State Service's NotFound (not served by any registry):
 * thrown when no storage object has the PID asked for.
 */
package org.omg.CosPersistentState;

public final class NotFound extends org.omg.CORBA.UserException {
  public NotFound() {
  }
}
