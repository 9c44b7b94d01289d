package org.openorb.notify.persistence;

/**
 * Storage home of ProxySupplier.
 */
public interface ProxySupplierHome
    extends org.omg.CosPersistentState.StorageHomeBase{
}
