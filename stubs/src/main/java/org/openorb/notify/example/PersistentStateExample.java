/*
 * Example host for the notification service's persistent state, standing in for the
 * notification service that would use it (none is in the project). Memory catalog: makes storage
 * objects, finds them by short PID and through references, destroys one. File catalog on a folder
 * (first argument, else a new temporary folder): makes a proxy supplier, then a second catalog on
 * the same folder reads it back.
 */
package org.openorb.notify.example;

import java.io.File;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.Properties;

import org.openorb.notify.persistence.EventQueue;
import org.openorb.notify.persistence.EventTypeInfo;
import org.openorb.notify.persistence.ReferenceInfo;
import org.openorb.pss.connector.file.FileCatalogBase;
import org.openorb.pss.connector.memory.MemoryCatalogBase;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CosNotification.EventType;
import org.omg.CosNotification.Property;
import org.omg.CosNotifyChannelAdmin.ProxyType;
import org.omg.CosNotifyFilter.ConstraintInfo;
import org.omg.CosPersistentState.NotFound;
import org.omg.CosPersistentState.YieldRef;

public class PersistentStateExample {
  static final String ID = "PSDL:openorb.org/notify/persistence/";

  public static void main(String[] args) throws Exception {
    // memory catalog: an event queue, a filter, a supplier admin and a proxy supplier
    MemoryCatalogBase cat = new MemoryCatalogBase();
    memory.org.openorb.notify.persistence.EventQueueHomeBase queues =
        (memory.org.openorb.notify.persistence.EventQueueHomeBase) cat.find_storage_home(ID + "EventQueueHomeBase:1.0");
    EventQueue q = queues.create(new byte[][] {{1, 2}, {3}});
    memory.org.openorb.notify.persistence.EventQueueBaseRef qRef =
        new memory.org.openorb.notify.persistence.EventQueueBaseRef(q.get_pid(), cat);
    System.out.println("memory: event queue " + hex(q.get_short_pid()) + " found by short PID: "
        + (queues.find_by_short_pid(q.get_short_pid()) == q) + ", through its reference: " + (qRef.deref() == q)
        + ", events: " + ((memory.org.openorb.notify.persistence.EventQueueBase) qRef.deref()).event_pids().length);
    memory.org.openorb.notify.persistence.FilterBaseRef fRef =
        ((memory.org.openorb.notify.persistence.FilterHomeBase) cat.find_storage_home(ID + "FilterHomeBase:1.0"))
            ._create("EXTENDED_TCL", new ConstraintInfo[0], 1, new ReferenceInfo[0], 1, new EventTypeInfo[0], YieldRef.YIELD_REF);
    System.out.println("memory: filter " + hex(fRef.get_short_pid()) + " grammar "
        + ((memory.org.openorb.notify.persistence.FilterBase) fRef.deref()).constraint_grammar());
    memory.org.openorb.notify.persistence.SupplierAdminHomeBase admins =
        (memory.org.openorb.notify.persistence.SupplierAdminHomeBase) cat.find_storage_home(ID + "SupplierAdminHomeBase:1.0");
    memory.org.openorb.notify.persistence.SupplierAdminBase admin = admins._create(new ReferenceInfo[0],
        new ReferenceInfo[0], 0, new EventTypeInfo[0], 3, 1, org.omg.CosNotifyChannelAdmin.InterFilterGroupOperator.AND_OP,
        new Property[0], new org.openorb.notify.persistence.ConnectionInfo[0], new org.openorb.notify.persistence.ConnectionInfo[0], 0, 0);
    memory.org.openorb.notify.persistence.ProxySupplierHomeBase proxies =
        (memory.org.openorb.notify.persistence.ProxySupplierHomeBase) cat.find_storage_home(ID + "ProxySupplierHomeBase:1.0");
    memory.org.openorb.notify.persistence.ProxySupplierBaseRef pRef = proxies._create(new ReferenceInfo[0],
        new ReferenceInfo[0], 0, new EventTypeInfo[0], 5, admin.id(), ProxyType.PUSH_ANY, null, false, new Property[0], YieldRef.YIELD_REF);
    System.out.println("memory: supplier admin " + admin.id() + " has proxy supplier "
        + ((memory.org.openorb.notify.persistence.ProxySupplierBase) pRef.deref()).id());
    q.destroy_object();
    boolean gone;
    try {
      queues.find_by_short_pid(q.get_short_pid());
      gone = false;
    } catch (NotFound e) {
      gone = true;
    }
    System.out.println("memory: event queue destroyed: exists " + qRef.object_exists() + ", reference gives "
        + qRef.deref() + ", not found by short PID: " + gone);

    // file catalog: a proxy supplier written to the folder and read back by a new catalog
    File dir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("pss").toFile();
    ORB orb = initOrb();
    FileCatalogBase fcat = new FileCatalogBase(dir, FileCatalogBase.READ_WRITE, orb);
    file.org.openorb.notify.persistence.ProxySupplierHomeBase fhome =
        (file.org.openorb.notify.persistence.ProxySupplierHomeBase) fcat.find_storage_home(ID + "ProxySupplierHomeBase:1.0");
    Any any = orb.create_any();
    any.insert_short((short) 1);
    Property[] qos = {new Property("EventReliability", any)};
    ReferenceInfo filter = new ReferenceInfo();
    filter.id = 4;
    EventTypeInfo type = new EventTypeInfo();
    type.event_type = new EventType("quakewatch", "event");
    type.nb = 2;
    byte[] spid = fhome.create(7, 3, ProxyType.PUSH_STRUCTURED, null, true, qos, new ReferenceInfo[] {filter},
        new ReferenceInfo[0], 5, new EventTypeInfo[] {type}).get_short_pid();
    System.out.println("file: proxy supplier " + hex(spid) + " written to " + dir);
    FileCatalogBase fcat2 = new FileCatalogBase(dir, FileCatalogBase.READ_WRITE, orb);
    file.org.openorb.notify.persistence.ProxySupplierBase p =
        (file.org.openorb.notify.persistence.ProxySupplierBase)
            ((file.org.openorb.notify.persistence.ProxySupplierHomeBase) fcat2.find_storage_home(ID + "ProxySupplierHomeBase:1.0"))
                .find_by_short_pid(spid);
    System.out.println("file: new catalog reads id " + p.id() + ", admin " + p.admin_id() + ", type " + p.type().value()
        + ", connected " + p.is_connected() + ", filter " + p.filters()[0].id + ", next filter " + p.next_filter_id()
        + ", event " + p.event_types()[0].event_type.domain_name + "/" + p.event_types()[0].event_type.type_name
        + " x" + p.event_types()[0].nb + ", qos " + p.qos_properties()[0].name + "=" + p.qos_properties()[0].value.extract_short()
        + ", same fields: " + (p.id() == 7 && p.admin_id() == 3 && p.type() == ProxyType.PUSH_STRUCTURED && p.is_connected()
            && p.filters()[0].id == 4 && p.next_filter_id() == 5 && p.event_types()[0].nb == 2
            && p.qos_properties()[0].value.extract_short() == 1));
    orb.shutdown(false);
  }

  static ORB initOrb() {
    Properties props = new Properties();
    props.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
    props.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
    return ORB.init(new String[0], props);
  }

  static String hex(byte[] b) {
    return HexFormat.of().formatHex(b);
  }
}
