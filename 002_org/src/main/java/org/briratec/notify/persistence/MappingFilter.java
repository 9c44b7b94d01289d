package org.briratec.notify.persistence;

/**
 * Storage type MappingFilter.
 */
public interface MappingFilter
    extends org.omg.CosPersistentState.StorageObject{
}
