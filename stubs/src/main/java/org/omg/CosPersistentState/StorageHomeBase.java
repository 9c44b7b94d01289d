/*
 * Stand-in for the CORBA Persistent State Service's StorageHomeBase (not served by any registry):
 * a storage home finds its storage objects by short PID.
 */
package org.omg.CosPersistentState;

public interface StorageHomeBase {
  java.lang.Object find_by_short_pid(byte[] short_pid) throws NotFound;

  CatalogBase get_catalog();
}
