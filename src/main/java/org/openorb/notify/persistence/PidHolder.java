package org.openorb.notify.persistence;

/**
 * Presistent index type.
 */
public final class PidHolder
    implements org.omg.CORBA.portable.Streamable {

    /**
     * Holder for the IDL data type
     */
    public byte[] value;


    /**
     * Default empty constructor
     */
    public PidHolder(){
        // empty
    }


    /**
     * Constructor with initial value
     * @param initial The initial value
     */
    public PidHolder(final byte[] initial){
        // Keeps the caller's array itself, not a copy, so later changes to it show through value.
        value = initial;
    }


    /**
     * Reads the value of this type from input stream
     * @param istream The stream to read from
     */
    public void _read(org.omg.CORBA.portable.InputStream istream){
        // value is replaced by whatever array PidHelper.read returns.
        value = org.openorb.notify.persistence.PidHelper.read(istream);
    }


    /**
     * Writes the value of this type to output stream
     * @param ostream The stream to write to
     */
    public void _write(org.omg.CORBA.portable.OutputStream ostream){
        org.openorb.notify.persistence.PidHelper.write(ostream, value);
    }


    /**
     * Get the type code for this data type
     * @return The type code
     */
    public org.omg.CORBA.TypeCode _type(){
        // Delegates to PidHelper, so holder and helper always report the same TypeCode.
        return org.openorb.notify.persistence.PidHelper.type();
    }

}
