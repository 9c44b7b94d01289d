package org.briratec.notify.persistence;

/**
 * Storage type SupplierAdmin.
 */
public interface SupplierAdmin
    extends org.omg.CosPersistentState.StorageObject{
}
