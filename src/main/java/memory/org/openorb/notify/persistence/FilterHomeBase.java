/*
 * Makes and tracks in-memory FilterBase storage objects for one catalog. Creation asks the catalog
 * for a new object of the filter's PSDL type id, adds it to a synchronized incarnation list, and
 * then copies in the grammar, constraints, callbacks, event types and the two id counters. The
 * YieldRef variants instead return a FilterBaseRef built from the new object's PID. Short-PID
 * lookups, deref and removal walk the incarnation list, while is_stored and deletion ask the
 * catalog using this home's PID, which setPersistentLinks supplies along with the catalog.
 */
package memory.org.openorb.notify.persistence;

import org.omg.CosNotifyFilter.ConstraintInfo;
import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.NotFound;
import org.omg.CosPersistentState.StorageObject;
import org.omg.CosPersistentState.StorageObjectRef;
import org.omg.CosPersistentState.YieldRef;
import org.openorb.notify.persistence.EventTypeInfo;
import org.openorb.notify.persistence.Filter;
import org.openorb.notify.persistence.FilterHome;
import org.openorb.notify.persistence.ReferenceInfo;

public class FilterHomeBase
    extends org.omg.CORBA.LocalObject
    implements FilterHome,
               org.openorb.pss.connector.memory.PersistentObjectHome
{
    // Home management
    private final java.util.ArrayList _incarnations = new java.util.ArrayList();
    /**
     * Used as a MemoryCatalogBase for creating, deleting and checking objects, so any other kind
     * of catalog fails with ClassCastException.
     */
    private CatalogBase _catalog;
    /**
     * This home's own PID; it is passed first in the catalog's delete and stored calls, and
     * FilterBaseRef uses it to widen short PIDs.
     */
    private org.openorb.pss.connector.PID _pid;

    public FilterHomeBase()
    {
    }

    // Read operation
    public java.lang.Object find_by_short_pid(byte[] short_pid)
        throws NotFound
    {
        // Scans under the list lock: the first incarnation whose PID matches in short form is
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
    public FilterBase
    _create(String constraint_grammar, ConstraintInfo[] constraints, int next_constraint_id, ReferenceInfo[] callbacks, int next_callback_id, EventTypeInfo[] event_types)
    {
        FilterBase obj
            = (FilterBase)
                (((org.openorb.pss.connector.memory.MemoryCatalogBase)_catalog)
                    .create_object(this,
                        "PSDL:openorb.org/notify/persistence/FilterBase:1.0"));
        // The object is listed before its fields are filled, so a lookup that runs in between
        // finds the filter with null arrays and zero counters.
        register_type_incarnation(obj);

        // Arguments are stored as given, without copies or checks, so a null array becomes the
        // filter's state as it is.
        obj.constraint_grammar(constraint_grammar);
        obj.constraints(constraints);
        obj.next_constraint_id(next_constraint_id);
        obj.callbacks(callbacks);
        obj.next_callback_id(next_callback_id);
        obj.event_types(event_types);

        return obj;
    }

    public FilterBase
    _create()
    {
        FilterBase obj
            = (FilterBase)
                (((org.openorb.pss.connector.memory.MemoryCatalogBase)_catalog)
                    .create_object(this,
                        "PSDL:openorb.org/notify/persistence/FilterBase:1.0"));
        // Left with default field values: a null grammar, null arrays and zero for both id
        // counters.
        register_type_incarnation(obj);



        return obj;
    }

    public FilterBaseRef
    _create(String constraint_grammar, ConstraintInfo[] constraints, int next_constraint_id, ReferenceInfo[] callbacks, int next_callback_id, EventTypeInfo[] event_types, YieldRef yield_ref)
    {
        FilterBase obj = _create(constraint_grammar, constraints, next_constraint_id, callbacks, next_callback_id, event_types);
        // The new object's full PID goes through the catalog to find the home, rather than using
        // this home directly.
        return new FilterBaseRef(obj.get_pid(), _catalog);
    }

    public FilterBaseRef
    _create(YieldRef yield_ref)
    {
        FilterBase obj = _create();
        return new FilterBaseRef(obj.get_pid(), _catalog);
    }

    /**
     * Does the same work as the six-argument _create but returns the object as the Filter
     * interface.
     */
    public Filter
    create(String constraint_grammar, ConstraintInfo[] constraints, int next_constraint_id, ReferenceInfo[] callbacks, int next_callback_id, EventTypeInfo[] event_types)
    {
        FilterBase obj
            = (FilterBase)
                (((org.openorb.pss.connector.memory.MemoryCatalogBase)_catalog)
                    .create_object(this,
                        "PSDL:openorb.org/notify/persistence/FilterBase:1.0"));
        register_type_incarnation(obj);

        obj.constraint_grammar(constraint_grammar);
        obj.constraints(constraints);
        obj.next_constraint_id(next_constraint_id);
        obj.callbacks(callbacks);
        obj.next_callback_id(next_callback_id);
        obj.event_types(event_types);

        return obj;
    }

    public java.lang.Object[] get_incarnations()
    {
        synchronized(_incarnations)
        {
            // Copies the list under the lock, so the returned array is a snapshot that later
            // creations or removals don't affect.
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
        return new FilterBaseRef(pid , _catalog);
    }

    public org.openorb.pss.connector.PID getPID()
    {
        return _pid;
    }

    public void remove_storage_type(org.openorb.pss.connector.PID pid)
        throws org.openorb.pss.connector.memory.NotFoundException
    {
        // The incarnation leaves the list first; the catalog delete follows and may throw
        // NotFoundException to the caller.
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
        try {
            // Matches on the short PID only; NotFound becomes null.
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
                // Every matching entry is removed, then the list's backing array is trimmed to its
                // new size.
                if(obj.getPID().is_same(pid))
                {
                    i.remove();
                }
            }
            _incarnations.trimToSize();
        }
    }
}
