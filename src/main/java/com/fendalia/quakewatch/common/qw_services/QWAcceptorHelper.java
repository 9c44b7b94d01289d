/*
 * Converts between the QWAcceptor interface and CORBA's generic forms by wrapping references in
 * and out of Any values, reading and writing them on streams, and narrowing plain object
 * references to the typed interface. Both insert and extract depend on the cached TypeCode from
 * type. extract reuses narrow and turns its BAD_PARAM into MARSHAL. Remote references come back as
 * _QWAcceptorStub instances that share the original reference's delegate.
 */
package com.fendalia.quakewatch.common.qw_services;

public class QWAcceptorHelper
{
private static final String  _id = "IDL:com/fendalia/quakewatch/common/qw_services/QWAcceptor:1.0";

    public static void insert (org.omg.CORBA.Any a, com.fendalia.quakewatch.common.qw_services.QWAcceptor that)
    {
        a.insert_Object (that, type ());
    }

    public static com.fendalia.quakewatch.common.qw_services.QWAcceptor extract (org.omg.CORBA.Any a)
    {
        // An Any that holds any other type is rejected before its object is taken out.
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
        // The TypeCode is built on first use and cached. The check is not synchronized, so
        // concurrent first calls may each build an equivalent TypeCode.
        if (__typeCode == null)
        {
            // ORB.init() with no arguments returns the singleton ORB, which is enough for building
            // TypeCodes, so no application ORB has to exist yet.
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init ();
            org.omg.CORBA.TypeCode _myType;
            _myType = orb.create_interface_tc (com.fendalia.quakewatch.common.qw_services.QWAcceptorHelper.id (), "QWAcceptor");
            __typeCode = _myType;
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static com.fendalia.quakewatch.common.qw_services.QWAcceptor read (org.omg.CORBA.portable.InputStream istream)
    {
        // Passing the stub class tells the stream to build a _QWAcceptorStub for the incoming
        // reference.
        return (com.fendalia.quakewatch.common.qw_services.QWAcceptor)istream.read_Object (_QWAcceptorStub.class);
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendalia.quakewatch.common.qw_services.QWAcceptor value)
    {
        // The cast requires value to be an ObjectImpl, such as a stub. Any other implementation of
        // the interface fails with ClassCastException.
        ostream.write_Object ((org.omg.CORBA.portable.ObjectImpl) value);
    }

    public static com.fendalia.quakewatch.common.qw_services.QWAcceptor narrow (org.omg.CORBA.Object obj)
    {
        // A null reference passes through and an existing QWAcceptor is returned as is. Otherwise
        // _is_a asks the target whether it supports this repository id, which may cost a remote
        // call.
        if (obj == null)
            return null;
        else if (obj instanceof com.fendalia.quakewatch.common.qw_services.QWAcceptor)
            return (com.fendalia.quakewatch.common.qw_services.QWAcceptor)obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
            // The new stub shares the delegate, so it and obj refer to the same remote target.
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            com.fendalia.quakewatch.common.qw_services._QWAcceptorStub stub = new com.fendalia.quakewatch.common.qw_services._QWAcceptorStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    public static com.fendalia.quakewatch.common.qw_services.QWAcceptor unchecked_narrow (org.omg.CORBA.Object obj)
    {
        // This works like narrow but skips the _is_a check, so a reference of the wrong type only
        // fails once an operation is invoked on it.
        if (obj == null)
            return null;
        else if (obj instanceof com.fendalia.quakewatch.common.qw_services.QWAcceptor)
            return (com.fendalia.quakewatch.common.qw_services.QWAcceptor)obj;
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            com.fendalia.quakewatch.common.qw_services._QWAcceptorStub stub = new com.fendalia.quakewatch.common.qw_services._QWAcceptorStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
