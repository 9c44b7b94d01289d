package com.fendalia.quakewatch.corbaclient.qw_client_rec;

/**
 * This interface provides an external user with a means to subscribe with
 * <code>QWManager</code> to receive XML messages sent by publishers.
 *
 * @see QWPushSubServicesOperations
 * @see QWRecMsgCallBack
 */
public interface QWPushSubServices
        extends QWPushSubServicesOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
