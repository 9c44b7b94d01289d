/*
 * Stand-in for the CORBA Persistent State Service's StorageObject (not served by any registry).
 */
package org.omg.CosPersistentState;

public interface StorageObject {
  void destroy_object();

  boolean object_exists();

  byte[] get_pid();

  byte[] get_short_pid();

  StorageHomeBase get_storage_home();
}
