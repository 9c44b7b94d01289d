package org.openorb.notify.persistence;

/**
 * Storage type ProxySupplier.
 */
public interface ProxySupplier
    extends org.omg.CosPersistentState.StorageObject{
}
