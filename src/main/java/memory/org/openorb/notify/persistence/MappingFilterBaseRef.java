/*
 * Points at a stored mapping filter through a PID and its storage home, holding none of the
 * filter's data, and forwards each operation to that home. Construction takes either a full PID,
 * with the home found by the MemoryCatalog, or a short PID completed with the home's PID. deref
 * asks the home for the live object.
 */
package memory.org.openorb.notify.persistence;

import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.StorageHomeBase;
import org.omg.CosPersistentState.StorageObject;
import org.openorb.notify.persistence.MappingFilterRef;
import org.openorb.pss.connector.memory.PersistentRef;

public class MappingFilterBaseRef
    implements MappingFilterRef,
               PersistentRef
{
    private org.openorb.pss.connector.PID _pid;
    private StorageHomeBase _home_base;

    public MappingFilterBaseRef() {
    }

    public MappingFilterBaseRef(byte[] pid, CatalogBase catalog) {
        _pid = org.openorb.pss.connector.memory.PIDFactory.pid_byte_to_pid(pid);
        _home_base = ((org.openorb.pss.connector.memory.MemoryCatalog)
                      catalog).find_home_base (_pid);
    }

    /**
     * home_base is set first because the next line reads its PID to complete the short one.
     */
    public MappingFilterBaseRef(byte[] short_pid, StorageHomeBase home_base) {
        _home_base = home_base;
        _pid = org.openorb.pss.connector.memory.PIDFactory.short_pid_to_pid(short_pid, ((org.openorb.pss.connector.memory.PersistentObjectHome)_home_base).getPID()); 
    }

    // PersistentRef operation
    public StorageObject deref ()
    {
        // Null means the home has no incarnation with a matching PID.
        return ((org.openorb.pss.connector.memory.PersistentObjectHome)_home_base).deref(_pid);
    }

    // StorageObjectRef operations
    public void destroy_object ()
    {
        // A NotFoundException from the home is ignored, and the object is treated as already
        // removed.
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

    /**
     * Replaces only the PID; the home link stays unchanged.
     */
    public void update(byte[] pid)
    {
        _pid = org.openorb.pss.connector.memory.PIDFactory.pid_byte_to_pid(pid);
    }
}
