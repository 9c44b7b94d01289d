package file.org.openorb.notify.persistence;

import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.StorageHomeBase;
import org.omg.CosPersistentState.StorageObject;
import org.openorb.notify.persistence.ProxyConsumerRef;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.file.FileCatalog;
import org.openorb.pss.connector.file.NotFoundException;
import org.openorb.pss.connector.file.PIDFactory;
import org.openorb.pss.connector.file.PersistentObjectHome;
import org.openorb.pss.connector.file.PersistentRef;

/**
 * ProxyConsumer Reference class.
 */
public class ProxyConsumerBaseRef
    implements ProxyConsumerRef,
    PersistentRef
{
    private PID _pid;

    private StorageHomeBase _home_base;

    /**
     * Creates an instance of this class.
     */
    public ProxyConsumerBaseRef()
    {
    }

    /**
     * Creates an instance of this class which reflects the storage
     * object managed by this reference.
     */
    public ProxyConsumerBaseRef( byte[] pid, CatalogBase catalog )
    {
        // The full PID is given here, and the home is resolved from the catalog by that PID.
        _pid = PIDFactory.pid_byte_to_pid( pid );
        _home_base =
            ((FileCatalog)catalog).find_home_base( _pid );
    }

    public ProxyConsumerBaseRef( byte[] short_pid, StorageHomeBase home_base )
    {
        _home_base = home_base;
        // The full PID is built from the short PID plus the home's own PID. The home passed in
        // must therefore be a PersistentObjectHome.
        _pid = PIDFactory.short_pid_to_pid( short_pid,
           ((PersistentObjectHome)_home_base).getPID());
    }

    /**
     * Accesses the object behind this reference.
     * @return A reference to the object behind this object. If no such
     * object exists, then this reference is dangling.
     */
    public StorageObject deref()
    {
        // This reference holds no incarnation. Every call goes through the home's lookup.
        return ((PersistentObjectHome)_home_base).deref( _pid );
    }

    /**
     * Deletes the storage object denoted by this storage object reference.
     */
    public void destroy_object()
    {
         // A NotFoundException is swallowed, so destroying through a dangling reference does
         // nothing.
         try
         {
            ((PersistentObjectHome)_home_base).remove_storage_type( _pid );
         }
         catch( NotFoundException nfe )
         {
         }
    }

    /**
     * Reports whether the storage object denoted by this reference is materialized.
     * @return TRUE: The persistent object exists. FALSE: The persistent object no longer exists.
     */
    public boolean object_exists()
    {
        return ((PersistentObjectHome)_home_base).is_stored( _pid );
    }

    /**
     * Gets PID of an object.
     * @return Persistent ID of this object.
     */
    public byte[] get_pid()
    {
        return _pid.value();
    }

    /**
     * Gets short PID of an object.
     * @return Short Persistent ID of this object.
     */
    public byte[] get_short_pid()
    {
        return _pid.short_value();
    }

    /**
     * Gets reference to storage home.
     * @return Reference to storage home of this object.
     */
    public StorageHomeBase get_storage_home()
    {
        return _home_base;
    }

    /**
     * The parameter order is home then PID, the reverse of ProxyConsumerBase.setPersistentLinks.
     */
    public void setPersistentLinks( StorageHomeBase home_base, PID pid )
    {
        _home_base = home_base;
        _pid = pid;
    }

    public void update( byte[] pid )
    {
        // Only the PID changes. The home resolved at construction is kept and is not looked up
        // again.
        _pid = PIDFactory.pid_byte_to_pid( pid );
    }
}
