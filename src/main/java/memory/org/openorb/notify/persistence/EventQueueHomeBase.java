/*
 * Creates and tracks in-memory event queue storage objects for one catalog. Each creation asks the
 * catalog to build an object for the queue's PSDL type id, records it in a synchronized
 * incarnation list and then sets its event PIDs. The variants that return a reference wrap the new
 * object's PID in an EventQueueBaseRef. Lookups by short PID, deref and removal walk that list,
 * while existence and deletion in the store go through the catalog using this home's PID, which
 * setPersistentLinks supplies.
 */
package memory.org.openorb.notify.persistence;

import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.NotFound;
import org.omg.CosPersistentState.StorageObject;
import org.omg.CosPersistentState.StorageObjectRef;
import org.omg.CosPersistentState.YieldRef;
import org.openorb.notify.persistence.EventQueue;
import org.openorb.notify.persistence.EventQueueHome;

public class EventQueueHomeBase
    extends org.omg.CORBA.LocalObject
    implements EventQueueHome,
               org.openorb.pss.connector.memory.PersistentObjectHome
{
    // Home management
    private final java.util.ArrayList _incarnations = new java.util.ArrayList();
    /**
     * Cast to MemoryCatalogBase for creation and store access, so only that kind of catalog works
     * here.
     */
    private CatalogBase _catalog;
    private org.openorb.pss.connector.PID _pid;

    public EventQueueHomeBase()
    {
    }

    // Read operation
    public java.lang.Object find_by_short_pid(byte[] short_pid)
        throws NotFound
    {
        // Linear scan under the list lock: the first object whose PID matches the short form is
        // returned, and no match throws NotFound.
        synchronized(_incarnations)
        {
            java.util.Iterator i = _incarnations.iterator();
            while(i.hasNext())
            {
                org.openorb.pss.connector.memory.PersistentObject obj
                    = (org.openorb.pss.connector.memory.PersistentObject)i.next();
                if(obj.getPID().is_same_short(short_pid))
                {
                    return obj;
                }
            }
            throw new NotFound();
        }
    }

    public CatalogBase get_catalog()
    {
        return _catalog;
    }

    // Creation operations
    public EventQueueBase
    _create(byte[][] event_pids)
    {
        EventQueueBase obj
            = (EventQueueBase)
                (((org.openorb.pss.connector.memory.MemoryCatalogBase)_catalog)
                    .create_object(this,
                        "PSDL:openorb.org/notify/persistence/EventQueueBase:1.0"));
        // The object is listed before event_pids is set, so a lookup that runs in between sees it
        // with no event PIDs yet.
        register_type_incarnation(obj);

        obj.event_pids(event_pids);

        return obj;
    }

    public EventQueueBase
    _create()
    {
        EventQueueBase obj
            = (EventQueueBase)
                (((org.openorb.pss.connector.memory.MemoryCatalogBase)_catalog)
                    .create_object(this,
                        "PSDL:openorb.org/notify/persistence/EventQueueBase:1.0"));
        // No event PIDs are set here, so event_pids() returns null until a caller stores a value.
        register_type_incarnation(obj);



        return obj;
    }

    public EventQueueBaseRef
    _create(byte[][] event_pids, YieldRef yield_ref)
    {
        EventQueueBase obj = _create(event_pids);
        // The reference is resolved from the full PID through the catalog rather than bound to
        // this home directly.
        return new EventQueueBaseRef(obj.get_pid(), _catalog);
    }

    public EventQueueBaseRef
    _create(YieldRef yield_ref)
    {
        EventQueueBase obj = _create();
        return new EventQueueBaseRef(obj.get_pid(), _catalog);
    }

    public EventQueue
    create(byte[][] event_pids)
    {
        EventQueueBase obj
            = (EventQueueBase)
                (((org.openorb.pss.connector.memory.MemoryCatalogBase)_catalog)
                    .create_object(this,
                        "PSDL:openorb.org/notify/persistence/EventQueueBase:1.0"));
        register_type_incarnation(obj);

        obj.event_pids(event_pids);

        return obj;
    }

    public java.lang.Object[] get_incarnations()
    {
        synchronized(_incarnations)
        {
            // toArray makes a new array, so callers can iterate it without the lock, and later
            // creations or removals don't change it.
            return _incarnations.toArray();
        }
    }

    // org.openorb.pss.connector.memory.PersistentObjectHome operations
    public void setPersistentLinks(CatalogBase catalog , org.openorb.pss.connector.PID pid)
    {
        _catalog = catalog;
        _pid = pid;
    }

    public StorageObjectRef create_reference(byte[] pid)
    {
        return new EventQueueBaseRef(pid , _catalog);
    }

    public org.openorb.pss.connector.PID getPID()
    {
        return _pid;
    }

    public void remove_storage_type(org.openorb.pss.connector.PID pid)
        throws org.openorb.pss.connector.memory.NotFoundException
    {
        // Drops the cached incarnation before deleting from the catalog; if delete throws
        // NotFoundException, the incarnation is already out of the list.
        unregister_type_incarnation(pid);
        ((org.openorb.pss.connector.memory.MemoryCatalogBase)
          _catalog).delete(_pid, pid);
    }

    public boolean is_stored(org.openorb.pss.connector.PID pid)
    {
        return ((org.openorb.pss.connector.memory.MemoryCatalogBase)
                 _catalog).stored(_pid, pid);
    }

    public StorageObject deref(org.openorb.pss.connector.PID pid)
    {
        // Matches only on the short PID form, and turns NotFound into null for callers of deref.
        try {
            return (StorageObject)
                    find_by_short_pid(pid.short_value());
        }
        catch (NotFound e) {
            return null;
        }
    }

    // local stuff
    private void register_type_incarnation(java.lang.Object type)
    {
        synchronized(_incarnations)
        {
            _incarnations.add(type);
        }
    }

    private void unregister_type_incarnation(org.openorb.pss.connector.PID pid)
    {
        synchronized(_incarnations)
        {
            java.util.Iterator i = _incarnations.iterator();
            while(i.hasNext())
            {
                org.openorb.pss.connector.memory.PersistentObject obj
                    = (org.openorb.pss.connector.memory.PersistentObject)i.next();
                // Removes every match, not just the first, then shrinks the backing array to the
                // remaining size.
                if(obj.getPID().is_same(pid))
                {
                    i.remove();
                }
            }
            _incarnations.trimToSize();
        }
    }
}
