package org.briratec.notify.persistence;

/**
 * Storage type ProxySupplier.
 */
public interface ProxySupplier
    extends org.omg.CosPersistentState.StorageObject{
}
