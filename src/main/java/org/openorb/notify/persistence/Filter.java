package org.openorb.notify.persistence;

/**
 * Storage type Filter.
 */
public interface Filter
    extends org.omg.CosPersistentState.StorageObject{
}
