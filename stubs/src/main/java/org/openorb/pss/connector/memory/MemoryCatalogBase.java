/*
 * Stand-in for the memory connector's catalog (not served by any registry): keeps, per storage
 * home, the set of PIDs of the objects stored in memory, and hands out new objects with new PIDs.
 */
package org.openorb.pss.connector.memory;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openorb.pss.connector.CatalogSupport;
import org.openorb.pss.connector.PID;
import org.omg.CosPersistentState.StorageHomeBase;

public class MemoryCatalogBase extends CatalogSupport implements MemoryCatalog {
  private final Map<String, Set<String>> stored = new HashMap<>();
  private long lastPid;

  public MemoryCatalogBase() {
    super("memory.");
  }

  public short access_mode() {
    return 1;
  }

  protected void link(StorageHomeBase home, PID pid) {
    ((PersistentObjectHome) home).setPersistentLinks(this, pid);
  }

  /** A new storage object of the given type, with a new PID, counted as stored. */
  public synchronized Object create_object(PersistentObjectHome home, String type_id) {
    PersistentObject obj = (PersistentObject) instantiate(type_id);
    PID pid = PIDFactory.short_pid_to_pid(ByteBuffer.allocate(8).putLong(++lastPid).array(),
        home.getPID());
    obj.setPersistentLinks(pid, home);
    objects(home.getPID()).add(key(pid.value()));
    return obj;
  }

  public synchronized void delete(PID home, PID pid) throws NotFoundException {
    if (!objects(home).remove(key(pid.value())))
      throw new NotFoundException();
  }

  public synchronized boolean stored(PID home, PID pid) {
    return objects(home).contains(key(pid.value()));
  }

  private Set<String> objects(PID home) {
    return stored.computeIfAbsent(key(home.value()), k -> new HashSet<>());
  }
}
