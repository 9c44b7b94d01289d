/*
 * Stand-in for the ORB core's Any of the outside CORBA runtime that the
 * generated IDL classes were built against (not served by any registry):
 * the standard CORBA Any with the streamable accessor the generated helpers call.
 */
package org.openorb.orb.core;

import org.omg.CORBA.portable.Streamable;

public abstract class Any extends org.omg.CORBA.Any {
  public abstract Streamable extract_Streamable();
}
