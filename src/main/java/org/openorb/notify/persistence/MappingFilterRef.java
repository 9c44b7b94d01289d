package org.openorb.notify.persistence;

/**
 * Interface MappingFilter.
 */
public interface MappingFilterRef
    extends org.omg.CosPersistentState.StorageObjectRef{
}
