package org.briratec.notify.persistence;

/**
 * Storage type EventQueue.
 */
public interface EventQueue
    extends org.omg.CosPersistentState.StorageObject{
}
