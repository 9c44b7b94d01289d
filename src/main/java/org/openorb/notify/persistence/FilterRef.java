package org.openorb.notify.persistence;

/**
 * Interface Filter.
 */
public interface FilterRef
    extends org.omg.CosPersistentState.StorageObjectRef{
}
