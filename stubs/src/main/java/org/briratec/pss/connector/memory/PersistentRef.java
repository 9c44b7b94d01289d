/*
 * Stand-in for the memory connector's PersistentRef (not served by any registry): marks a storage
 * object reference of the memory connector.
 */
package org.briratec.pss.connector.memory;

public interface PersistentRef {
}
