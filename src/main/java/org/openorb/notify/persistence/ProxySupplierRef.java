package org.openorb.notify.persistence;

/**
 * Interface ProxySupplier.
 */
public interface ProxySupplierRef
    extends org.openorb.notify.persistence.FilterAdminRef{
}
