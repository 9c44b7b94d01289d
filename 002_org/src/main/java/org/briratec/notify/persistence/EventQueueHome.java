package org.briratec.notify.persistence;

/**
 * Storage home of EventQueue.
 */
public interface EventQueueHome
    extends org.omg.CosPersistentState.StorageHomeBase{
}
