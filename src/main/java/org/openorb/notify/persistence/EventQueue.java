package org.openorb.notify.persistence;

/**
 * Storage type EventQueue.
 */
public interface EventQueue
    extends org.omg.CosPersistentState.StorageObject{
}
