package org.openorb.notify.persistence;

import org.omg.CORBA.TypeCode;

/**
 * Helper class for Pid, the persistent index type (a sequence of octets).
 */
public class PidHelper{

    /**
     * Instance of the TypeCode for the data type.
     */
    private static TypeCode _tc = null;

    /**
     * Return the common working copy of the TypeCode for this data tpye.
     * @return The type
     */
    public static synchronized TypeCode type(){
        if (_tc == null){
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            _tc = orb.create_alias_tc(id(), "Pid",
                      orb.create_sequence_tc(0, orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_octet)));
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

    private static final String _id = "PSDL:openorb.org/notify/persistence/Pid:1.0";

    /**
     * Read the value for this data type from the stream into the value.
     * @param istream The input stream
     * @return The value
     */
    public static byte[] read(org.omg.CORBA.portable.InputStream istream){
        byte[] new_one = new byte[istream.read_ulong()];
        istream.read_octet_array(new_one, 0, new_one.length);
        return new_one;
    }

    /**
     * Write the value for this data type from the value into the stream.
     * @param ostream The output stream
     * @param value The value
     */
    public static void write(org.omg.CORBA.portable.OutputStream ostream, byte[] value){
        ostream.write_ulong(value.length);
        ostream.write_octet_array(value, 0, value.length);
    }
}
