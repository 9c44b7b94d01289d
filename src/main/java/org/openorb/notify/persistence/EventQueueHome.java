package org.openorb.notify.persistence;

/**
 * Storage home of EventQueue.
 */
public interface EventQueueHome
    extends org.omg.CosPersistentState.StorageHomeBase{
}
