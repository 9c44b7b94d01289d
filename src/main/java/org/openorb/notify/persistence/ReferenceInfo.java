package org.openorb.notify.persistence;

/**
 * Struct ReferenceInfo: the id and object reference of a filter or callback.
 */
public final class ReferenceInfo implements org.omg.CORBA.portable.IDLEntity {

    /**
     * Struct member id
     */
    public int id;

    /**
     * Struct member reference
     */
    public org.omg.CORBA.Object reference;

    /**
     * Default constructor
     */
    public ReferenceInfo(){
    }

}
