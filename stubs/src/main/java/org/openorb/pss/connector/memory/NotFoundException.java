/*
 * Stand-in for the memory connector's NotFoundException (not served by any registry): the catalog
 * holds no entry for the PID.
 */
package org.openorb.pss.connector.memory;

public class NotFoundException extends Exception {
}
