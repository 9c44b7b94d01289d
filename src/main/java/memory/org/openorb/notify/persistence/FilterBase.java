/*
 * Holds one stored notification filter's state in memory: its constraint grammar, constraint list,
 * callback list, event types, and the next ids to hand out for constraints and callbacks.
 * setPersistentLinks ties it to its PID and storage home. Existence, removal and PID queries go
 * through that home unless markAsEmbedded has given it a container. In that case it reports that
 * it exists, ignores removal and rejects PID queries with PERSIST_STORE. The accessors are plain
 * field reads and writes with no checks or copies.
 */
package memory.org.openorb.notify.persistence;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.PERSIST_STORE;
import org.omg.CosNotifyFilter.ConstraintInfo;
import org.omg.CosPersistentState.ForUpdate;
import org.omg.CosPersistentState.StorageHomeBase;
import org.openorb.notify.persistence.EventTypeInfo;
import org.openorb.notify.persistence.Filter;
import org.openorb.notify.persistence.ReferenceInfo;
import org.openorb.pss.connector.memory.PersistentObject;

public class FilterBase
    implements Filter,
               PersistentObject
{
    // Instance data members
    protected String _constraint_grammar_state;
    protected ConstraintInfo[] _constraints_state;
    protected int _next_constraint_id_state;
    protected ReferenceInfo[] _callbacks_state;
    protected int _next_callback_id_state;
    protected EventTypeInfo[] _event_types_state;

    // Incarnation data members
    private org.openorb.pss.connector.PID _pid;
    private StorageHomeBase _home_base;
    /**
     * Non-null only after markAsEmbedded; while it is set, this object has no PID of its own to
     * give out.
     */
    private PersistentObject _container = null; // non null then embedded

    public FilterBase()
    {
    }

    // PersistentObject operations
    public void embeddedBuilder ()
    {
    }

    public void destroy_object ()
    {
        // destroy_object does nothing for an embedded object.
        if (_container != null)
            return; 
        // A NotFoundException here means the home has already removed the entry, so it is ignored.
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
        // Both PID getters throw instead of returning a PID when the object is embedded.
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
    public final String constraint_grammar () 
    {
        return _constraint_grammar_state;
    }
    public final void constraint_grammar (String value) 
    {
        _constraint_grammar_state = value;
    }
    public final ConstraintInfo[] constraints () 
    {
        // Returns the stored array itself, and the ForUpdate overload is identical, so edits made
        // through either one reach the state directly.
        return _constraints_state;
    }
    public final ConstraintInfo[] constraints (ForUpdate for_update) 
    {
        return _constraints_state;
    }
    public final void constraints (ConstraintInfo[] value) 
    {
        _constraints_state = value;
    }
    /**
     * The counters are stored as given and this class never advances them, so whoever assigns a
     * constraint or callback id must write the next value back.
     */
    public final int next_constraint_id () 
    {
        return _next_constraint_id_state;
    }
    public final void next_constraint_id (int value) 
    {
        _next_constraint_id_state = value;
    }
    public final ReferenceInfo[] callbacks () 
    {
        return _callbacks_state;
    }
    public final ReferenceInfo[] callbacks (ForUpdate for_update) 
    {
        return _callbacks_state;
    }
    public final void callbacks (ReferenceInfo[] value) 
    {
        _callbacks_state = value;
    }
    public final int next_callback_id () 
    {
        return _next_callback_id_state;
    }
    public final void next_callback_id (int value) 
    {
        _next_callback_id_state = value;
    }
    public final EventTypeInfo[] event_types () 
    {
        return _event_types_state;
    }
    public final EventTypeInfo[] event_types (ForUpdate for_update) 
    {
        return _event_types_state;
    }
    public final void event_types (EventTypeInfo[] value) 
    {
        _event_types_state = value;
    }


    // PersistentObject operation
    public org.openorb.pss.connector.PID getPID()
    {
        return _pid;
    }

    /**
     * Must be called before the PID or home operations, which otherwise dereference null fields.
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
