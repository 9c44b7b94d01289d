package com.fendalia.quakewatch.corbaclient.qw_client_rec;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * QWSubscription extends QWSubscriptionOperations interface as
 * a remote object.
 */
public final class QWSubscriptionHolder
	implements Streamable
{
	/**
	 * Carries the reference for out and inout parameters. It stays null until it is set or read.
	 */
	public QWSubscription value;

  // Constructors

  /**
   * class QWSubscriptionHolder constructor
   */
	public QWSubscriptionHolder() {
	}

  /**
   * class QWSubscriptionHolder constructor
   */
	public QWSubscriptionHolder(QWSubscription initial) {
		value = initial;
	}

  // Methods

	public void _read(InputStream istream) {
		// Overwrites any earlier value with the reference read from the stream.
		value = QWSubscriptionHelper.read(istream);
	}

	public void _write(OutputStream ostream) {
		QWSubscriptionHelper.write(ostream, value);
	}

	public TypeCode _type() {
		return QWSubscriptionHelper.type();
	}

} // End class QWSubscriptionHolder
