package org.openorb.notify.persistence;

/**
 * Storage home of Filter.
 */
public interface FilterHome
    extends org.omg.CosPersistentState.StorageHomeBase{
}
