/*
 * Stand-in for the file connector's catalog (not served by any registry): keeps each storage
 * object as one file, <folder>/<home PID in hex>/<short PID in hex>, holding the object's state
 * as JacORB CDR bytes. An object made here counts as stored before its first write.
 */
package org.openorb.pss.connector.file;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.openorb.pss.connector.CatalogSupport;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.PersistenceException;
import org.jacorb.orb.CDRInputStream;
import org.jacorb.orb.CDROutputStream;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosPersistentState.StorageHomeBase;
import org.omg.CosPersistentState.StorageObject;

public class FileCatalogBase extends CatalogSupport implements FileCatalog {
  public static final short READ_ONLY = 0;
  public static final short READ_WRITE = 1;

  private final File folder;
  private final short accessMode;
  private final ORB orb;
  private final Set<String> unwritten = new HashSet<>();

  public FileCatalogBase(File folder, short access_mode, ORB orb) {
    super("file.");
    this.folder = folder;
    this.accessMode = access_mode;
    this.orb = orb;
  }

  public short access_mode() {
    return accessMode;
  }

  protected void link(StorageHomeBase home, PID pid) {
    ((PersistentObjectHome) home).setPersistentLinks(this, pid);
  }

  /** A new storage object of the given type with a new PID. */
  public synchronized Object create_object(PersistentObjectHome home, String type_id) {
    PersistentObject obj = (PersistentObject) create_empty_object(home, type_id);
    UUID u = UUID.randomUUID();
    PID pid = PIDFactory.short_pid_to_pid(ByteBuffer.allocate(16)
        .putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array(), home.getPID());
    obj.setPersistentLinks(pid, home);
    unwritten.add(file(home.getPID(), pid).getPath());
    return obj;
  }

  /** A storage object of the given type with no PID nor state. */
  public StorageObject create_empty_object(PersistentObjectHome home, String type_id) {
    return (StorageObject) instantiate(type_id);
  }

  /** The stored object with the given short PID, read from its file. */
  public Object incarnate(PersistentObjectHome home, byte[] short_pid, String type_id)
      throws NotFoundException {
    PID pid = PIDFactory.short_pid_to_pid(short_pid, home.getPID());
    InputStream in = entry(home.getPID(), pid);
    PersistentObject obj = (PersistentObject) create_empty_object(home, type_id);
    obj.setPersistentLinks(pid, home);
    obj.read(in);
    return obj;
  }

  public synchronized void delete(PID home, PID pid) throws NotFoundException {
    File f = file(home, pid);
    boolean had = unwritten.remove(f.getPath());
    if (!f.delete() && !had)
      throw new NotFoundException();
  }

  public synchronized boolean stored(PID home, PID pid) {
    File f = file(home, pid);
    return unwritten.contains(f.getPath()) || f.isFile();
  }

  public InputStream entry(PID home, PID pid) throws NotFoundException {
    File f = file(home, pid);
    if (!f.isFile())
      throw new NotFoundException();
    try {
      return new CDRInputStream(orb, Files.readAllBytes(f.toPath()));
    } catch (IOException e) {
      throw new PersistenceException(e.toString(), 3, CompletionStatus.COMPLETED_NO);
    }
  }

  public OutputStream create_new_entry(PID home, PID pid) {
    return new CDROutputStream(orb);
  }

  /** Stores what was written to the stream as the object's entry. */
  public synchronized void entry(PID home, PID pid, OutputStream output) {
    File f = file(home, pid);
    try {
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), ((CDROutputStream) output).getBufferCopy());
      unwritten.remove(f.getPath());
    } catch (IOException e) {
      throw new PersistenceException(e.toString(), 4, CompletionStatus.COMPLETED_MAYBE);
    }
  }

  private File file(PID home, PID pid) {
    return new File(new File(folder, key(home.value())), key(pid.short_value()));
  }
}
