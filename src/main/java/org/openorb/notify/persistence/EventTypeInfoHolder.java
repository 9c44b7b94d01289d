package org.openorb.notify.persistence;

/**
 * Class EventTypeInfo. Holder class for an EventType.
 */
public final class EventTypeInfoHolder
    implements org.omg.CORBA.portable.Streamable {

    /**
     * Holder for the IDL data type
     */
    public org.openorb.notify.persistence.EventTypeInfo value;


    /**
     * Default empty constructor
     */
    public EventTypeInfoHolder(){
        // empty
    }


    /**
     * Constructor with initial value
     * @param initial The initial value
     */
    public EventTypeInfoHolder(final org.openorb.notify.persistence.EventTypeInfo initial){
        // Keeps the passed reference, including null.
        value = initial;
    }


    /**
     * Reads the value of this type from input stream
     * @param istream The stream to read from
     */
    public void _read(org.omg.CORBA.portable.InputStream istream){
        // Each read creates a new EventTypeInfo and replaces value.
        value = org.openorb.notify.persistence.EventTypeInfoHelper.read(istream);
    }


    /**
     * Writes the value of this type to output stream
     * @param ostream The stream to write to
     */
    public void _write(org.omg.CORBA.portable.OutputStream ostream){
        org.openorb.notify.persistence.EventTypeInfoHelper.write(ostream, value);
    }


    /**
     * Get the type code for this data type
     * @return The type code
     */
    public org.omg.CORBA.TypeCode _type(){
        // Returns the single TypeCode cached by EventTypeInfoHelper.
        return org.openorb.notify.persistence.EventTypeInfoHelper.type();
    }

}
