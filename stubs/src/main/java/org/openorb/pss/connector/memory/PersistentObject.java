/*
 * Stand-in for the memory connector's PersistentObject (not served by any registry): a storage
 * object that knows its PID and home.
 */
package org.openorb.pss.connector.memory;

import org.openorb.pss.connector.PID;
import org.omg.CosPersistentState.StorageHomeBase;
import org.omg.CosPersistentState.StorageObject;

public interface PersistentObject extends StorageObject {
  PID getPID();

  void setPersistentLinks(PID pid, StorageHomeBase home_base);
}
