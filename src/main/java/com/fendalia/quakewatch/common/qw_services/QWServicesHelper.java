/*
 * Converts between the QWServices interface and CORBA's generic forms by putting references into
 * and taking them out of Any values, reading and writing them on streams, and narrowing plain
 * object references. Both insert and extract rely on the TypeCode that type caches. extract calls
 * narrow and reports a BAD_PARAM from it as MARSHAL. Remote references are wrapped in
 * _QWServicesStub instances that share the source reference's delegate.
 */
package com.fendalia.quakewatch.common.qw_services;

public class QWServicesHelper
{
private static final String  _id = "IDL:com/fendalia/quakewatch/common/qw_services/QWServices:1.0";

    public static void insert (org.omg.CORBA.Any a, com.fendalia.quakewatch.common.qw_services.QWServices that)
    {
        a.insert_Object (that, type ());
    }

    public static com.fendalia.quakewatch.common.qw_services.QWServices extract (org.omg.CORBA.Any a)
    {
        // The type check comes first, so an Any carrying another type never reaches
        // extract_Object.
        if (!a.type ().equivalent (type ()))
            throw new org.omg.CORBA.MARSHAL ();
        try {
            return narrow (a.extract_Object ());
        } catch (org.omg.CORBA.BAD_PARAM $ex) {
            throw new org.omg.CORBA.MARSHAL ($ex.getMessage ());
        }
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    public static org.omg.CORBA.TypeCode type ()
    {
        // The TypeCode is created lazily and then reused. There is no locking, so two first
        // callers may each create an equivalent instance.
        if (__typeCode == null)
        {
            // The argument-less ORB.init() gives the singleton ORB, which can create TypeCodes
            // without an application ORB being set up.
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init ();
            org.omg.CORBA.TypeCode _myType;
            _myType = orb.create_interface_tc (com.fendalia.quakewatch.common.qw_services.QWServicesHelper.id (), "QWServices");
            __typeCode = _myType;
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static com.fendalia.quakewatch.common.qw_services.QWServices read (org.omg.CORBA.portable.InputStream istream)
    {
        // The stub class argument lets the stream create a _QWServicesStub for the reference it
        // reads.
        return (com.fendalia.quakewatch.common.qw_services.QWServices)istream.read_Object (_QWServicesStub.class);
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendalia.quakewatch.common.qw_services.QWServices value)
    {
        // value must be an ObjectImpl, or the cast throws ClassCastException.
        ostream.write_Object ((org.omg.CORBA.portable.ObjectImpl) value);
    }

    public static com.fendalia.quakewatch.common.qw_services.QWServices narrow (org.omg.CORBA.Object obj)
    {
        // A null reference yields null, and a QWServices instance is returned unchanged. Any other
        // reference is checked with _is_a against this repository id, which can involve a remote
        // call.
        if (obj == null)
            return null;
        else if (obj instanceof com.fendalia.quakewatch.common.qw_services.QWServices)
            return (com.fendalia.quakewatch.common.qw_services.QWServices)obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
            // The stub takes over obj's delegate, so both invoke on the same target.
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            com.fendalia.quakewatch.common.qw_services._QWServicesStub stub = new com.fendalia.quakewatch.common.qw_services._QWServicesStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    public static com.fendalia.quakewatch.common.qw_services.QWServices unchecked_narrow (org.omg.CORBA.Object obj)
    {
        // Unlike narrow, this never calls _is_a, so a mismatched reference is only noticed when an
        // operation on it fails.
        if (obj == null)
            return null;
        else if (obj instanceof com.fendalia.quakewatch.common.qw_services.QWServices)
            return (com.fendalia.quakewatch.common.qw_services.QWServices)obj;
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            com.fendalia.quakewatch.common.qw_services._QWServicesStub stub = new com.fendalia.quakewatch.common.qw_services._QWServicesStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
