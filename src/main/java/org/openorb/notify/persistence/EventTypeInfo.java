package org.openorb.notify.persistence;

/**
 * Struct EventTypeInfo: an event type and how many times it was offered or subscribed.
 */
public final class EventTypeInfo implements org.omg.CORBA.portable.IDLEntity {

    /**
     * Struct member event_type
     */
    public org.omg.CosNotification.EventType event_type;

    /**
     * Struct member nb
     */
    public int nb;

    /**
     * Default constructor
     */
    public EventTypeInfo(){
    }

}
