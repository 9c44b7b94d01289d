package org.openorb.notify.persistence;

/**
 * Storage type SupplierAdmin.
 */
public interface SupplierAdmin
    extends org.omg.CosPersistentState.StorageObject{
}
