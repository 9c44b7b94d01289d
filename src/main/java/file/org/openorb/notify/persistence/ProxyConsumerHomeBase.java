/*
 * Tracks the in-memory incarnations of ProxyConsumerBase storage objects for a file catalog and
 * routes their reads, writes and deletes through that catalog. Objects join the shared
 * _incarnations list when one of the create methods builds them or when find_by_short_pid loads
 * them from the catalog. deref, refresh, flush and remove_storage_type then act on them by PID.
 * setPersistentLinks must run first, because most methods cast and use _catalog and _pid. Every
 * access to the list is synchronized on the list itself.
 */
package file.org.openorb.notify.persistence;

import java.util.ArrayList;
import java.util.Iterator;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.StorageObject;
import org.omg.CosPersistentState.StorageObjectRef;
import org.openorb.notify.persistence.ProxyConsumer;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.PersistenceException;
import org.openorb.pss.connector.file.FileCatalogBase;
import org.openorb.pss.connector.file.NotFoundException;
import org.openorb.pss.connector.file.PersistentObject;
import org.openorb.pss.connector.file.PersistentObjectHome;

/**
 * The File Store Implementation base class.
 */
public class ProxyConsumerHomeBase extends LocalObject
    implements org.openorb.notify.persistence.ProxyConsumerHome,
    PersistentObjectHome
{
    /**
     * Live incarnations; doubles as the lock, and find_by_short_pid uses it to keep at most one
     * registered object per short PID.
     */
    private final ArrayList _incarnations = new ArrayList();
    /**
     * Set only by setPersistentLinks; _pid is this home's own key, passed with each object PID to
     * the catalog's entry, delete and stored calls.
     */
    private CatalogBase _catalog;
    private PID _pid;

    /**
     * Search method
     * @param short_pid Search criteria.
     * @return Storage Object found.
     * @exception NotFound Search failed.
     */
    public java.lang.Object find_by_short_pid( byte[] short_pid )
        throws org.omg.CosPersistentState.NotFound
    {
        // determine if the instance exists
        synchronized( _incarnations )
        {
            // Returning a cached incarnation lets repeated lookups of the same short PID share one
            // object.
            Iterator it = _incarnations.iterator();

            while( it.hasNext() )
            {
                PersistentObject incarnation =
                                         (PersistentObject)it.next();
                if( incarnation.getPID().is_same_short( short_pid ) )
                {
                    return incarnation;
                }
            }
        }

        // materialize the object from the backing store
        java.lang.Object incarnation;
        // The catalog read runs outside the lock so other threads are not blocked on file access,
        // which is why the list is scanned again afterwards.
        try
        {
            incarnation =
            ((FileCatalogBase)_catalog).incarnate( this, short_pid,
                                "PSDL:openorb.org/notify/persistence/ProxyConsumerBase:1.0" );
        }
        catch( NotFoundException nfe )
        {
            // The connector's NotFoundException is turned into the CosPersistentState NotFound
            // that this method declares.
            throw new org.omg.CosPersistentState.NotFound();
        }

        // register for tracking, unless the same short PID was registered meanwhile
        synchronized( _incarnations )
        {
            // Another thread may have loaded the same short PID while the lock was released;
            // returning that one drops the fresh copy and keeps a single shared instance.
            Iterator it = _incarnations.iterator();

            while( it.hasNext() )
            {
                PersistentObject existing = (PersistentObject)it.next();
                if( existing.getPID().is_same_short( short_pid ) )
                {
                    return existing;
                }
            }
            // Adding inside the same synchronized block as the scan makes check-then-register
            // atomic.
            register_type_incarnation( incarnation );
        }

        return incarnation;
    }

    public CatalogBase get_catalog()
    {
        return _catalog;
    }

    /**
     * Registers the new object before filling its fields, so a short-PID lookup during setup
     * returns this instance rather than loading another.
     */
    public ProxyConsumerBase _create( org.openorb.notify.persistence.ReferenceInfo[] filters, org.openorb.notify.persistence.ReferenceInfo[] mapping_filters, int next_filter_id, org.openorb.notify.persistence.EventTypeInfo[] event_types, int id, int admin_id, org.omg.CosNotifyChannelAdmin.ProxyType type, org.omg.CORBA.Object connected_supplier, boolean is_connected, org.omg.CosNotification.Property[] qos_properties )
    {
        ProxyConsumerBase obj =  (ProxyConsumerBase)
                    ((FileCatalogBase)_catalog).create_object( this,
                    "PSDL:openorb.org/notify/persistence/ProxyConsumerBase:1.0" );
        register_type_incarnation( obj );
                                obj.filters( filters );
        obj.mapping_filters( mapping_filters );
        obj.next_filter_id( next_filter_id );
        obj.event_types( event_types );
        obj.id( id );
        obj.admin_id( admin_id );
        obj.type( type );
        obj.connected_supplier( connected_supplier );
        obj.is_connected( is_connected );
        obj.qos_properties( qos_properties );
        return obj;
    }

    /**
     * Registers the object but sets none of its fields.
     */
    public ProxyConsumerBase _create()
    {
        ProxyConsumerBase obj =  (ProxyConsumerBase)
                    ((FileCatalogBase)_catalog).create_object( this,
                    "PSDL:openorb.org/notify/persistence/ProxyConsumerBase:1.0" );
        register_type_incarnation( obj );
        return obj;
    }

    /**
     * Delegates to the field-setting _create and wraps the new object's PID and this catalog in a
     * reference.
     */
    public ProxyConsumerBaseRef _create( org.openorb.notify.persistence.ReferenceInfo[] filters, org.openorb.notify.persistence.ReferenceInfo[] mapping_filters, int next_filter_id, org.openorb.notify.persistence.EventTypeInfo[] event_types, int id, int admin_id, org.omg.CosNotifyChannelAdmin.ProxyType type, org.omg.CORBA.Object connected_supplier, boolean is_connected, org.omg.CosNotification.Property[] qos_properties, org.omg.CosPersistentState.YieldRef yield_ref )
    {
        ProxyConsumerBase obj =  _create( filters, mapping_filters, next_filter_id, event_types, id, admin_id, type, connected_supplier, is_connected, qos_properties );
        return new ProxyConsumerBaseRef( obj.get_pid(), _catalog );
    }

    public ProxyConsumerBaseRef _create( org.omg.CosPersistentState.YieldRef yield_ref )
    {
        ProxyConsumerBase obj =  _create();
        return new ProxyConsumerBaseRef( obj.get_pid(), _catalog );
    }

    /**
     * Does the same work as the field-setting _create, but takes its arguments in a different
     * order and returns the result typed as ProxyConsumer.
     */
    public ProxyConsumer create( int id, int admin_id, org.omg.CosNotifyChannelAdmin.ProxyType type, org.omg.CORBA.Object connected_supplier, boolean is_connected, org.omg.CosNotification.Property[] qos_properties, org.openorb.notify.persistence.ReferenceInfo[] filters, org.openorb.notify.persistence.ReferenceInfo[] mapping_filters, int next_filter_id, org.openorb.notify.persistence.EventTypeInfo[] event_types )
    {
        ProxyConsumerBase obj =  (ProxyConsumerBase)
                    ((FileCatalogBase)_catalog).create_object( this,
                    "PSDL:openorb.org/notify/persistence/ProxyConsumerBase:1.0" );
        register_type_incarnation( obj );
                                obj.id( id );
        obj.admin_id( admin_id );
        obj.type( type );
        obj.connected_supplier( connected_supplier );
        obj.is_connected( is_connected );
        obj.qos_properties( qos_properties );
        obj.filters( filters );
        obj.mapping_filters( mapping_filters );
        obj.next_filter_id( next_filter_id );
        obj.event_types( event_types );
        return obj;
    }

    /**
     * Must be called before any catalog-backed method, otherwise _catalog is null when cast and
     * used.
     */
    public void setPersistentLinks( CatalogBase catalog, PID pid )
    {
        _catalog = catalog;
        _pid = pid;
    }

    /**
     * Builds a reference without checking that the PID is stored.
     */
    public StorageObjectRef create_reference( byte[] pid )
    {
    return new ProxyConsumerBaseRef( pid, _catalog );
    }

    /**
     * The result is not added to _incarnations, so find_by_short_pid cannot return it from the
     * cache.
     */
    public StorageObject create_object()
    {
        return ((FileCatalogBase)_catalog).create_empty_object( this,
                    "PSDL:openorb.org/notify/persistence/ProxyConsumerBase:1.0" );
    }

    public PID getPID()
    {
        return _pid;
    }

    /**
     * Unregistering first means the in-memory incarnation is dropped even if the catalog delete
     * then throws NotFoundException.
     */
    public void remove_storage_type( PID pid )
        throws NotFoundException
    {
        unregister_type_incarnation( pid );
        ((FileCatalogBase)_catalog).delete( _pid, pid );
    }

    /**
     * Looks the object up under this home's PID in the catalog.
     */
    public boolean is_stored( PID pid )
    {
        return ((FileCatalogBase)_catalog).stored( _pid, pid );
    }

    /**
     * Replaces the object's state with the bytes in its catalog entry; a missing entry becomes
     * PersistenceException with minor code 1.
     */
    public void refresh( PersistentObject storage_type )
    {
        try
        {
            InputStream input =
                ((FileCatalogBase)_catalog).entry( _pid, storage_type.getPID() );
            storage_type.read( input );
        }
        catch( NotFoundException nfe )
        {
            throw new PersistenceException( 1,
                                            CompletionStatus.COMPLETED_NO );
        }
    }

    /**
     * Holds the lock for the whole pass; a PersistenceException from one object stops the rest
     * from being refreshed.
     */
    public void refreshAll()
    {
        synchronized( _incarnations )
        {
            Iterator it = _incarnations.iterator();
            while( it.hasNext() )
            {
                refresh( (PersistentObject)it.next() );
            }
        }
    }

    /**
     * Writes only when the catalog's access mode is 1; any other mode raises PersistenceException
     * with minor code 6. The object is serialized into a new entry stream, which is then stored
     * under this home's PID and the object's PID.
     */
    public void flush( PersistentObject storage_type )
    {
        // add protection against bad access mode
        if( _catalog.access_mode() != 1 )
        {
            throw new PersistenceException( "Bad access mode.",
                       6, CompletionStatus.COMPLETED_NO );
        }

        OutputStream output =
            ((FileCatalogBase)_catalog).create_new_entry( _pid, storage_type.getPID() );
        storage_type.write( output );
        ((FileCatalogBase)_catalog).entry( _pid, storage_type.getPID(), output );
    }

    /**
     * Goes through the short PID so cached incarnations are reused; a missing object yields null
     * instead of an exception.
     */
    public StorageObject deref( PID pid )
    {
        try
        {
            return (StorageObject)find_by_short_pid( pid.short_value() );
        }
        catch( org.omg.CosPersistentState.NotFound nfe )
        {
            return null;
        }
    }

    /**
     * Adds without a duplicate check; find_by_short_pid does that check while holding the same
     * lock.
     */
    private void register_type_incarnation( java.lang.Object type )
    {
        synchronized( _incarnations )
        {
            _incarnations.add( type );
        }
    }

    /**
     * Matches with is_same on the full PID, unlike the short-PID lookup, and removes every
     * matching entry; trimToSize then shrinks the list's capacity.
     */
    private void unregister_type_incarnation( PID pid )
    {
        synchronized( _incarnations )
        {
            Iterator it = _incarnations.iterator();

            while( it.hasNext() )
            {
                PersistentObject obj = (PersistentObject)it.next();
                if( obj.getPID().is_same( pid ) )
                {
                    it.remove();
                }
            }
            _incarnations.trimToSize();
        }
    }
}
