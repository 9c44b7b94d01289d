/*
 * Stand-in for the file connector's FileCatalog (not served by any registry).
 */
package org.openorb.pss.connector.file;

import org.openorb.pss.connector.PID;
import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.StorageHomeBase;

public interface FileCatalog extends CatalogBase {
  StorageHomeBase find_home_base(PID pid);
}
