/*
 * Stand-in for the CORBA Persistent State Service's ForUpdate (not served by any registry):
 * the one-value marker passed to a state accessor that reads for update.
 */
package org.omg.CosPersistentState;

public final class ForUpdate implements org.omg.CORBA.portable.IDLEntity {
  public static final ForUpdate FOR_UPDATE = new ForUpdate();

  private ForUpdate() {
  }
}
