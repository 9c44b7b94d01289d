package org.omg.CosPersistentState;

/**
 * The enumeration has following values:
 */
public final class YieldRef implements org.omg.CORBA.portable.IDLEntity{

    public final static int _YIELD_REF        = 0;
    public final static YieldRef YIELD_REF = new YieldRef(_YIELD_REF);


    /**
     * Protect the enum value
     */
    private final int _YieldRef_value;


    /**
     * Utility routine for readResolve
     * @return The enumeration value
     * @exception java.io.ObjectStreamException
     */
    public Object readResolve()
        throws java.io.ObjectStreamException {
        // Deserialization creates a new object, so this maps it back to the YIELD_REF singleton
        // and identity comparisons with == keep working. A stored value other than 0 throws
        // BAD_OPERATION.
        return from_int(value());
    }


    /**
     * Return the value of the enumeration
     * @return The value
     */
    public int value(){
        return _YieldRef_value;
    }


    /**
     * Utility routine for value to enumeration mapping
     * @param i The enumeration value
     * @return The enumeration
     * @exception org.omg.CORBA.BAD_OPERATION
     */
    public static YieldRef from_int(int i){
        // 0 is the only valid value. Any other int throws BAD_OPERATION; this never returns null.
        switch(i){
        case _YIELD_REF:
        return YIELD_REF;

        default:
        throw new org.omg.CORBA.BAD_OPERATION();
        }
    }


    /**
     * String conversion routine.
     * @return The value as string
     */
    public String toString(){
        switch(_YieldRef_value){
        case _YIELD_REF:
        return "YIELD_REF";

        default:
        throw new org.omg.CORBA.BAD_OPERATION();
        }
    }


    /**
     * Private constructor. Enumerations are singletons.
     * @param i The value
     */
    private YieldRef(int i){
        _YieldRef_value = i;
    }
    
} // class YieldRef
