/*
 * References a stored filter by PID and storage home only, forwarding each lifecycle and lookup
 * call to that home instead of carrying filter data. It can be built from a full PID, whose home
 * is found through the MemoryCatalog, or from a short PID widened with the home's own PID. deref
 * asks the home for the live incarnation, or gets null.
 */
package memory.org.openorb.notify.persistence;

import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.StorageHomeBase;
import org.omg.CosPersistentState.StorageObject;
import org.openorb.notify.persistence.FilterRef;
import org.openorb.pss.connector.memory.PersistentRef;

public class FilterBaseRef
    implements FilterRef,
               PersistentRef
{
    private org.openorb.pss.connector.PID _pid;
    private StorageHomeBase _home_base;

    public FilterBaseRef() {
    }

    /**
     * The catalog must be a MemoryCatalog; the home is looked up from the decoded PID.
     */
    public FilterBaseRef(byte[] pid, CatalogBase catalog) {
        _pid = org.openorb.pss.connector.memory.PIDFactory.pid_byte_to_pid(pid);
        _home_base = ((org.openorb.pss.connector.memory.MemoryCatalog)
                      catalog).find_home_base (_pid);
    }

    public FilterBaseRef(byte[] short_pid, StorageHomeBase home_base) {
        _home_base = home_base;
        // The full PID is made from the short PID plus the home's PID, so this constructor needs
        // home_base set first, as the line above does.
        _pid = org.openorb.pss.connector.memory.PIDFactory.short_pid_to_pid(short_pid, ((org.openorb.pss.connector.memory.PersistentObjectHome)_home_base).getPID()); 
    }

    // PersistentRef operation
    public StorageObject deref ()
    {
        return ((org.openorb.pss.connector.memory.PersistentObjectHome)_home_base).deref(_pid);
    }

    // StorageObjectRef operations
    public void destroy_object ()
    {
        try {
            ((org.openorb.pss.connector.memory.PersistentObjectHome)_home_base).remove_storage_type(_pid);
        }
        catch (org.openorb.pss.connector.memory.NotFoundException e) {
            // ignored: nothing left to remove
        }
    }

    public boolean object_exists ()
    {
        return ((org.openorb.pss.connector.memory.PersistentObjectHome)_home_base).is_stored(_pid);
    }

    public byte[] get_pid ()
    {
        return _pid.value();
    }

    public byte[] get_short_pid ()
    {
        return _pid.short_value();
    }

    public StorageHomeBase get_storage_home ()
    {
        return _home_base;
    }

    // org.openorb.pss.connector.memory.PersistentRef operations
    public void setPersistentLinks(StorageHomeBase home_base, org.openorb.pss.connector.PID pid)
    {
        _home_base = home_base;
        _pid = pid;
    }

    public void update(byte[] pid)
    {
        // Changes only the PID; the home stays the one set before.
        _pid = org.openorb.pss.connector.memory.PIDFactory.pid_byte_to_pid(pid);
    }
}
