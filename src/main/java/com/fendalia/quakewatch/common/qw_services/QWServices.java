package com.fendalia.quakewatch.common.qw_services;

/**
 * QWServices is the remote object for the server's client services
 * (see QWServicesOperations).
 */
public interface QWServices extends QWServicesOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface QWServices
