package org.openorb.notify.persistence;

/**
 * Storage home of ProxyConsumer.
 */
public interface ProxyConsumerHome
    extends org.omg.CosPersistentState.StorageHomeBase{
}
