package com.fendalia.quakewatch.common.qw_services;

/**
 * QWAcceptor is the remote object that accepts client connections
 * (see QWAcceptorOperations).
 */
public interface QWAcceptor extends QWAcceptorOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface QWAcceptor
