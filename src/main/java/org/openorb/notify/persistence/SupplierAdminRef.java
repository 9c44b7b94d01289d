package org.openorb.notify.persistence;

/**
 * Interface SupplierAdmin.
 */
public interface SupplierAdminRef
    extends org.openorb.notify.persistence.FilterAdminRef{
}
