/*
 * Acts as a reference to a stored event channel, holding only a PID and the owning storage home,
 * and forwards each operation to that home. A reference is built in one of three ways: from full
 * PID bytes plus a catalog that finds the home, from a short PID plus the home whose PID completes
 * it, or empty and filled later by setPersistentLinks. deref asks the home for the storage object
 * itself.
 */
package file.org.openorb.notify.persistence;

import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.StorageHomeBase;
import org.omg.CosPersistentState.StorageObject;
import org.openorb.notify.persistence.EventChannelRef;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.file.FileCatalog;
import org.openorb.pss.connector.file.PIDFactory;
import org.openorb.pss.connector.file.PersistentObjectHome;
import org.openorb.pss.connector.file.PersistentRef;

public class EventChannelBaseRef
    implements EventChannelRef, PersistentRef
{

    private PID _pid;
    private StorageHomeBase _home_base;

    public EventChannelBaseRef()
    {

    }

    /**
     * The full PID alone locates the home: the catalog is cast to FileCatalog and searched by that
     * PID.
     */
    public EventChannelBaseRef(byte[] pid, CatalogBase catalog_base)
    {

        _pid = PIDFactory.pid_byte_to_pid(pid);
        _home_base = ((FileCatalog)catalog_base).find_home_base(_pid);
    }

    /**
     * The home is assigned first because the short PID is expanded with the home's own PID.
     */
    public EventChannelBaseRef(byte[] short_pid, StorageHomeBase home_base)
    {
        _home_base = home_base;
        _pid = PIDFactory.short_pid_to_pid(short_pid,
                                           ((PersistentObjectHome)_home_base).getPID());
    }

    public StorageObject deref()
    {
        return ((PersistentObjectHome)_home_base).deref(_pid);
    }

    /**
     * A NotFoundException is swallowed, so removing an absent record does not raise.
     */
    public void destroy_object()
    {
        try
        {
            ((PersistentObjectHome)_home_base).remove_storage_type(_pid);
        }
        catch ( org.openorb.pss.connector.file.NotFoundException nfe )
        {

        }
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

    public org.omg.CosPersistentState.StorageHomeBase get_storage_home()
    {
        return _home_base;
    }

    /**
     * Takes the home before the PID, the reverse order of EventChannelBase.setPersistentLinks.
     */
    public void setPersistentLinks(
        org.omg.CosPersistentState.StorageHomeBase home_base,
        org.openorb.pss.connector.PID pid)
    {

        _home_base = home_base;

        _pid = pid;
    }

    /**
     * Replaces only the PID; the home is left unchanged.
     */
    public void update(byte[] pid)
    {

        _pid = PIDFactory.pid_byte_to_pid(pid);
    }

}
