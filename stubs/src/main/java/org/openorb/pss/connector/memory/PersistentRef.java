/*
 * Stand-in for the memory connector's PersistentRef (not served by any registry): marks a storage
 * object reference of the memory connector.
 */
package org.openorb.pss.connector.memory;

public interface PersistentRef {
}
