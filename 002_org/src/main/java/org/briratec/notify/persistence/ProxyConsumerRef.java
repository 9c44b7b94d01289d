package org.briratec.notify.persistence;

/**
 * Interface ProxyConsumer.
 */
public interface ProxyConsumerRef
    extends org.briratec.notify.persistence.FilterAdminRef{
}
