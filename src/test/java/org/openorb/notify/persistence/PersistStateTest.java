/*
 * Exercises storage homes of the persistent-state service in two catalogs. In a memory catalog,
 * objects are found by short PID and by reference until destroyed; in the file catalog, a proxy
 * supplier written by one catalog is read back by a new one over the same directory. A static ORB,
 * created before all tests and shut down after them, is shared with PersistPathsTest, which calls
 * initOrb, stopOrb, fileHome and createProxy directly. createProxy gives each field of the new
 * proxy supplier a distinct value, so the read-back test can check each one.
 */
package org.openorb.notify.persistence;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Properties;

import org.openorb.pss.connector.file.FileCatalogBase;
import org.openorb.pss.connector.memory.MemoryCatalogBase;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CosNotification.EventType;
import org.omg.CosNotification.Property;
import org.omg.CosNotifyChannelAdmin.ProxyType;
import org.omg.CosPersistentState.NotFound;

/** Persistent state in the memory catalog and in the file catalog. */
class PersistStateTest {
  /**
   * Prefix of the storage homes' repository IDs; the home name and the :1.0 suffix are appended to
   * it.
   */
  static final String ID = "PSDL:openorb.org/notify/persistence/";
  /**
   * Static and package-visible, so PersistPathsTest's static hooks share the same ORB.
   */
  static ORB orb;

  @BeforeAll
  static void initOrb() {
    Properties p = new Properties();
    // The standard CORBA properties select the JacORB ORB and singleton classes.
    p.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
    p.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
    orb = ORB.init(new String[0], p);
  }

  @AfterAll
  static void stopOrb() {
    // false means shutdown does not wait for requests in progress to complete.
    orb.shutdown(false);
  }

  static file.org.openorb.notify.persistence.ProxySupplierHomeBase fileHome(File dir, short mode) throws NotFound {
    return (file.org.openorb.notify.persistence.ProxySupplierHomeBase)
        new FileCatalogBase(dir, mode, orb).find_storage_home(ID + "ProxySupplierHomeBase:1.0");
  }

  static ProxySupplier createProxy(file.org.openorb.notify.persistence.ProxySupplierHomeBase home) {
    // A QoS property value needs an Any from the ORB; the 42 is read back with extract_long.
    Any a = orb.create_any();
    a.insert_long(42);
    EventTypeInfo et = new EventTypeInfo();
    et.event_type = new EventType("quakewatch", "event");
    et.nb = 2;
    ReferenceInfo f = new ReferenceInfo();
    f.id = 4;
    // The arguments are id 7, admin id 3, push-structured type, a null consumer, connected true,
    // one Priority QoS property, one filter with id 4, no mapping filters, next filter id 5 and
    // one event type with count 2, matching the read-back asserts.
    return home.create(7, 3, ProxyType.PUSH_STRUCTURED, null, true, new Property[] {new Property("Priority", a)},
        new ReferenceInfo[] {f}, new ReferenceInfo[0], 5, new EventTypeInfo[] {et});
  }

  @Test
  void memoryObjectsFoundByShortPidAndReferenceUntilDestroyed() throws Exception {
    MemoryCatalogBase cat = new MemoryCatalogBase();
    memory.org.openorb.notify.persistence.EventQueueHomeBase home =
        (memory.org.openorb.notify.persistence.EventQueueHomeBase) cat.find_storage_home(ID + "EventQueueHomeBase:1.0");
    // Two queues, so the test can show that destroying q1 leaves q2 findable.
    EventQueue q1 = home.create(new byte[][] {{1}});
    EventQueue q2 = home.create(new byte[][] {{2}, {3}});
    assertSame(q2, home.find_by_short_pid(q2.get_short_pid()));
    // The reference is built from the full PID and the catalog rather than from the home, yet
    // get_storage_home must return that same home.
    memory.org.openorb.notify.persistence.EventQueueBaseRef ref =
        new memory.org.openorb.notify.persistence.EventQueueBaseRef(q1.get_pid(), cat);
    assertSame(q1, ref.deref());
    assertSame(home, ref.get_storage_home());
    assertTrue(ref.object_exists());
    // After destroy, the reference reports absence and deref gives null, while find_by_short_pid
    // throws NotFound.
    q1.destroy_object();
    assertFalse(ref.object_exists());
    assertNull(ref.deref());
    assertThrows(NotFound.class, () -> home.find_by_short_pid(q1.get_short_pid()));
    assertSame(q2, home.find_by_short_pid(q2.get_short_pid()));
  }

  @Test
  void fileProxySupplierReadBackByNewCatalog(@TempDir File dir) throws Exception {
    // The second fileHome call opens a new catalog over dir, so the values read from it come from
    // the files written by the first.
    byte[] spid = createProxy(fileHome(dir, FileCatalogBase.READ_WRITE)).get_short_pid();
    file.org.openorb.notify.persistence.ProxySupplierBase p =
        (file.org.openorb.notify.persistence.ProxySupplierBase) fileHome(dir, FileCatalogBase.READ_WRITE).find_by_short_pid(spid);
    assertArrayEquals(spid, p.get_short_pid());
    assertEquals(7, p.id());
    assertEquals(3, p.admin_id());
    assertEquals(ProxyType.PUSH_STRUCTURED, p.type());
    assertTrue(p.is_connected());
    // The null consumer passed to create reads back as null.
    assertNull(p.connected_consumer());
    assertEquals(4, p.filters()[0].id);
    assertEquals(0, p.mapping_filters().length);
    assertEquals(5, p.next_filter_id());
    assertEquals("quakewatch", p.event_types()[0].event_type.domain_name);
    assertEquals(2, p.event_types()[0].nb);
    assertEquals("Priority", p.qos_properties()[0].name);
    assertEquals(42, p.qos_properties()[0].value.extract_long());
  }
}
