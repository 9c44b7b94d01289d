package org.openorb.notify.persistence;

import org.omg.CORBA.TypeCode;

/**
 * Helper class for ConnectionInfo.
 */
public class ConnectionInfoHelper{

    /**
     * True only when the context class loader can load the OpenORB Any class. The && in extract()
     * tests this first, so the instanceof check never runs when that class is absent.
     */
    private final static boolean HAS_OPENORB;
    static{
        boolean openorb = false;
        try{
            Thread.currentThread().getContextClassLoader ().loadClass ( "org.openorb.orb.core.Any" );
            openorb = true;
        }catch(ClassNotFoundException ex){
            // ignore
        }
        HAS_OPENORB = openorb;
    }

    /**
     * Instance of the TypeCode for the data type.
     */
    private static TypeCode _tc = null;
    /**
     * Set while type() is building the TypeCode. A nested type() call during that build gets a
     * recursive TypeCode for id() instead of starting the build again.
     */
    private static boolean _working = false;


    /**
     * Utility method to place the data type into the Any.
     * @param any The container
     * @param that The value
     */
    public static void insert(org.omg.CORBA.Any any, org.openorb.notify.persistence.ConnectionInfo that){
        any.insert_Streamable(new ConnectionInfoHolder(that));
    }


    /**
     * Utility method to retrieve the data type from the Any.
     * @param any The container
     * @return The value
     */
    public static org.openorb.notify.persistence.ConnectionInfo extract(org.omg.CORBA.Any any){
        // A type mismatch is rejected with MARSHAL before any bytes are read.
        if (!any.type().equivalent(type())){
            throw new org.omg.CORBA.MARSHAL();
        }
        if (HAS_OPENORB && any instanceof org.openorb.orb.core.Any) {
            org.openorb.orb.core.Any or_any = (org.openorb.orb.core.Any)any;
            // If the OpenORB Any already holds a ConnectionInfoHolder, its value is returned
            // without unmarshalling. BAD_INV_ORDER, or any other streamable, falls through to
            // decoding.
            try {
                org.omg.CORBA.portable.Streamable str =
                    or_any.extract_Streamable();
                if (str instanceof ConnectionInfoHolder) {
                    return ((ConnectionInfoHolder)str).value;
                }
            } catch (org.omg.CORBA.BAD_INV_ORDER ex) {
                // failed, do the regular way
            }
            // Decode once, then store a holder back into the Any so the next extract takes the
            // path above.
            ConnectionInfoHolder str =
                new ConnectionInfoHolder(
                    read(any.create_input_stream()));
            any.insert_Streamable ( str );
            return str.value;
        }
        // Any other ORB's Any is decoded from its stream on every call.
        return read(any.create_input_stream());
    }
    static Class typeCodeClass = null;

    /**
     * Return the common working copy of the TypeCode for this data tpye.
     * @return The type
     */
    public static TypeCode type(){

        // The unsynchronized check skips the lock once _tc is built. It is checked again under the
        // lock, which is the TypeCode class object, so only one thread builds it.
        if (_tc == null){
            synchronized(((typeCodeClass == null) ? (typeCodeClass = classForName("org.omg.CORBA.TypeCode")) : typeCodeClass)){
                if (_tc != null)
                    return _tc;
                if (_working)
                    return org.omg.CORBA.ORB.init().create_recursive_tc(id());

                _working = true;

                org.omg.CORBA.StructMember[] _members = null;

                org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
                // Member order must match read() and write(): id, pid, reference.
                _members = new org.omg.CORBA.StructMember[3];

                _members[0] = new org.omg.CORBA.StructMember();
                _members[0].name = "id";
                _members[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_long);

                _members[1] = new org.omg.CORBA.StructMember();
                _members[1].name = "pid";
                _members[1].type = org.openorb.notify.persistence.PidHelper.type();

                _members[2] = new org.omg.CORBA.StructMember();
                _members[2].name = "reference";
                _members[2].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_objref);

                _tc = orb.create_struct_tc(id(),
                                           "ConnectionInfo",
                                           _members);

                _working = false;

            }
        }

        return _tc;
    }


    /**
     * Return the repository ID for this data type.
     * @return The ID
     */
    public static String id(){
        return _id;
    }

    private static final String _id = "PSDL:openorb.org/notify/persistence/ConnectionInfo:1.0";
    /**
     * Read the value for this data type from the stream into the value.
     * @param istream The input stream
     * @return The value
     */
    public static org.openorb.notify.persistence.ConnectionInfo read(org.omg.CORBA.portable.InputStream istream){
        org.openorb.notify.persistence.ConnectionInfo new_one = new org.openorb.notify.persistence.ConnectionInfo();

        // IDL long is 32 bits, so this cast does not change the value.
        new_one.id = istream.read_long();


        new_one.pid = org.openorb.notify.persistence.PidHelper.read(istream);


        new_one.reference = istream.read_Object();


        return new_one;
    }


    /**
     * Write the value for this data type from the value into the stream.
     * @param ostream The output stream
     * @param value The value
     */
    public static void write(org.omg.CORBA.portable.OutputStream ostream,
                             org.openorb.notify.persistence.ConnectionInfo value){

        ostream.write_long(value.id);


        org.openorb.notify.persistence.PidHelper.write(ostream,value.pid);


        ostream.write_Object(value.reference);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked error so type() can call this without declaring
     * it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
