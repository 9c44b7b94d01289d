/*
 * Stand-in for the memory connector's MemoryCatalog (not served by any registry).
 */
package org.openorb.pss.connector.memory;

import org.openorb.pss.connector.PID;
import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.StorageHomeBase;

public interface MemoryCatalog extends CatalogBase {
  StorageHomeBase find_home_base(PID pid);
}
