package org.briratec.notify.persistence;

/**
 * Interface ConsumerAdminRef.
 */
public interface ConsumerAdminRef
    extends org.briratec.notify.persistence.FilterAdminRef{
}
