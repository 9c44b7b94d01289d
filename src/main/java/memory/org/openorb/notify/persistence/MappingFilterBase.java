/*
 * Keeps one stored mapping filter's constraint grammar, result TypeCode and default Any value in
 * memory. setPersistentLinks ties it to a PID and storage home, and that home answers existence
 * checks, removal and PID queries. After markAsEmbedded gives it a container, it reports that it
 * exists, skips removal and refuses PID queries with a PERSIST_STORE exception. The accessors read
 * and write fields with no checks.
 */
package memory.org.openorb.notify.persistence;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.PERSIST_STORE;
import org.omg.CORBA.TypeCode;
import org.omg.CosPersistentState.StorageHomeBase;
import org.openorb.notify.persistence.MappingFilter;
import org.openorb.pss.connector.memory.PersistentObject;

public class MappingFilterBase
    implements MappingFilter,
               PersistentObject
{
    // Instance data members
    protected String _constraint_grammar_state;
    protected TypeCode _value_type_state;
    protected Any _default_value_state;

    // Incarnation data members
    private org.openorb.pss.connector.PID _pid;
    private StorageHomeBase _home_base;
    /**
     * A non-null value marks the object as embedded and switches the identity operations to their
     * embedded behavior.
     */
    private PersistentObject _container = null; // non null then embedded

    public MappingFilterBase()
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
        // A NotFoundException from the home means the object is already gone, so it is ignored.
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
        // An embedded object has no PID of its own to return.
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
    public final TypeCode value_type () 
    {
        return _value_type_state;
    }
    public final void value_type (TypeCode value) 
    {
        _value_type_state = value;
    }
    /**
     * Returns the stored Any itself, so changing it changes the filter's default.
     */
    public final Any default_value () 
    {
        return _default_value_state;
    }
    public final void default_value (Any value) 
    {
        _default_value_state = value;
    }


    // PersistentObject operation
    public org.openorb.pss.connector.PID getPID()
    {
        return _pid;
    }

    /**
     * Needed before the home-backed operations, which use _pid and _home_base without null checks.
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
