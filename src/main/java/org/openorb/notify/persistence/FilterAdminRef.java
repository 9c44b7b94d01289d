package org.openorb.notify.persistence;

/**
 * Interface FilterAdmin. Superclass of all object holding filter.
 */
public interface FilterAdminRef
    extends org.omg.CosPersistentState.StorageObjectRef{
}
