/*
 * Converts QWFeeder references to and from CORBA Any values, streams and plain CORBA object
 * references, using the repository ID in '_id' and a type code built on first use. 'extract' and
 * 'narrow' wrap a foreign reference in a '_QWFeederStub' that shares its delegate, so calls go
 * over the same connection.
 */
package com.fendalia.quakewatch.server.qw_feeder;

public class QWFeederHelper
{
private static final String  _id = "IDL:com/fendalia/quakewatch/server/qw_feeder/QWFeeder:1.0";

    public static void insert (org.omg.CORBA.Any a, com.fendalia.quakewatch.server.qw_feeder.QWFeeder that)
    {
        a.insert_Object (that, type ());
    }

    /**
     * The Any must hold this interface's type code, otherwise MARSHAL is thrown; a BAD_PARAM from
     * 'narrow' is also rethrown as MARSHAL.
     */
    public static com.fendalia.quakewatch.server.qw_feeder.QWFeeder extract (org.omg.CORBA.Any a)
    {
        if (!a.type ().equivalent (type ()))
            throw new org.omg.CORBA.MARSHAL ();
        try {
            return narrow (a.extract_Object ());
        } catch (org.omg.CORBA.BAD_PARAM $ex) {
            throw new org.omg.CORBA.MARSHAL ($ex.getMessage ());
        }
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * The interface type code is built on the first call, using the singleton ORB from
     * 'ORB.init()', and the same object is returned afterwards.
     */
    public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init ();
            org.omg.CORBA.TypeCode _myType;
            _myType = orb.create_interface_tc (com.fendalia.quakewatch.server.qw_feeder.QWFeederHelper.id (), "QWFeeder");
            __typeCode = _myType;
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static com.fendalia.quakewatch.server.qw_feeder.QWFeeder read (org.omg.CORBA.portable.InputStream istream)
    {
        return (com.fendalia.quakewatch.server.qw_feeder.QWFeeder)istream.read_Object (_QWFeederStub.class);
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendalia.quakewatch.server.qw_feeder.QWFeeder value)
    {
        ostream.write_Object ((org.omg.CORBA.portable.ObjectImpl) value);
    }

    /**
     * A null reference gives null, and an object that already implements QWFeeder is returned
     * unchanged. Otherwise '_is_a' asks the object whether it supports this ID, and BAD_PARAM is
     * thrown if it does not.
     */
    public static com.fendalia.quakewatch.server.qw_feeder.QWFeeder narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof com.fendalia.quakewatch.server.qw_feeder.QWFeeder)
            return (com.fendalia.quakewatch.server.qw_feeder.QWFeeder)obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            com.fendalia.quakewatch.server.qw_feeder._QWFeederStub stub = new com.fendalia.quakewatch.server.qw_feeder._QWFeederStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Unlike 'narrow', this skips the '_is_a' check, so no remote call is made and a wrong type
     * only fails when the stub is used.
     */
    public static com.fendalia.quakewatch.server.qw_feeder.QWFeeder unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof com.fendalia.quakewatch.server.qw_feeder.QWFeeder)
            return (com.fendalia.quakewatch.server.qw_feeder.QWFeeder)obj;
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            com.fendalia.quakewatch.server.qw_feeder._QWFeederStub stub = new com.fendalia.quakewatch.server.qw_feeder._QWFeederStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
