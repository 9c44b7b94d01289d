/*
 * Stand-in for the CORBA Persistent State Service's StorageObjectRef (not served by any registry):
 * a reference to a storage object, held as its PID and home.
 */
package org.omg.CosPersistentState;

public interface StorageObjectRef {
  StorageObject deref();

  void destroy_object();

  boolean object_exists();

  byte[] get_pid();

  byte[] get_short_pid();

  StorageHomeBase get_storage_home();
}
