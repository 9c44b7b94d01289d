package org.openorb.notify.persistence;

/**
 * Interface ProxyConsumer.
 */
public interface ProxyConsumerRef
    extends org.openorb.notify.persistence.FilterAdminRef{
}
