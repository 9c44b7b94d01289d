/*
 * Acts as the memory-connector storage home for proxy suppliers, creating them through the catalog
 * and keeping every live incarnation in a list. Each create method asks the catalog for a new
 * ProxySupplierBase, registers it, and then fills its fields; the YieldRef variants also wrap the
 * new object's full PID in a ProxySupplierBaseRef. Lookups by short PID scan that list, and
 * removal takes an object out of the list before deleting it from the catalog. setPersistentLinks
 * must run before any create, lookup or removal, because all of them use the catalog or this
 * home's PID.
 */
package memory.org.openorb.notify.persistence;

import java.util.ArrayList;
import java.util.Iterator;

import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.NotFound;
import org.omg.CosPersistentState.StorageObject;
import org.omg.CosPersistentState.StorageObjectRef;
import org.omg.CosPersistentState.YieldRef;
import org.openorb.notify.persistence.EventTypeInfo;
import org.openorb.notify.persistence.ProxySupplier;
import org.openorb.notify.persistence.ReferenceInfo;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.memory.MemoryCatalogBase;
import org.openorb.pss.connector.memory.NotFoundException;
import org.openorb.pss.connector.memory.PersistentObject;

public class ProxySupplierHomeBase extends
    org.omg.CORBA.LocalObject
    implements
    org.openorb.notify.persistence.ProxySupplierHome,
    org.openorb.pss.connector.memory.PersistentObjectHome
{
    /**
     * Each access to this list synchronizes on the list itself, so lookups, registrations and
     * removals from different threads never interleave.
     */
    private final ArrayList _incarnations = new ArrayList();
    private CatalogBase     _catalog;
    /**
     * This home's own PID; the catalog takes it together with the object's PID when storing,
     * checking or deleting.
     */
    private PID             _pid;
    
    /**
     * For connector usage only.
     */
    public Object find_by_short_pid(byte[] pid)
        throws NotFound
    {
        // Linear scan that returns the first incarnation whose PID has the same short form; with
        // no match it throws NotFound.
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
        throw new NotFound();
    }
    
    public CatalogBase get_catalog() { return _catalog; }
    
    public ProxySupplierBase _create(ReferenceInfo[] filters, ReferenceInfo[] mapping_filters, int next_filter_id, EventTypeInfo[] event_types, int id, int admin_id, org.omg.CosNotifyChannelAdmin.ProxyType type, org.omg.CORBA.Object connected_consumer, boolean is_connected, org.omg.CosNotification.Property[] qos_properties)
    {
        // The object is registered before its fields are set, so another thread scanning the list
        // may briefly see it with default field values.
        ProxySupplierBase o = (ProxySupplierBase)((MemoryCatalogBase)_catalog).create_object(this, "PSDL:openorb.org/notify/persistence/ProxySupplierBase:1.0");
        register_type_incarnation(o);
        o.filters(filters);
        o.mapping_filters(mapping_filters);
        o.next_filter_id(next_filter_id);
        o.event_types(event_types);
        o.id(id);
        o.admin_id(admin_id);
        o.type(type);
        o.connected_consumer(connected_consumer);
        o.is_connected(is_connected);
        o.qos_properties(qos_properties);
        return o;
    }
    public ProxySupplierBase _create()
    {
        ProxySupplierBase o = (ProxySupplierBase)((MemoryCatalogBase)_catalog).create_object(this, "PSDL:openorb.org/notify/persistence/ProxySupplierBase:1.0");
        register_type_incarnation(o);
        return o;
    }
    
    public ProxySupplierBaseRef _create(ReferenceInfo[] filters, ReferenceInfo[] mapping_filters, int next_filter_id, EventTypeInfo[] event_types, int id, int admin_id, org.omg.CosNotifyChannelAdmin.ProxyType type, org.omg.CORBA.Object connected_consumer, boolean is_connected, org.omg.CosNotification.Property[] qos_properties, YieldRef yr)
    {
        // Creates and fills the object through the overload above, then builds a reference from
        // its full PID via the catalog.
        ProxySupplierBase o = _create(filters, mapping_filters, next_filter_id, event_types, id, admin_id, type, connected_consumer, is_connected, qos_properties);
        return new ProxySupplierBaseRef(o.get_pid(), _catalog);
    }
    public ProxySupplierBaseRef _create(YieldRef yr)
    {
        ProxySupplierBase o = _create();
        return new ProxySupplierBaseRef(o.get_pid(), _catalog);
    }
    
    public ProxySupplier create(int id, int admin_id, org.omg.CosNotifyChannelAdmin.ProxyType type, org.omg.CORBA.Object connected_consumer, boolean is_connected, org.omg.CosNotification.Property[] qos_properties, ReferenceInfo[] filters, ReferenceInfo[] mapping_filters, int next_filter_id, EventTypeInfo[] event_types)
    {
        // Same result as the _create overload that takes every field, but the parameters arrive in
        // a different order, so callers must match this signature.
        ProxySupplierBase o = (ProxySupplierBase)((MemoryCatalogBase)_catalog).create_object(this, "PSDL:openorb.org/notify/persistence/ProxySupplierBase:1.0");
        register_type_incarnation(o);
        o.id(id);
        o.admin_id(admin_id);
        o.type(type);
        o.connected_consumer(connected_consumer);
        o.is_connected(is_connected);
        o.qos_properties(qos_properties);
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
            // Returns a copy of the list taken under the lock, so the caller can iterate it while
            // other threads register or remove objects.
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
        return new ProxySupplierBaseRef(pid, _catalog);
    }
    public PID getPID() { return _pid; }
    
    /**
     * For connector to later unload the instance.
     */
    public void remove_storage_type(PID pid)
    	throws NotFoundException
	{
        // The object leaves the list before the catalog delete; if the delete then throws
        // NotFoundException, the incarnation has already been dropped.
        unregister_type_incarnation(pid);
    	((MemoryCatalogBase)_catalog).delete(_pid, pid);
    }
    public boolean is_stored(PID pid)
    {
        return ((MemoryCatalogBase)_catalog).stored(_pid, pid);
    }
    
    public StorageObject deref(PID pid)
    {
        try {
            // A miss is reported as null rather than as an exception.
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
            // Every entry whose full PID matches is removed, not just the first, and the list is
            // then shrunk to its new size.
            for (Iterator i = _incarnations.iterator(); i.hasNext(); )
            {
                PersistentObject o = (PersistentObject)i.next();
                if (o.getPID().is_same(pid))
                    i.remove();
            }
            _incarnations.trimToSize();
        }
    }
}
