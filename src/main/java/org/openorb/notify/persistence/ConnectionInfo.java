package org.openorb.notify.persistence;

/**
 * Struct ConnectionInfo: the id, PID and object reference of a connected admin or proxy.
 */
public final class ConnectionInfo implements org.omg.CORBA.portable.IDLEntity {

    /**
     * Struct member id
     */
    public int id;

    /**
     * Struct member pid
     */
    public byte[] pid;

    /**
     * Struct member reference
     */
    public org.omg.CORBA.Object reference;

    /**
     * Default constructor
     */
    public ConnectionInfo(){
    }

}
