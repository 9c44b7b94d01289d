package org.openorb.notify.persistence;

/**
 * Storage type EventChannel.
 */
public interface EventChannel
    extends org.omg.CosPersistentState.StorageObject{
}
