package org.openorb.notify.persistence;

import org.omg.CORBA.TypeCode;

/**
 * Helper class for EventTypeInfo.
 */
public class EventTypeInfoHelper{

    /**
     * True only when the OpenORB Any class loads through the context class loader. extract() tests
     * this before its instanceof, so that class is never needed when missing.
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
     * Guards against building the TypeCode twice when a nested type() call happens during
     * construction; that call gets a recursive TypeCode instead.
     */
    private static boolean _working = false;


    /**
     * Utility method to place the data type into the Any.
     * @param any The container
     * @param that The value
     */
    public static void insert(org.omg.CORBA.Any any, org.openorb.notify.persistence.EventTypeInfo that){
        any.insert_Streamable(new EventTypeInfoHolder(that));
    }


    /**
     * Utility method to retrieve the data type from the Any.
     * @param any The container
     * @return The value
     */
    public static org.openorb.notify.persistence.EventTypeInfo extract(org.omg.CORBA.Any any){
        // The TypeCode must be equivalent to this struct's, otherwise MARSHAL is thrown before
        // reading.
        if (!any.type().equivalent(type())){
            throw new org.omg.CORBA.MARSHAL();
        }
        if (HAS_OPENORB && any instanceof org.openorb.orb.core.Any) {
            org.openorb.orb.core.Any or_any = (org.openorb.orb.core.Any)any;
            // A cached EventTypeInfoHolder inside an OpenORB Any is returned directly.
            // BAD_INV_ORDER, or a different streamable, leads to decoding instead.
            try {
                org.omg.CORBA.portable.Streamable str =
                    or_any.extract_Streamable();
                if (str instanceof EventTypeInfoHolder) {
                    return ((EventTypeInfoHolder)str).value;
                }
            } catch (org.omg.CORBA.BAD_INV_ORDER ex) {
                // failed, do the regular way
            }
            // After decoding, the holder is put back into the Any so later extracts avoid the
            // stream.
            EventTypeInfoHolder str =
                new EventTypeInfoHolder(
                    read(any.create_input_stream()));
            any.insert_Streamable ( str );
            return str.value;
        }
        // For other ORB implementations the value is decoded on each call.
        return read(any.create_input_stream());
    }
    static Class typeCodeClass = null;

    /**
     * Return the common working copy of the TypeCode for this data tpye.
     * @return The type
     */
    public static TypeCode type(){

        if (_tc == null){
            // Double-checked build under the TypeCode class lock: the inner test stops a second
            // thread from building again.
            synchronized(((typeCodeClass == null) ? (typeCodeClass = classForName("org.omg.CORBA.TypeCode")) : typeCodeClass)){
                if (_tc != null)
                    return _tc;
                if (_working)
                    return org.omg.CORBA.ORB.init().create_recursive_tc(id());

                _working = true;

                org.omg.CORBA.StructMember[] _members = null;

                org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
                // Member order must stay event_type then nb, the order read() and write() use.
                _members = new org.omg.CORBA.StructMember[2];

                _members[0] = new org.omg.CORBA.StructMember();
                _members[0].name = "event_type";
                _members[0].type = org.omg.CosNotification.EventTypeHelper.type();

                _members[1] = new org.omg.CORBA.StructMember();
                _members[1].name = "nb";
                _members[1].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_long);

                _tc = orb.create_struct_tc(id(),
                                           "EventTypeInfo",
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

    private static final String _id = "PSDL:openorb.org/notify/persistence/EventTypeInfo:1.0";
    /**
     * Read the value for this data type from the stream into the value.
     * @param istream The input stream
     * @return The value
     */
    public static org.openorb.notify.persistence.EventTypeInfo read(org.omg.CORBA.portable.InputStream istream){
        org.openorb.notify.persistence.EventTypeInfo new_one = new org.openorb.notify.persistence.EventTypeInfo();

        new_one.event_type = org.omg.CosNotification.EventTypeHelper.read(istream);


        // nb is an IDL long, 32 bits, so the cast does not change the value.
        new_one.nb = istream.read_long();


        return new_one;
    }


    /**
     * Write the value for this data type from the value into the stream.
     * @param ostream The output stream
     * @param value The value
     */
    public static void write(org.omg.CORBA.portable.OutputStream ostream,
                             org.openorb.notify.persistence.EventTypeInfo value){

        org.omg.CosNotification.EventTypeHelper.write(ostream,value.event_type);


        ostream.write_long(value.nb);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
