package org.openorb.notify.persistence;

/**
 * Class ConnectionInfo. Holder class the connection
 */
public final class ConnectionInfoHolder
    implements org.omg.CORBA.portable.Streamable {

    /**
     * Holder for the IDL data type
     */
    public org.openorb.notify.persistence.ConnectionInfo value;


    /**
     * Default empty constructor
     */
    public ConnectionInfoHolder(){
        // empty
    }


    /**
     * Constructor with initial value
     * @param initial The initial value
     */
    public ConnectionInfoHolder(final org.openorb.notify.persistence.ConnectionInfo initial){
        // Stores the given reference as it is; null is accepted.
        value = initial;
    }


    /**
     * Reads the value of this type from input stream
     * @param istream The stream to read from
     */
    public void _read(org.omg.CORBA.portable.InputStream istream){
        // Replaces value with a newly decoded ConnectionInfo; the previous object is not reused.
        value = org.openorb.notify.persistence.ConnectionInfoHelper.read(istream);
    }


    /**
     * Writes the value of this type to output stream
     * @param ostream The stream to write to
     */
    public void _write(org.omg.CORBA.portable.OutputStream ostream){
        org.openorb.notify.persistence.ConnectionInfoHelper.write(ostream, value);
    }


    /**
     * Get the type code for this data type
     * @return The type code
     */
    public org.omg.CORBA.TypeCode _type(){
        // Shares the TypeCode built once by ConnectionInfoHelper, so every holder reports the same
        // type.
        return org.openorb.notify.persistence.ConnectionInfoHelper.type();
    }

}
