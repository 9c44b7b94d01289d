package org.briratec.notify.persistence;

/**
 * Interface Filter.
 */
public interface FilterRef
    extends org.omg.CosPersistentState.StorageObjectRef{
}
