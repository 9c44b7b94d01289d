/*
 * Stand-in for the CORBA Persistent State Service's CatalogBase (not served by any registry):
 * the session a storage home belongs to; only its access mode is read (1 = read/write).
 */
package org.omg.CosPersistentState;

public interface CatalogBase {
  short access_mode();
}
