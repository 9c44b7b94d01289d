package org.openorb.notify.persistence;

import org.omg.CORBA.TypeCode;

/**
 * Helper class for ReferenceInfo.
 */
public class ReferenceInfoHelper{

    /**
     * True only when the context class loader finds the OpenORB Any class. extract() checks this
     * before its instanceof, so a missing class is never touched.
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
     * Marks a build in progress. A reentrant type() call during the build receives a recursive
     * TypeCode rather than looping.
     */
    private static boolean _working = false;


    /**
     * Utility method to place the data type into the Any.
     * @param any The container
     * @param that The value
     */
    public static void insert(org.omg.CORBA.Any any, org.openorb.notify.persistence.ReferenceInfo that){
        any.insert_Streamable(new ReferenceInfoHolder(that));
    }


    /**
     * Utility method to retrieve the data type from the Any.
     * @param any The container
     * @return The value
     */
    public static org.openorb.notify.persistence.ReferenceInfo extract(org.omg.CORBA.Any any){
        // An Any of a different type is refused with MARSHAL before decoding.
        if (!any.type().equivalent(type())){
            throw new org.omg.CORBA.MARSHAL();
        }
        if (HAS_OPENORB && any instanceof org.openorb.orb.core.Any) {
            org.openorb.orb.core.Any or_any = (org.openorb.orb.core.Any)any;
            // The fast path returns the value from a ReferenceInfoHolder already inside an OpenORB
            // Any. BAD_INV_ORDER falls through to decoding.
            try {
                org.omg.CORBA.portable.Streamable str =
                    or_any.extract_Streamable();
                if (str instanceof ReferenceInfoHolder) {
                    return ((ReferenceInfoHolder)str).value;
                }
            } catch (org.omg.CORBA.BAD_INV_ORDER ex) {
                // failed, do the regular way
            }
            // The decoded value is cached back into the Any as a holder for later extracts.
            ReferenceInfoHolder str =
                new ReferenceInfoHolder(
                    read(any.create_input_stream()));
            any.insert_Streamable ( str );
            return str.value;
        }
        // With other ORBs the stream is decoded on every call.
        return read(any.create_input_stream());
    }
    static Class typeCodeClass = null;

    /**
     * Return the common working copy of the TypeCode for this data tpye.
     * @return The type
     */
    public static TypeCode type(){

        if (_tc == null){
            // Checked again under the TypeCode class lock, so concurrent callers build _tc only
            // once.
            synchronized(((typeCodeClass == null) ? (typeCodeClass = classForName("org.omg.CORBA.TypeCode")) : typeCodeClass)){
                if (_tc != null)
                    return _tc;
                if (_working)
                    return org.omg.CORBA.ORB.init().create_recursive_tc(id());

                _working = true;

                org.omg.CORBA.StructMember[] _members = null;

                org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
                // Members must stay in the order id, reference, the same order as read() and
                // write().
                _members = new org.omg.CORBA.StructMember[2];

                _members[0] = new org.omg.CORBA.StructMember();
                _members[0].name = "id";
                _members[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_long);

                _members[1] = new org.omg.CORBA.StructMember();
                _members[1].name = "reference";
                _members[1].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_objref);

                _tc = orb.create_struct_tc(id(),
                                           "ReferenceInfo",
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

    private static final String _id = "PSDL:openorb.org/notify/persistence/ReferenceInfo:1.0";
    /**
     * Read the value for this data type from the stream into the value.
     * @param istream The input stream
     * @return The value
     */
    public static org.openorb.notify.persistence.ReferenceInfo read(org.omg.CORBA.portable.InputStream istream){
        org.openorb.notify.persistence.ReferenceInfo new_one = new org.openorb.notify.persistence.ReferenceInfo();

        // IDL long is 32 bits; the cast does not change the value.
        new_one.id = istream.read_long();


        new_one.reference = istream.read_Object();


        return new_one;
    }


    /**
     * Write the value for this data type from the value into the stream.
     * @param ostream The output stream
     * @param value The value
     */
    public static void write(org.omg.CORBA.portable.OutputStream ostream,
                             org.openorb.notify.persistence.ReferenceInfo value){

        ostream.write_long(value.id);


        ostream.write_Object(value.reference);
    }

    /**
     * Converts ClassNotFoundException to an unchecked NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
