package org.openorb.notify.persistence;

/**
 * Interface ConsumerAdminRef.
 */
public interface ConsumerAdminRef
    extends org.openorb.notify.persistence.FilterAdminRef{
}
