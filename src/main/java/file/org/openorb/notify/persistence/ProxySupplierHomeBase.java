/*
 * Creates, loads, reloads, writes and deletes ProxySupplierBase storage objects kept in a file
 * catalog. Every object created by _create or create, or loaded by find_by_short_pid, goes into
 * the _incarnations list, so repeated lookups of one short PID return the same Java object until
 * it is removed. setPersistentLinks must run before any other call, because nearly every method
 * casts and uses _catalog and passes this home's own _pid to the catalog as the key of its storage
 * area. Storage objects and references call back into refresh, flush, is_stored, deref and
 * remove_storage_type to move state between memory and catalog entries.
 */
package file.org.openorb.notify.persistence;

import java.util.ArrayList;
import java.util.Iterator;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosNotifyChannelAdmin.ProxyType;
import org.omg.CosPersistentState.CatalogBase;
import org.omg.CosPersistentState.NotFound;
import org.omg.CosPersistentState.StorageObject;
import org.omg.CosPersistentState.StorageObjectRef;
import org.omg.CosPersistentState.YieldRef;
import org.openorb.notify.persistence.ProxySupplier;
import org.openorb.notify.persistence.ProxySupplierHome;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.PersistenceException;
import org.openorb.pss.connector.file.FileCatalogBase;
import org.openorb.pss.connector.file.NotFoundException;
import org.openorb.pss.connector.file.PersistentObject;
import org.openorb.pss.connector.file.PersistentObjectHome;

/**
 * Storage home local to the process (a LocalObject) that implements both the typed
 * ProxySupplierHome and the connector's PersistentObjectHome.
 */
public class ProxySupplierHomeBase
    extends LocalObject
    implements ProxySupplierHome, PersistentObjectHome
{
    /**
     * Cache of live incarnations, each cast to PersistentObject when read; every access holds this
     * list's own monitor, so lookup, registration, removal and refreshAll do not interleave.
     */
    private final ArrayList _incarnations = new ArrayList();
    private CatalogBase _catalog;
    private PID _pid;

    /**
     * Returns the cached incarnation whose PID matches short_pid, otherwise asks the catalog to
     * load one and caches it; throws NotFound when the catalog has no such entry.
     */
    public Object find_by_short_pid( byte[] short_pid ) throws NotFound
    {
        synchronized( _incarnations )
        {
            Iterator it = _incarnations.iterator();
            PersistentObject tmp;
            while( it.hasNext() )
            {
                tmp = (PersistentObject) it.next();
                if( tmp.getPID().is_same_short( short_pid ) )
                {
                    return tmp;
                }
            }
        }

        // The catalog load runs outside the lock so a slow read does not block other lookups; two
        // threads may therefore load the same short PID at once, and the second scan below settles
        // which object is kept.
        Object result;
        try
        {
            result = ((FileCatalogBase) _catalog).incarnate( this, short_pid, "PSDL:openorb.org/notify/persistence/ProxySupplierBase:1.0" );
        }
        catch( NotFoundException ex )
        {
            // The connector's NotFoundException is turned into the CosPersistentState NotFound
            // that this method declares.
            throw new NotFound();
        }

        // Caches the loaded object so the next lookup of this pid skips the catalog, unless the
        // same short PID was registered meanwhile.
        synchronized( _incarnations )
        {
            Iterator it = _incarnations.iterator();
            while( it.hasNext() )
            {
                PersistentObject existing = (PersistentObject)it.next();
                if( existing.getPID().is_same_short( short_pid ) )
                {
                    return existing;
                }
            }
            register_type_incarnation( result );
        }

        return result;
    }
    public CatalogBase get_catalog()
    {
        return _catalog;
    }

    /**
     * Creates a new storage object and caches it before assigning each state member in turn, so
     * the object can already be found by its short PID while it is being filled.
     */
    public ProxySupplierBase _create( org.openorb.notify.persistence.ReferenceInfo[] filters, org.openorb.notify.persistence.ReferenceInfo[] mapping_filters, int next_filter_id, org.openorb.notify.persistence.EventTypeInfo[] event_types, int id, int admin_id, org.omg.CosNotifyChannelAdmin.ProxyType type, org.omg.CORBA.Object connected_consumer, boolean is_connected, org.omg.CosNotification.Property[] qos_properties )
    {
        ProxySupplierBase result = (ProxySupplierBase) ((FileCatalogBase) _catalog).create_object( this, "PSDL:openorb.org/notify/persistence/ProxySupplierBase:1.0" );
        register_type_incarnation( result );

        result.filters( filters );
        result.mapping_filters( mapping_filters );
        result.next_filter_id( next_filter_id );
        result.event_types( event_types );
        result.id( id );
        result.admin_id( admin_id );
        result.type( type );
        result.connected_consumer( connected_consumer );
        result.is_connected( is_connected );
        result.qos_properties( qos_properties );

        return result;
    }

    /**
     * Creates and caches a storage object with no state assigned, leaving every member to the
     * caller.
     */
    public ProxySupplierBase _create()
    {
        ProxySupplierBase result = (ProxySupplierBase) ((FileCatalogBase) _catalog).create_object( this, "PSDL:openorb.org/notify/persistence/ProxySupplierBase:1.0" );
        register_type_incarnation( result );

        return result;
    }

    /**
     * Same creation as the ten-argument _create, but returns a reference built from the new
     * object's full PID; that reference finds its home through the catalog's find_home_base rather
     * than being given this home directly.
     */
    public ProxySupplierBaseRef _create( org.openorb.notify.persistence.ReferenceInfo[] filters, org.openorb.notify.persistence.ReferenceInfo[] mapping_filters, int next_filter_id, org.openorb.notify.persistence.EventTypeInfo[] event_types, int id, int admin_id, org.omg.CosNotifyChannelAdmin.ProxyType type, org.omg.CORBA.Object connected_consumer, boolean is_connected, org.omg.CosNotification.Property[] qos_properties, YieldRef yr )
    {
        ProxySupplierBase obj = _create( filters, mapping_filters, next_filter_id, event_types, id, admin_id, type, connected_consumer, is_connected, qos_properties );
        return new ProxySupplierBaseRef( obj.get_pid(), _catalog );
    }
    public ProxySupplierBaseRef _create( YieldRef yr )
    {
        ProxySupplierBase obj = _create();
        return new ProxySupplierBaseRef( obj.get_pid(), _catalog );
    }
    /**
     * Same creation as the ten-argument _create with the arguments in a different order; the
     * members are also assigned in a different order.
     */
    public ProxySupplier create( int id, int admin_id, ProxyType type, org.omg.CORBA.Object connected_consumer, boolean is_connected, org.omg.CosNotification.Property[] qos_properties, org.openorb.notify.persistence.ReferenceInfo[] filters, org.openorb.notify.persistence.ReferenceInfo[] mapping_filters, int next_filter_id, org.openorb.notify.persistence.EventTypeInfo[] event_types )
    {
        ProxySupplierBase result = (ProxySupplierBase) ((FileCatalogBase) _catalog).create_object( this, "PSDL:openorb.org/notify/persistence/ProxySupplierBase:1.0" );
        register_type_incarnation( result );

        result.id( id );
        result.admin_id( admin_id );
        result.type( type );
        result.connected_consumer( connected_consumer );
        result.is_connected( is_connected );
        result.qos_properties( qos_properties );
        result.filters( filters );
        result.mapping_filters( mapping_filters );
        result.next_filter_id( next_filter_id );
        result.event_types( event_types );

        return result;
    }

    public void setPersistentLinks( CatalogBase catalog, PID pid )
    {
        _catalog = catalog;
        _pid = pid;
    }

    /**
     * Builds a reference from a full PID; the reference resolves its home through the catalog, not
     * through this instance.
     */
    public StorageObjectRef create_reference( byte[] pid )
    {
        return new ProxySupplierBaseRef( pid, _catalog );
    }

    /**
     * Unlike _create and create, the object returned here is not registered in the cache.
     */
    public StorageObject create_object()
    {
        return ((FileCatalogBase) _catalog).create_empty_object( this, "PSDL:openorb.org/notify/persistence/ProxySupplierBase:1.0" );
    }

    public PID getPID()
    {
        return _pid;
    }

    public void remove_storage_type( PID pid )
        throws NotFoundException
    {
        // The cache entry is dropped before the catalog delete, so even when delete throws
        // NotFoundException no incarnation for that PID stays cached.
        unregister_type_incarnation( pid );
        ((FileCatalogBase) _catalog).delete( _pid, pid );
    }

    public boolean is_stored( PID pid )
    {
        return ((FileCatalogBase) _catalog).stored( _pid, pid );
    }

    /**
     * Reloads one object's state from its catalog entry, keyed by this home's PID and the object's
     * PID; a missing entry becomes PersistenceException minor code 1 with COMPLETED_NO.
     */
    public void refresh( PersistentObject storage_type )
    {
        InputStream entry = null;
        try
        {
            entry = ((FileCatalogBase) _catalog).entry( _pid, storage_type.getPID() );
            storage_type.read( entry );
        }
        catch( NotFoundException ex )
        {
            throw new PersistenceException( 1, CompletionStatus.COMPLETED_NO );
        }
    }

    /**
     * Refreshes every cached incarnation while holding the cache lock; the first refresh that
     * throws stops the loop and leaves later entries unrefreshed.
     */
    public void refreshAll()
    {
        synchronized( _incarnations )
        {
            Iterator it = _incarnations.iterator();
            while( it.hasNext() )
            {
                refresh( (PersistentObject) it.next() );
            }
        }
    }
    /**
     * Writes an object's full state into a fresh catalog entry and then stores that entry; it
     * refuses with minor code 6 unless the catalog's access mode is 1.
     */
    public void flush( PersistentObject storage_type )
    {
        if( _catalog.access_mode() != 1 )
        {
            throw new PersistenceException( "Bad access mode.", 6, CompletionStatus.COMPLETED_NO );
        }
        OutputStream entry = ((FileCatalogBase) _catalog).create_new_entry( _pid, storage_type.getPID() );
        storage_type.write( entry );
        ((FileCatalogBase) _catalog).entry( _pid, storage_type.getPID(), entry );
    }

    /**
     * Resolves a PID through its short form; a missing object gives null, the dangling case
     * described on ProxySupplierBaseRef.deref.
     */
    public StorageObject deref( PID pid )
    {
        try
        {
            return (StorageObject) find_by_short_pid( pid.short_value() );
        }
        catch( NotFound ex )
        {
            return null;
        }
    }

    private void register_type_incarnation( Object incarnation )
    {
        synchronized( _incarnations )
        {
            _incarnations.add( incarnation );
        }
    }

    /**
     * Removes every cached entry whose full PID matches, comparing with is_same rather than the
     * is_same_short used by lookups, then trims the list's capacity.
     */
    private void unregister_type_incarnation( PID pid )
    {
        synchronized( _incarnations )
        {
            PersistentObject tmp;
            Iterator it = _incarnations.iterator();            
            while( it.hasNext() )
            {
                tmp = (PersistentObject) it.next();
                if( tmp.getPID().is_same( pid ) )
                {
                    it.remove();
                }
            }
            _incarnations.trimToSize();
        }
    }
}
