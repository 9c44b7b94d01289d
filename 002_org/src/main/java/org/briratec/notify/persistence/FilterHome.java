package org.briratec.notify.persistence;

/**
 * Storage home of Filter.
 */
public interface FilterHome
    extends org.omg.CosPersistentState.StorageHomeBase{
}
