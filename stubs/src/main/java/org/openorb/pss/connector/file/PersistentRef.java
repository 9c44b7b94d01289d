/*
 * Stand-in for the file connector's PersistentRef (not served by any registry): marks a storage
 * object reference of the file connector.
 */
package org.openorb.pss.connector.file;

public interface PersistentRef {
}
