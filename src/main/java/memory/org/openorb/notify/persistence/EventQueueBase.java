/*
 * Holds one stored queue's list of event PIDs as an in-memory storage object, which
 * setPersistentLinks ties to a PID and a storage home after construction. Existence checks,
 * removal and PID queries go to that home. Once markAsEmbedded has set a container, the object
 * reports that it exists, removal does nothing and PID queries throw PERSIST_STORE.
 */
package memory.org.openorb.notify.persistence;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.PERSIST_STORE;
import org.omg.CosPersistentState.ForUpdate;
import org.omg.CosPersistentState.StorageHomeBase;
import org.openorb.notify.persistence.EventQueue;
import org.openorb.pss.connector.memory.PersistentObject;

public class EventQueueBase
    implements EventQueue,
               PersistentObject
{
    // Instance data members
    protected byte[][] _event_pids_state;

    // Incarnation data members
    private org.openorb.pss.connector.PID _pid;
    private StorageHomeBase _home_base;
    /**
     * Set by markAsEmbedded; while it is non-null the object has no PID of its own, and the
     * lifecycle and PID operations short-circuit.
     */
    private PersistentObject _container = null; // non null then embedded

    public EventQueueBase()
    {
    }

    // PersistentObject operations
    public void embeddedBuilder ()
    {
    }

    public void destroy_object ()
    {
        if (_container != null)
            return; 
        // A NotFoundException from the home means the entry is already gone, so the removal counts
        // as done.
        try {
            ((org.openorb.pss.connector.memory.PersistentObjectHome)_home_base).remove_storage_type(_pid); 
        }
        catch (org.openorb.pss.connector.memory.NotFoundException e) {
            // ignored: nothing left to remove
        }
    }

    public boolean object_exists ()
    {
        if (_container != null)
            return true; 

        return ((org.openorb.pss.connector.memory.PersistentObjectHome)_home_base).is_stored(_pid);
    }

    public byte[] get_pid ()
    {
        if (_container != null)
            throw new PERSIST_STORE(10, CompletionStatus.COMPLETED_NO);
        return _pid.value();
    }

    public byte[] get_short_pid ()
    {
        if (_container != null)
            throw new PERSIST_STORE(10, CompletionStatus.COMPLETED_NO);
        return _pid.short_value();
    }

    public StorageHomeBase get_storage_home ()
    {
        return _home_base;
    }

    // Other IDL operations
    public final byte[][] event_pids () 
    {
        // Returns the stored array itself, so changing its elements changes the object's state;
        // the ForUpdate overload behaves the same way.
        return _event_pids_state;
    }
    public final byte[][] event_pids (ForUpdate for_update) 
    {
        return _event_pids_state;
    }
    public final void event_pids (byte[][] value) 
    {
        _event_pids_state = value;
    }


    // PersistentObject operation
    public org.openorb.pss.connector.PID getPID()
    {
        return _pid;
    }

    /**
     * Must run before any PID or home operation, because those dereference _pid and _home_base
     * without null checks.
     */
    public void setPersistentLinks(org.openorb.pss.connector.PID pid, StorageHomeBase home_base)
    {
        _pid = pid;
        _home_base = home_base;
    }

    public void markAsEmbedded(PersistentObject container)
    {
        _container=container;
    }
}
