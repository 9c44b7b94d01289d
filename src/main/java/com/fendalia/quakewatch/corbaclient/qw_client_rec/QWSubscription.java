package com.fendalia.quakewatch.corbaclient.qw_client_rec;

import org.omg.CORBA.portable.IDLEntity;

/**
 * QWSubscription extends QWSubscriptionOperations interface as
 * a remote object.
 */
public interface QWSubscription
	extends QWSubscriptionOperations, org.omg.CORBA.Object, IDLEntity
{
} // End interface QWSubscription
