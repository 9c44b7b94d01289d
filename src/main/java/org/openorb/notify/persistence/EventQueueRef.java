package org.openorb.notify.persistence;

/**
 * Interface EventQueue.
 */
public interface EventQueueRef
    extends org.omg.CosPersistentState.StorageObjectRef{
}
