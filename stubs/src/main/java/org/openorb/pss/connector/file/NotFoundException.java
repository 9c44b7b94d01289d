/*
 * Stand-in for the file connector's NotFoundException (not served by any registry): the catalog
 * holds no entry for the PID.
 */
package org.openorb.pss.connector.file;

public class NotFoundException extends Exception {
}
