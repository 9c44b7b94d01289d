package com.fendalia.quakewatch.server.qw_feeder;

/**
 * QWFeeder is the remote object that accepts messages for the
 * QuakeWatch server (see QWFeederOperations).
 */
public interface QWFeeder extends QWFeederOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface QWFeeder
