/*
 * Part of the stand-in for the persistence service connector (not served by any registry): what the
 * memory and file catalogs share. A catalog keeps one storage home per PSDL id, gives each home the
 * PID made of that id, and builds storage objects and homes from their PSDL ids: the id
 * "PSDL:openorb.org/notify/persistence/EventQueueBase:1.0" names the class
 * "<prefix>org.openorb.notify.persistence.EventQueueBase".
 */
package org.openorb.pss.connector;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.omg.CORBA.CompletionStatus;
import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.NotFound;
import org.omg.CosPersistentState.StorageHomeBase;

public abstract class CatalogSupport implements CatalogBase {
  private final String prefix;
  private final Map<String, StorageHomeBase> homes = new HashMap<>();

  protected CatalogSupport(String prefix) {
    this.prefix = prefix;
  }

  /** Gives a new home its catalog and PID. */
  protected abstract void link(StorageHomeBase home, PID pid);

  /** The storage home of the given PSDL id, made on first use. */
  public synchronized StorageHomeBase find_storage_home(String storage_home_id) throws NotFound {
    PID pid = new PID(new byte[0], storage_home_id.getBytes(StandardCharsets.UTF_8));
    StorageHomeBase home = homes.get(key(pid.value()));
    if (home == null) {
      try {
        home = (StorageHomeBase) instantiate(storage_home_id);
      } catch (PersistenceException e) {
        throw new NotFound();
      }
      link(home, pid);
      homes.put(key(pid.value()), home);
    }
    return home;
  }

  /** The home a full PID belongs to, or null. */
  public synchronized StorageHomeBase find_home_base(PID pid) {
    return homes.get(key(pid.home_value()));
  }

  protected Object instantiate(String typeId) {
    String name = typeId.substring(typeId.indexOf(':') + 1, typeId.lastIndexOf(':'));
    String[] parts = name.split("/");
    StringBuilder cls = new StringBuilder(prefix);
    String[] domain = parts[0].split("\\.");
    for (int i = domain.length - 1; i >= 0; i--)
      cls.append(domain[i]).append('.');
    for (int i = 1; i < parts.length; i++)
      cls.append(parts[i]).append(i < parts.length - 1 ? "." : "");
    try {
      return Class.forName(cls.toString()).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new PersistenceException("No class for " + typeId, 2, CompletionStatus.COMPLETED_NO);
    }
  }

  protected static String key(byte[] b) {
    return HexFormat.of().formatHex(b);
  }
}
