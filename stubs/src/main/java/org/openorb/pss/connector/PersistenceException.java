/*
 * Stand-in for the persistence service connector's PersistenceException (not served by any
 * registry): a CORBA system exception with a minor code, thrown when the store cannot do a call.
 */
package org.openorb.pss.connector;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;

public class PersistenceException extends SystemException {
  public PersistenceException(String reason, int minor, CompletionStatus completed) {
    super(reason, minor, completed);
  }

  public PersistenceException(int minor, CompletionStatus completed) {
    this("", minor, completed);
  }
}
