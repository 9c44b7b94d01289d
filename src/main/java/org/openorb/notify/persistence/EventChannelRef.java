package org.openorb.notify.persistence;

/**
 * Interface EventChannel.
 */
public interface EventChannelRef
    extends org.omg.CosPersistentState.StorageObjectRef{
}
