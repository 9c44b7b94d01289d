package com.fendalia.quakewatch.corbaclient.qw_client_rec;

/**
 * Receive-message callback proxy for pushing received messages from
 * <code>QWManager</code> to the external subscriber.
 *
 * @see QWRecMsgCallBackOperations
 */
public interface QWRecMsgCallBack
        extends QWRecMsgCallBackOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
