package org.openorb.notify.persistence;

/**
 * Interface Event.
 */
public interface EventRef
    extends org.omg.CosPersistentState.StorageObjectRef{
}
