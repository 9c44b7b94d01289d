package org.briratec.notify.persistence;

/**
 * Interface ProxySupplier.
 */
public interface ProxySupplierRef
    extends org.briratec.notify.persistence.FilterAdminRef{
}
