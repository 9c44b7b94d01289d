/*
 * Refers to a stored supplier admin through its PID and its storage home. The object itself is
 * looked up only when deref is called. It can be built from a full PID, finding the home through a
 * memory catalog, or from a short PID plus the home. The lifecycle methods pass the PID to the
 * home.
 */
package memory.org.openorb.notify.persistence;

import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.StorageHomeBase;
import org.omg.CosPersistentState.StorageObject;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.memory.MemoryCatalog;
import org.openorb.pss.connector.memory.NotFoundException;
import org.openorb.pss.connector.memory.PIDFactory;
import org.openorb.pss.connector.memory.PersistentObjectHome;

public class SupplierAdminBaseRef
    implements
    org.openorb.notify.persistence.SupplierAdminRef,
    org.openorb.pss.connector.memory.PersistentRef
{
    private PID _pid;
    private StorageHomeBase _home_base;
    
    public SupplierAdminBaseRef()
    {
    }
    
    public SupplierAdminBaseRef(byte[] pid, CatalogBase c)
    {
        // The full PID bytes identify the object, and the catalog finds the home that owns that
        // PID.
        _pid = PIDFactory.pid_byte_to_pid(pid);
        _home_base = ((MemoryCatalog)c).find_home_base(_pid);
    }
    public SupplierAdminBaseRef(byte[] pid, StorageHomeBase h)
    {
        _home_base = h;
        // A short PID holds only the object's part, so it is joined with the home's own PID to
        // form the full one.
        _pid = PIDFactory.short_pid_to_pid(
                pid,
                ((PersistentObjectHome)_home_base).getPID());
    }
    
    public StorageObject deref()
    {
        // The home resolves the PID to a storage object on every call; the reference caches
        // nothing.
        return ((PersistentObjectHome)_home_base).deref(_pid);
    }
    public void destroy_object()
    {
        // A missing entry is ignored, so destroying twice does nothing.
        try
        {
            ((PersistentObjectHome)_home_base).remove_storage_type(_pid);
        } catch (NotFoundException nfe) {}
    }
    public boolean object_exists()
    {
        return ((PersistentObjectHome)_home_base).is_stored(_pid);
    }
    public byte[] get_pid()
    {
        return _pid.value();
    }
    public byte[] get_short_pid()
    {
        return _pid.short_value();
    }
    public StorageHomeBase get_storage_home()
    {
        return _home_base;
    }
    
    /**
     * For connector usage only.
     */
    public void setPersistentLinks(StorageHomeBase home, PID pid)
    {
        _home_base = home;
        _pid = pid;
    }
    public void update(byte[] pid)
    {
        // The PID is replaced but the home stays the same, so the new bytes must name an object in
        // that same home.
        _pid = PIDFactory.pid_byte_to_pid(pid);
    }
}
