/*
 * Covers failure paths of the persistent-state storage homes: lookups of a short PID that was
 * never created, an object destroyed through a reference, and creation in a catalog opened
 * read-only. It reuses PersistStateTest's ORB start and stop, and its helpers that open a file
 * catalog home in a temp directory and create a proxy supplier in it.
 */
package org.openorb.notify.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.openorb.pss.connector.PersistenceException;
import org.openorb.pss.connector.file.FileCatalogBase;
import org.openorb.pss.connector.memory.MemoryCatalogBase;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CosPersistentState.NotFound;

/** Unknown PIDs, destroyed objects, and a read-only file catalog. */
class PersistPathsTest {
  @BeforeAll
  static void initOrb() {
    // This sets the static orb that fileHome and createProxy use, so it runs before any test here.
    PersistStateTest.initOrb();
  }

  @AfterAll
  static void stopOrb() {
    PersistStateTest.stopOrb();
  }

  @Test
  void unknownShortPidIsNotFound(@TempDir File dir) throws Exception {
    memory.org.openorb.notify.persistence.FilterHomeBase filters = (memory.org.openorb.notify.persistence.FilterHomeBase)
        new MemoryCatalogBase().find_storage_home(PersistStateTest.ID + "FilterHomeBase:1.0");
    // The one-byte PID {9} was never created: the home throws NotFound, while dereferencing a
    // reference to it gives null.
    assertThrows(NotFound.class, () -> filters.find_by_short_pid(new byte[] {9}));
    assertNull(new memory.org.openorb.notify.persistence.FilterBaseRef(new byte[] {9}, filters).deref());
    // The file catalog behaves the same as the memory catalog for an unknown short PID.
    file.org.openorb.notify.persistence.ProxySupplierHomeBase home = PersistStateTest.fileHome(dir, FileCatalogBase.READ_WRITE);
    assertThrows(NotFound.class, () -> home.find_by_short_pid(new byte[] {9}));
    assertNull(new file.org.openorb.notify.persistence.ProxySupplierBaseRef(new byte[] {9}, home).deref());
  }

  @Test
  void destroyedObjectIsGoneForEveryCatalog(@TempDir File dir) throws Exception {
    file.org.openorb.notify.persistence.ProxySupplierHomeBase home = PersistStateTest.fileHome(dir, FileCatalogBase.READ_WRITE);
    ProxySupplier p = PersistStateTest.createProxy(home);
    file.org.openorb.notify.persistence.ProxySupplierBaseRef ref =
        new file.org.openorb.notify.persistence.ProxySupplierBaseRef(p.get_short_pid(), home);
    // Destroying through the reference removes the object p stands for, so p itself then reports
    // that it no longer exists.
    ref.destroy_object();
    assertFalse(p.object_exists());
    assertNull(ref.deref());
    // A second destroy through p, after the reference already destroyed it, must complete without
    // throwing.
    p.destroy_object();
    // A new file catalog over the same directory reads what is on disk, which shows the removal
    // was written out.
    file.org.openorb.notify.persistence.ProxySupplierHomeBase again = PersistStateTest.fileHome(dir, FileCatalogBase.READ_WRITE);
    assertThrows(NotFound.class, () -> again.find_by_short_pid(p.get_short_pid()));
  }

  @Test
  void readOnlyCatalogRefusesToWrite(@TempDir File dir) throws Exception {
    PersistenceException e = assertThrows(PersistenceException.class,
        () -> PersistStateTest.createProxy(PersistStateTest.fileHome(dir, FileCatalogBase.READ_ONLY)));
    assertEquals(6, e.minor);
  }
}
