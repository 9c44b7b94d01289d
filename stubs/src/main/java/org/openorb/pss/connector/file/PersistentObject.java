/*
 * Stand-in for the file connector's PersistentObject (not served by any registry): a storage
 * object that knows its PID and home and writes/reads its state to/from a CDR stream.
 */
package org.openorb.pss.connector.file;

import org.openorb.pss.connector.PID;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosPersistentState.StorageHomeBase;
import org.omg.CosPersistentState.StorageObject;

public interface PersistentObject extends StorageObject {
  PID getPID();

  void setPersistentLinks(PID pid, StorageHomeBase home_base);

  void write(OutputStream output);

  void read(InputStream input);

  void refreshIncarnation();

  void flushIncarnation();
}
