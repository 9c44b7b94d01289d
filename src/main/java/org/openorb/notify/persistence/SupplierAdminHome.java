package org.openorb.notify.persistence;

/**
 * Storage home of SupplierAdmin.
 */
public interface SupplierAdminHome
    extends org.omg.CosPersistentState.StorageHomeBase{
}
