/*
 * Stand-in for the file connector's PersistentObjectHome (not served by any registry): a storage
 * home linked to a file catalog.
 */
package org.openorb.pss.connector.file;

import org.openorb.pss.connector.PID;
import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.StorageHomeBase;
import org.omg.CosPersistentState.StorageObject;

public interface PersistentObjectHome extends StorageHomeBase {
  PID getPID();

  void setPersistentLinks(CatalogBase catalog, PID pid);

  void remove_storage_type(PID pid) throws NotFoundException;

  boolean is_stored(PID pid);

  StorageObject deref(PID pid);

  void refresh(PersistentObject storage_type);

  void flush(PersistentObject storage_type);
}
