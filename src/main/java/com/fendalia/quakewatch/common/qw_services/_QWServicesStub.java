/*
 * Client stub for the QWServices remote object; _ids gives the ORB the one repository ID it checks
 * the object's type against.
 */
package com.fendalia.quakewatch.common.qw_services;

public class _QWServicesStub extends org.omg.CORBA.portable.ObjectImpl implements com.fendalia.quakewatch.common.qw_services.QWServices
{


    public String[] _ids ()
    {
        return __ids;
    }

    static final String[] __ids = {
        "IDL:com/fendalia/quakewatch/common/qw_services/QWServices:1.0"};

} // class _QWServicesStub
