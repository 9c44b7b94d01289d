package org.openorb.notify.persistence;

/**
 * Class ReferenceInfo. Holder class for a reference.
 */
public final class ReferenceInfoHolder
    implements org.omg.CORBA.portable.Streamable {

    /**
     * Holder for the IDL data type
     */
    public org.openorb.notify.persistence.ReferenceInfo value;


    /**
     * Default empty constructor
     */
    public ReferenceInfoHolder(){
        // empty
    }


    /**
     * Constructor with initial value
     * @param initial The initial value
     */
    public ReferenceInfoHolder(final org.openorb.notify.persistence.ReferenceInfo initial){
        // Stores the given reference directly; null is allowed.
        value = initial;
    }


    /**
     * Reads the value of this type from input stream
     * @param istream The stream to read from
     */
    public void _read(org.omg.CORBA.portable.InputStream istream){
        // Replaces value with a new ReferenceInfo decoded from the stream.
        value = org.openorb.notify.persistence.ReferenceInfoHelper.read(istream);
    }


    /**
     * Writes the value of this type to output stream
     * @param ostream The stream to write to
     */
    public void _write(org.omg.CORBA.portable.OutputStream ostream){
        org.openorb.notify.persistence.ReferenceInfoHelper.write(ostream, value);
    }


    /**
     * Get the type code for this data type
     * @return The type code
     */
    public org.omg.CORBA.TypeCode _type(){
        // Uses the TypeCode that ReferenceInfoHelper builds once and shares.
        return org.openorb.notify.persistence.ReferenceInfoHelper.type();
    }

}
