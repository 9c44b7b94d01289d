package org.briratec.notify.persistence;

/**
 * Interface SupplierAdmin.
 */
public interface SupplierAdminRef
    extends org.briratec.notify.persistence.FilterAdminRef{
}
