/*
 * Keeps supplier admin storage objects in memory. Each creation method asks the memory catalog for
 * a new object, records it in a shared incarnation list and then fills in its state. Lookups by
 * PID scan that list, while storage checks and deletion go through the catalog using this home's
 * own PID. setPersistentLinks must be called before any creation, storage check or deletion, since
 * those calls use the catalog it sets. All reads and writes of the incarnation list lock on the
 * list itself.
 */
package memory.org.openorb.notify.persistence;

import java.util.ArrayList;
import java.util.Iterator;

import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.NotFound;
import org.omg.CosPersistentState.StorageObject;
import org.omg.CosPersistentState.StorageObjectRef;
import org.omg.CosPersistentState.YieldRef;
import org.openorb.notify.persistence.ConnectionInfo;
import org.openorb.notify.persistence.EventTypeInfo;
import org.openorb.notify.persistence.ReferenceInfo;
import org.openorb.notify.persistence.SupplierAdmin;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.memory.MemoryCatalogBase;
import org.openorb.pss.connector.memory.NotFoundException;
import org.openorb.pss.connector.memory.PersistentObject;

public class SupplierAdminHomeBase extends
    org.omg.CORBA.LocalObject
    implements
    org.openorb.notify.persistence.SupplierAdminHome,
    org.openorb.pss.connector.memory.PersistentObjectHome
{
    /**
     * All access is synchronized on this list.
     */
    private final ArrayList _incarnations = new ArrayList();
    /**
     * Catalog and home PID are set only by setPersistentLinks and stay null until then.
     */
    private CatalogBase     _catalog;
    private PID             _pid;
    
    /**
     * For connector usage only.
     */
    public Object find_by_short_pid(byte[] pid)
        throws NotFound
    {
        // Linear scan comparing short PIDs; the first match is returned, so a later duplicate is
        // never reached.
        synchronized(_incarnations)
        {
            Iterator i = _incarnations.iterator();
            while (i.hasNext())
            {
                org.openorb.pss.connector.memory.PersistentObject m =
                 (org.openorb.pss.connector.memory.PersistentObject)i.next();
                if (m.getPID().is_same_short(pid))
                    return m;
            }
        }
        // Reached on an empty list or when no incarnation has a matching short PID.
        throw new NotFound();
    }
    
    public CatalogBase get_catalog() { return _catalog; }
    
    /**
     * Creates, registers and fills every field of a new object, returning the object itself rather
     * than a reference.
     */
    public SupplierAdminBase _create(ReferenceInfo[] filters, ReferenceInfo[] mapping_filters, int next_filter_id, EventTypeInfo[] event_types, int id, int channel_id, org.omg.CosNotifyChannelAdmin.InterFilterGroupOperator filter_operator, org.omg.CosNotification.Property[] qos_properties, ConnectionInfo[] pull_consumers, ConnectionInfo[] push_consumers, int next_pull_consumer_id, int next_push_consumer_id)
    {
        SupplierAdminBase o = (SupplierAdminBase)((MemoryCatalogBase)_catalog).create_object(this, "PSDL:openorb.org/notify/persistence/SupplierAdminBase:1.0");
        // Registration comes before the setters, so the object can already be found by PID while
        // its fields are still unset.
        register_type_incarnation(o);
        o.filters(filters);
        o.mapping_filters(mapping_filters);
        o.next_filter_id(next_filter_id);
        o.event_types(event_types);
        o.id(id);
        o.channel_id(channel_id);
        o.filter_operator(filter_operator);
        o.qos_properties(qos_properties);
        o.pull_consumers(pull_consumers);
        o.push_consumers(push_consumers);
        o.next_pull_consumer_id(next_pull_consumer_id);
        o.next_push_consumer_id(next_push_consumer_id);
        return o;
    }
    public SupplierAdminBase _create()
    {
        // Creates and registers an object but leaves every field at whatever the catalog gave it.
        SupplierAdminBase o = (SupplierAdminBase)((MemoryCatalogBase)_catalog).create_object(this, "PSDL:openorb.org/notify/persistence/SupplierAdminBase:1.0");
        register_type_incarnation(o);
        return o;
    }
    
    public SupplierAdminBaseRef _create(ReferenceInfo[] filters, ReferenceInfo[] mapping_filters, int next_filter_id, EventTypeInfo[] event_types, int id, int channel_id, org.omg.CosNotifyChannelAdmin.InterFilterGroupOperator filter_operator, org.omg.CosNotification.Property[] qos_properties, ConnectionInfo[] pull_consumers, ConnectionInfo[] push_consumers, int next_pull_consumer_id, int next_push_consumer_id, YieldRef yr)
    {
        SupplierAdminBase o = _create(filters, mapping_filters, next_filter_id, event_types, id, channel_id, filter_operator, qos_properties, pull_consumers, push_consumers, next_pull_consumer_id, next_push_consumer_id);
        // The reference is built from the new object's PID and the shared catalog.
        return new SupplierAdminBaseRef(o.get_pid(), _catalog);
    }
    public SupplierAdminBaseRef _create(YieldRef yr)
    {
        SupplierAdminBase o = _create();
        return new SupplierAdminBaseRef(o.get_pid(), _catalog);
    }
    
    /**
     * Same steps as the first _create but with the arguments in another order, id and channel
     * first and filter data last. Callers must follow this order, since neighbouring parameters
     * share types, e.g. next_pull_consumer_id and next_push_consumer_id are both int.
     */
    public SupplierAdmin create(int id, int channel_id, org.omg.CosNotifyChannelAdmin.InterFilterGroupOperator filter_operator, org.omg.CosNotification.Property[] qos_properties, ConnectionInfo[] pull_consumers, ConnectionInfo[] push_consumers, int next_pull_consumer_id, int next_push_consumer_id, ReferenceInfo[] filters, ReferenceInfo[] mapping_filters, int next_filter_id, EventTypeInfo[] event_types)
    {
        SupplierAdminBase o = (SupplierAdminBase)((MemoryCatalogBase)_catalog).create_object(this, "PSDL:openorb.org/notify/persistence/SupplierAdminBase:1.0");
        register_type_incarnation(o);
        o.id(id);
        o.channel_id(channel_id);
        o.filter_operator(filter_operator);
        o.qos_properties(qos_properties);
        o.pull_consumers(pull_consumers);
        o.push_consumers(push_consumers);
        o.next_pull_consumer_id(next_pull_consumer_id);
        o.next_push_consumer_id(next_push_consumer_id);
        o.filters(filters);
        o.mapping_filters(mapping_filters);
        o.next_filter_id(next_filter_id);
        o.event_types(event_types);
        return o;
    }
    
    /**
     * For connectors only.
     */
    public Object[] get_incarnations()
    {
        synchronized(_incarnations)
        {
            // Copies the list while the lock is held, so callers can iterate the array without
            // locking and without seeing later additions or removals.
            return _incarnations.toArray();
        }
    }
    public void setPersistentLinks(CatalogBase catalog, PID pid)
    {
        _catalog = catalog;
        _pid = pid;
    }
    public StorageObjectRef create_reference(byte[] pid)
    {
        // Wraps the raw PID together with the catalog into a reference.
        return new SupplierAdminBaseRef(pid, _catalog);
    }
    public PID getPID() { return _pid; }
    
    /**
     * For connector to later unload the instance.
     */
    public void remove_storage_type(PID pid)
    	throws NotFoundException
	{
        // The incarnation is dropped before the catalog delete, so if delete throws
        // NotFoundException the object is already gone from the list.
        unregister_type_incarnation(pid);
    	((MemoryCatalogBase)_catalog).delete(_pid, pid);
    }
    public boolean is_stored(PID pid)
    {
        // Storage is keyed by this home's PID together with the object's PID.
        return ((MemoryCatalogBase)_catalog).stored(_pid, pid);
    }
    
    public StorageObject deref(PID pid)
    {
        try {
            // Turns a NotFound from the list scan into null, so callers must check the result.
            return (StorageObject)find_by_short_pid(pid.short_value());
        } catch (NotFound nf) {
            return null;
        }
    }
    
    private void register_type_incarnation(Object o)
    {
        synchronized(_incarnations)
        {
            _incarnations.add(o);
        }
    }
    private void unregister_type_incarnation(PID pid)
    {
        synchronized(_incarnations)
        {
            for (Iterator i = _incarnations.iterator(); i.hasNext(); )
            {
                PersistentObject o = (PersistentObject)i.next();
                // Uses full PID comparison, unlike the short comparison in find_by_short_pid;
                // every matching entry is removed, not just the first.
                if (o.getPID().is_same(pid))
                    i.remove();
            }
            // Shrinks the backing array to the remaining size after removals.
            _incarnations.trimToSize();
        }
    }
}
