package file.org.openorb.notify.persistence;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.PropertyHelper;
import org.omg.CosNotifyChannelAdmin.ProxyTypeHelper;
import org.omg.CosPersistentState.StorageHomeBase;
import org.openorb.notify.persistence.EventTypeInfo;
import org.openorb.notify.persistence.EventTypeInfoHelper;
import org.openorb.notify.persistence.ReferenceInfo;
import org.openorb.notify.persistence.ReferenceInfoHelper;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.PersistenceException;
import org.openorb.pss.connector.file.NotFoundException;
import org.openorb.pss.connector.file.PersistentObject;
import org.openorb.pss.connector.file.PersistentObjectHome;

/**
 * The File Store Implementation base class.
 */
public class ProxyConsumerBase
    implements org.openorb.notify.persistence.ProxyConsumer,
    PersistentObject
{
    protected org.openorb.notify.persistence.ReferenceInfo[] _filters_state;

    protected org.openorb.notify.persistence.ReferenceInfo[] _mapping_filters_state;

    protected int _next_filter_id_state;

    protected org.openorb.notify.persistence.EventTypeInfo[] _event_types_state;

    protected int _id_state;

    protected int _admin_id_state;

    protected org.omg.CosNotifyChannelAdmin.ProxyType _type_state;

    protected org.omg.CORBA.Object _connected_supplier_state;

    protected boolean _is_connected_state;

    protected org.omg.CosNotification.Property[] _qos_properties_state;

    private PID _pid;

    private StorageHomeBase _home_base;

    /**
     * Non-null marks this object as embedded. Removal, existence, PID access, refresh and flush
     * then follow the container rather than the home.
     */
    private PersistentObject _container = null;

    /**
     * Creates an instance of this class.
     */
    public ProxyConsumerBase()
    {
    }

    /**
     * Lifecycle method.
     */
    public void embeddedBuilder()
    {
    }

    /**
     * Deletes the storage object.
     */
    public void destroy_object()
    {
        // An embedded object has no entry of its own to delete.
        if( _container != null )
        {
            // embedded objects are only removed when their
            // container objectis removed, so this call must
            // be ignored.
            return;
        }

        // A NotFoundException is swallowed, so destroying an already removed object does nothing.
        try
        {
            ((PersistentObjectHome)_home_base).remove_storage_type( _pid );
        }
        catch( NotFoundException nfe )
        {
        }
    }

    /**
     * Reports whether the storage object is stored.
     */
    public boolean object_exists()
    {
        // Embedded objects report true without consulting the store.
        if( _container != null )
        {
            // embedded objects are pseudo identities of their
            // container objects and so are assumed to exist
            // independently of their container
            return true;
        }

        return ((PersistentObjectHome)_home_base).is_stored( _pid );
    }

    /**
     * Gets the PID of this object.
     */
    public byte[] get_pid()
    {
        // embedded objects only return a valid PID when referenced
        // through a valid reference. Otherwise, this must throw a
        // PersistenceFailure exception

        if( _container != null )
        {
            // Embedded objects have no PID of their own. This throws minor code 10 with
            // COMPLETED_NO.
            throw new PersistenceException( "Null container.",
                                 10, CompletionStatus.COMPLETED_NO );
        }
        return _pid.value();
    }

    /**
     * Gets the short PID of this object.
     */
    public byte[] get_short_pid()
    {
        // embedded objects only return a valid PID when referenced
        // through a valid reference. Otherwise, this must throw a
        // PersistenceFailure exception

        if( _container != null )
        {
            // Same rule as get_pid: embedded objects throw minor code 10.
            throw new PersistenceException( "Null container.",
                                 10, CompletionStatus.COMPLETED_NO );
        }
        return _pid.short_value();
    }

    /**
     * Gets the storage home of this object.
     */
    public StorageHomeBase get_storage_home()
    {
        return _home_base;
    }

    /**
     * Gets the state element of the filters structure element.
     * @return Value of the state element.
     */
    public final org.openorb.notify.persistence.ReferenceInfo[] filters()
    {
        return _filters_state;
    }

    /**
     * Gets the state element of the filters structure element.
     * Accesses an incarnation for update.
     * @return Value of the state element.
     */
    public final org.openorb.notify.persistence.ReferenceInfo[] filters( org.omg.CosPersistentState.ForUpdate a_lock )
    {
        // refresh the incarnation
        refreshIncarnation();

        return _filters_state;
    }

    /**
     * Sets the state element of the filters structure element.
     * @param value New value of the state element.
     */
    public final void filters( org.openorb.notify.persistence.ReferenceInfo[] value )
    {
        _filters_state = value;
        // Each setter flushes the whole object, not just this field. Setting N fields one after
        // another can write the entry up to N times.
        flushIncarnation();
    }

    /**
     * Gets the state element of the mapping_filters structure element.
     * @return Value of the state element.
     */
    public final org.openorb.notify.persistence.ReferenceInfo[] mapping_filters()
    {
        return _mapping_filters_state;
    }

    /**
     * Gets the state element of the mapping_filters structure element.
     * Accesses an incarnation for update.
     * @return Value of the state element.
     */
    public final org.openorb.notify.persistence.ReferenceInfo[] mapping_filters( org.omg.CosPersistentState.ForUpdate a_lock )
    {
        // refresh the incarnation
        refreshIncarnation();

        return _mapping_filters_state;
    }

    /**
     * Sets the state element of the mapping_filters structure element.
     * @param value New value of the state element.
     */
    public final void mapping_filters( org.openorb.notify.persistence.ReferenceInfo[] value )
    {
        _mapping_filters_state = value;
        flushIncarnation();
    }

    /**
     * Gets the state element of the next_filter_id structure element.
     * @return Value of the state element.
     */
    public final int next_filter_id()
    {
        return _next_filter_id_state;
    }

    /**
     * Sets the state element of the next_filter_id structure element.
     * @param value New value of the state element.
     */
    public final void next_filter_id( int value )
    {
        _next_filter_id_state = value;
        flushIncarnation();
    }

    /**
     * Gets the state element of the event_types structure element.
     * @return Value of the state element.
     */
    public final org.openorb.notify.persistence.EventTypeInfo[] event_types()
    {
        return _event_types_state;
    }

    /**
     * Gets the state element of the event_types structure element.
     * Accesses an incarnation for update.
     * @return Value of the state element.
     */
    public final org.openorb.notify.persistence.EventTypeInfo[] event_types( org.omg.CosPersistentState.ForUpdate a_lock )
    {
        // refresh the incarnation
        refreshIncarnation();

        return _event_types_state;
    }

    /**
     * Sets the state element of the event_types structure element.
     * @param value New value of the state element.
     */
    public final void event_types( org.openorb.notify.persistence.EventTypeInfo[] value )
    {
        _event_types_state = value;
        flushIncarnation();
    }

    /**
     * Gets the state element of the id structure element.
     * @return Value of the state element.
     */
    public final int id()
    {
        return _id_state;
    }

    /**
     * Sets the state element of the id structure element.
     * @param value New value of the state element.
     */
    public final void id( int value )
    {
        _id_state = value;
        flushIncarnation();
    }

    /**
     * Gets the state element of the admin_id structure element.
     * @return Value of the state element.
     */
    public final int admin_id()
    {
        return _admin_id_state;
    }

    /**
     * Sets the state element of the admin_id structure element.
     * @param value New value of the state element.
     */
    public final void admin_id( int value )
    {
        _admin_id_state = value;
        flushIncarnation();
    }

    /**
     * Gets the state element of the type structure element.
     * @return Value of the state element.
     */
    public final org.omg.CosNotifyChannelAdmin.ProxyType type()
    {
        return _type_state;
    }

    /**
     * Gets the state element of the type structure element.
     * Accesses an incarnation for update.
     * @return Value of the state element.
     */
    public final org.omg.CosNotifyChannelAdmin.ProxyType type( org.omg.CosPersistentState.ForUpdate a_lock )
    {
        // refresh the incarnation
        refreshIncarnation();

        return _type_state;
    }

    /**
     * Sets the state element of the type structure element.
     * @param value New value of the state element.
     */
    public final void type( org.omg.CosNotifyChannelAdmin.ProxyType value )
    {
        _type_state = value;
        flushIncarnation();
    }

    /**
     * Gets the state element of the connected_supplier structure element.
     * @return Value of the state element.
     */
    public final org.omg.CORBA.Object connected_supplier()
    {
        return _connected_supplier_state;
    }

    /**
     * Sets the state element of the connected_supplier structure element.
     * @param value New value of the state element.
     */
    public final void connected_supplier( org.omg.CORBA.Object value )
    {
        _connected_supplier_state = value;
        flushIncarnation();
    }

    /**
     * Gets the state element of the is_connected structure element.
     * @return Value of the state element.
     */
    public final boolean is_connected()
    {
        return _is_connected_state;
    }

    /**
     * Sets the state element of the is_connected structure element.
     * @param value New value of the state element.
     */
    public final void is_connected( boolean value )
    {
        _is_connected_state = value;
        flushIncarnation();
    }

    /**
     * Gets the state element of the qos_properties structure element.
     * @return Value of the state element.
     */
    public final org.omg.CosNotification.Property[] qos_properties()
    {
        return _qos_properties_state;
    }

    /**
     * Gets the state element of the qos_properties structure element.
     * Accesses an incarnation for update.
     * @return Value of the state element.
     */
    public final org.omg.CosNotification.Property[] qos_properties( org.omg.CosPersistentState.ForUpdate a_lock )
    {
        // refresh the incarnation
        refreshIncarnation();

        return _qos_properties_state;
    }

    /**
     * Sets the state element of the qos_properties structure element.
     * @param value New value of the state element.
     */
    public final void qos_properties( org.omg.CosNotification.Property[] value )
    {
        _qos_properties_state = value;
        flushIncarnation();
    }

    /**
     * Returns the PID of this object.
     * @return Persistent Identifier of this object.
     */
    public PID getPID()
    {
        return _pid;
    }

    /**
     * Must run before any store access, since _home_base is cast and used by destroy, exists,
     * refresh and flush.
     */
    public void setPersistentLinks( PID pid,
                                    StorageHomeBase home_base )
    {
        _pid = pid;
        _home_base = home_base;
    }

    public void write( OutputStream output )
    {
        // The field order and the ulong length prefixes must match read() exactly. Reordering
        // either side corrupts every stored entry. When reached through flushIncarnation, none of
        // the arrays read here is null.
        output.write_ulong( filters().length );
        for( int i=0; i<filters().length; i++ )
        {
            ReferenceInfoHelper.write( output, filters()[i] );
        }
        output.write_ulong( mapping_filters().length );
        for( int i=0; i<mapping_filters().length; i++ )
        {
            ReferenceInfoHelper.write( output, mapping_filters()[i] );
        }
        output.write_long( next_filter_id() );
        output.write_ulong( event_types().length );
        for( int i=0; i<event_types().length; i++ )
        {
            EventTypeInfoHelper.write( output, event_types()[i] );
        }
        output.write_long( id() );
        output.write_long( admin_id() );
        ProxyTypeHelper.write( output, type() );
        output.write_Object( connected_supplier() );
        output.write_boolean( is_connected() );
        output.write_ulong( qos_properties().length );
        for( int i=0; i<qos_properties().length; i++ )
        {
            PropertyHelper.write( output, qos_properties()[i] );
        }
    }

    public void read( InputStream input )
    {
        // read_ulong returns a Java int. A stored length above Integer.MAX_VALUE comes back
        // negative, and the array allocation then throws NegativeArraySizeException.
        int _filters_len = input.read_ulong();
        // State is assigned to the fields directly, not through the setters. Loading from the
        // store therefore never triggers a flush back to it.
        _filters_state = new ReferenceInfo[_filters_len];
        for( int i=0; i<_filters_state.length; i++ )
        {
            _filters_state[i] = ReferenceInfoHelper.read( input );
        }
        int _mapping_filters_len = input.read_ulong();
        _mapping_filters_state = new ReferenceInfo[_mapping_filters_len];
        for( int i=0; i<_mapping_filters_state.length; i++ )
        {
            _mapping_filters_state[i] = ReferenceInfoHelper.read( input );
        }
        _next_filter_id_state = input.read_long();
        int _event_types_len = input.read_ulong();
        _event_types_state = new EventTypeInfo[_event_types_len];
        for( int i=0; i<_event_types_state.length; i++ )
        {
            _event_types_state[i] = EventTypeInfoHelper.read( input );
        }
        _id_state = input.read_long();
        _admin_id_state = input.read_long();
        _type_state = ProxyTypeHelper.read( input );
        _connected_supplier_state = input.read_Object();
        _is_connected_state = input.read_boolean();
        int _qos_properties_len = input.read_ulong();
        _qos_properties_state = new Property[_qos_properties_len];
        for( int i=0; i<_qos_properties_state.length; i++ )
        {
            _qos_properties_state[i] =
                PropertyHelper.read( input );
        }
    }

    /**
     * Marks this object as embedded.
     * @param container container object reference
     */
    public void markAsEmbedded( PersistentObject container )
    {
        _container = container;
    }

    /**
     * Refreshes the state of this incarnation.
     */
    public void refreshIncarnation()
    {
        // The container reloads its full state, including this embedded part.
        if( _container != null )
        {
            // embedded objects can only be refreshed by
            // the containing object.
            _container.refreshIncarnation();
        }
        else
        {
            ((PersistentObjectHome)_home_base).refresh( this );
        }
    }

    public boolean checkForFlush()
{
        // True only when all five reference-typed fields are non-null. The int and boolean fields
        // always have a value. connected_supplier is not checked, so it may still be null when a
        // flush runs.
        if( _filters_state == null )
        {
            return false;
        }
        if( _mapping_filters_state == null )
        {
            return false;
        }
        if( _event_types_state == null )
        {
            return false;
        }
        if( _type_state == null )
        {
            return false;
        }
        if( _qos_properties_state == null )
        {
            return false;
        }
        return true;
    }

    /**
     * Flushes the state of this incarnation.
     */
    public void flushIncarnation()
    {
        // An embedded object delegates to its container. checkForFlush is not applied on this
        // path.
        if( _container != null )
        {
            // embedded objects can only be flushed by
            // the containing object.
            _container.flushIncarnation();
        }
        else
        {
            // Flushing is skipped until checkForFlush passes. Setters called on a fresh object
            // change only memory until every checked field is set.
            if( !checkForFlush() )
                return;
            ((PersistentObjectHome)_home_base).flush( this );
        }
    }
}
