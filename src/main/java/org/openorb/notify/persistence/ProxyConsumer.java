package org.openorb.notify.persistence;

/**
 * Storage type ProxyConsumer.
 */
public interface ProxyConsumer
    extends org.omg.CosPersistentState.StorageObject{
}
