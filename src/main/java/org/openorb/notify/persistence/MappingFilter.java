package org.openorb.notify.persistence;

/**
 * Storage type MappingFilter.
 */
public interface MappingFilter
    extends org.omg.CosPersistentState.StorageObject{
}
