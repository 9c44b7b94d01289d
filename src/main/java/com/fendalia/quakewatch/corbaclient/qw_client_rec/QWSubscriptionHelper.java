/*
 * Converts QWSubscription object references between CORBA Any values, portable streams and typed
 * Java references. The type code is built on first use from the repository id and cached in a
 * static field. Extract and read both yield a QWSubscription that forwards calls through the
 * original reference's delegate, either by narrowing or by the stream creating a stub.
 */
package com.fendalia.quakewatch.corbaclient.qw_client_rec;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

/**
 * QWSubscription extends QWSubscriptionOperations interface as
 * a remote object.
 */
public class QWSubscriptionHelper
{
  // Methods

	public static void insert(Any any, QWSubscription that) {
		any.insert_Object(that, type());
	}

	public static QWSubscription extract(Any any) {
		// A type code that does not match, or a narrow that fails with BAD_PARAM, is reported to
		// the caller as MARSHAL.
		if (!any.type().equivalent(type())) {
			throw new MARSHAL();
		}
		try {
			return narrow(any.extract_Object());
		} catch(BAD_PARAM e) {
			throw new MARSHAL(e.getMessage());
		}
	}

	private static TypeCode _tc = null;

	public static TypeCode type() {
		if (_tc == null) {
			// ORB.init() with no arguments returns the singleton ORB, which is enough to create
			// type codes.
			ORB orb = ORB.init();
			_tc = orb.create_interface_tc(id(), "QWSubscription");
		}
		return _tc;
	}

  private static final String _id = "IDL:com/fendalia/quakewatch/corbaclient/qw_client_rec/QWSubscription:1.0";

	public static String id() {
		return _id;
	}

	public static QWSubscription read(InputStream istream) {
	  return(QWSubscription)istream.read_Object(_QWSubscriptionStub.class);
	}

	public static void write(OutputStream ostream, QWSubscription value) {
	  ostream.write_Object((ObjectImpl)value);
	}

	/**
	 * Returns null for null and the same object if it is already a QWSubscription. Otherwise it
	 * asks the referenced object whether it supports this id, throws BAD_PARAM if not, and then
	 * wraps the reference's delegate in a new stub.
	 */
	public static QWSubscription narrow(org.omg.CORBA.Object obj) {
	  if (obj == null)
	    return null;
	  else if (obj instanceof QWSubscription)
	    return(QWSubscription)obj;
	  else if (!obj._is_a(id()))
	    throw new BAD_PARAM();

	  _QWSubscriptionStub stub = new _QWSubscriptionStub();
	  stub._set_delegate(((ObjectImpl)obj)._get_delegate());
	  return stub;
	}

	/**
	 * Like narrow, but without the _is_a check, so a reference of any other type is wrapped in a
	 * stub without complaint.
	 */
	public static QWSubscription unchecked_narrow(org.omg.CORBA.Object obj) {
	  if (obj == null)
	    return null;
	  else if (obj instanceof QWSubscription)
	    return(QWSubscription)obj;

	  _QWSubscriptionStub stub = new _QWSubscriptionStub();
	  stub._set_delegate(((ObjectImpl)obj)._get_delegate());
	  return stub;
	}

} // End class QWSubscriptionHelper
