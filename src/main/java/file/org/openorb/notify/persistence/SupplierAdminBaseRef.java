/*
 * Represents a reference to a supplier admin stored by the file connector, as a persistent id
 * paired with the storage home that owns it. Every operation casts the home to
 * PersistentObjectHome and hands it the stored id, so both fields must be set, by a constructor or
 * by setPersistentLinks, before use.
 */
package file.org.openorb.notify.persistence;

import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.StorageHomeBase;
import org.omg.CosPersistentState.StorageObject;
import org.openorb.notify.persistence.SupplierAdminRef;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.file.FileCatalog;
import org.openorb.pss.connector.file.NotFoundException;
import org.openorb.pss.connector.file.PIDFactory;
import org.openorb.pss.connector.file.PersistentObjectHome;
import org.openorb.pss.connector.file.PersistentRef;

public class SupplierAdminBaseRef
    implements SupplierAdminRef, PersistentRef
{
    private PID _pid;
    private StorageHomeBase _home_base;

    public SupplierAdminBaseRef()
    {
        // Do nothing;
    }

    /**
     * Rebuilds the id from its full byte form and asks the catalog for the home that owns that id.
     */
    public SupplierAdminBaseRef( byte[] pid, CatalogBase catalog )
    {
        _pid = PIDFactory.pid_byte_to_pid( pid );
        _home_base = ((FileCatalog) catalog).find_home_base( _pid );
    }

    /**
     * The home is stored first because the short id only becomes a full id when joined with the
     * home's own PID.
     */
    public SupplierAdminBaseRef( byte[] short_pid, StorageHomeBase home_base )
    {
        _home_base = home_base;
        _pid = PIDFactory.short_pid_to_pid( short_pid, ((PersistentObjectHome) _home_base).getPID() );
    }

    public StorageObject deref()
    {
        return ((PersistentObjectHome) _home_base).deref( _pid );
    }

    /**
     * Removing an object that is already gone is treated as success, so calling this twice does
     * not throw.
     */
    public void destroy_object()
    {
        try
        {
            ((PersistentObjectHome) _home_base).remove_storage_type( _pid );
        }
        catch( NotFoundException ex )
        {
            // if it doesn't exists, don't bother
        }
    }

    public boolean object_exists()
    {
        return ((PersistentObjectHome) _home_base).is_stored( _pid );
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

    public void setPersistentLinks( StorageHomeBase home, PID pid )
    {
        _home_base = home;
        _pid = pid;
    }

    /**
     * Replaces only the id; the home set earlier is kept, so the new id must belong to that same
     * home.
     */
    public void update( byte[] pid )
    {
        _pid = PIDFactory.pid_byte_to_pid( pid );
    }
}
