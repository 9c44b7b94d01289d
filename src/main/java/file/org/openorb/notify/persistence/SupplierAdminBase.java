/*
 * Holds the persistent state of one supplier admin as arrays, int counters and a filter operator,
 * and moves it between memory and a storage home. Each plain getter returns the in-memory copy,
 * each getter taking ForUpdate first reloads the whole object, and each setter stores the value
 * and then writes the whole object back. write and read encode the state as one CORBA stream in a
 * fixed member order, and the storage home calls them during flush and refresh. When
 * markAsEmbedded gives the object a container, reload and write-back are passed to that container,
 * destroy_object does nothing, object_exists answers true and the PID getters throw.
 */
package file.org.openorb.notify.persistence;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosNotification.PropertyHelper;
import org.omg.CosNotifyChannelAdmin.InterFilterGroupOperatorHelper;
import org.omg.CosPersistentState.ForUpdate;
import org.omg.CosPersistentState.StorageHomeBase;
import org.openorb.notify.persistence.ConnectionInfoHelper;
import org.openorb.notify.persistence.EventTypeInfoHelper;
import org.openorb.notify.persistence.ReferenceInfoHelper;
import org.openorb.notify.persistence.SupplierAdmin;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.PersistenceException;
import org.openorb.pss.connector.file.NotFoundException;
import org.openorb.pss.connector.file.PersistentObject;
import org.openorb.pss.connector.file.PersistentObjectHome;

/**
 * Storage object whose links to storage, _pid and _home_base, are set by its home through
 * setPersistentLinks.
 */
public class SupplierAdminBase
    implements SupplierAdmin, PersistentObject
{
    //
    // Valuetype member declarations
    //

        protected org.openorb.notify.persistence.ReferenceInfo[] _filters_state;
    
        /**
         * This and the other array fields are written as a length followed by their elements; any
         * of them left null stops every write-back of this object, see checkForFlush.
         */
        protected org.openorb.notify.persistence.ReferenceInfo[] _mapping_filters_state;
    
        /**
         * Counters such as this one are primitives, so they start at 0 and never block write-back.
         */
        protected int _next_filter_id_state;
    
        protected org.openorb.notify.persistence.EventTypeInfo[] _event_types_state;
    
        protected int _id_state;
    
        protected int _channel_id_state;
    
        /**
         * Reference-typed like the arrays, so it too must be non-null before any write-back
         * happens.
         */
        protected org.omg.CosNotifyChannelAdmin.InterFilterGroupOperator _filter_operator_state;
    
        protected org.omg.CosNotification.Property[] _qos_properties_state;
    
        protected org.openorb.notify.persistence.ConnectionInfo[] _pull_consumers_state;
    
        protected org.openorb.notify.persistence.ConnectionInfo[] _push_consumers_state;
    
        protected int _next_pull_consumer_id_state;
    
        protected int _next_push_consumer_id_state;
    
    public void embeddedBuilder()
    {
    }    
    //
    // StorageObject implementation
    //

    public void destroy_object()
    {
        if( _container != null )
        {
            // this valuetype is owned by another valuetype
            return;
        }

        // A NotFoundException from the home is swallowed, so destroying an already deleted object
        // returns normally.
        try
        {
            ((PersistentObjectHome) _home_base).remove_storage_type( _pid );
        }
        catch( NotFoundException ex )
        {
            // if it doesn't exists, don't bother
        }
    }

    /**
     * An embedded object answers true without consulting the home; a top-level one asks the home
     * whether its PID is stored.
     */
    public boolean object_exists()
    {
        if( _container != null )
        {
            return true;
        }
        return ((PersistentObjectHome) _home_base).is_stored( _pid );
    }

    /**
     * Throws PersistenceException minor code 10 for an embedded object; only a top-level object
     * returns its PID bytes.
     */
    public byte[] get_pid()
    {
        if( _container != null )
        {
            throw new PersistenceException( "Null container.", 10, CompletionStatus.COMPLETED_NO );
        }
        return _pid.value();
    }

    public byte[] get_short_pid()
    {
        if( _container != null )
        {
            throw new PersistenceException( "Null container.", 10, CompletionStatus.COMPLETED_NO );
        }
        return _pid.short_value();
    }

    public StorageHomeBase get_storage_home()
    {
        return _home_base;
    }
    //
    // Attributes accessors implementation.
    //
    public final org.openorb.notify.persistence.ReferenceInfo[] filters() { return _filters_state; }

    /**
     * The ForUpdate form reloads the whole object from storage before returning, so the array
     * reflects the stored state; the plain form above never touches storage.
     */
    public final org.openorb.notify.persistence.ReferenceInfo[] filters( ForUpdate fu )
    {
        refreshIncarnation();
        return _filters_state;
    }
    /**
     * Every setter writes back the whole object, not just this member, so setting n members in a
     * row performs up to n full writes.
     */
    public final void filters( org.openorb.notify.persistence.ReferenceInfo[] _arg )
    {
        _filters_state = _arg;
        flushIncarnation();
    }

    public final org.openorb.notify.persistence.ReferenceInfo[] mapping_filters() { return _mapping_filters_state; }

    public final org.openorb.notify.persistence.ReferenceInfo[] mapping_filters( ForUpdate fu )
    {
        refreshIncarnation();
        return _mapping_filters_state;
    }
    public final void mapping_filters( org.openorb.notify.persistence.ReferenceInfo[] _arg )
    {
        _mapping_filters_state = _arg;
        flushIncarnation();
    }

    public final int next_filter_id() { return _next_filter_id_state; }

    public final void next_filter_id( int _arg )
    {
        _next_filter_id_state = _arg;
        flushIncarnation();
    }

    public final org.openorb.notify.persistence.EventTypeInfo[] event_types() { return _event_types_state; }

    public final org.openorb.notify.persistence.EventTypeInfo[] event_types( ForUpdate fu )
    {
        refreshIncarnation();
        return _event_types_state;
    }
    public final void event_types( org.openorb.notify.persistence.EventTypeInfo[] _arg )
    {
        _event_types_state = _arg;
        flushIncarnation();
    }

    public final int id() { return _id_state; }

    public final void id( int _arg )
    {
        _id_state = _arg;
        flushIncarnation();
    }

    public final int channel_id() { return _channel_id_state; }

    public final void channel_id( int _arg )
    {
        _channel_id_state = _arg;
        flushIncarnation();
    }

    public final org.omg.CosNotifyChannelAdmin.InterFilterGroupOperator filter_operator() { return _filter_operator_state; }

    public final org.omg.CosNotifyChannelAdmin.InterFilterGroupOperator filter_operator( ForUpdate fu )
    {
        refreshIncarnation();
        return _filter_operator_state;
    }
    public final void filter_operator( org.omg.CosNotifyChannelAdmin.InterFilterGroupOperator _arg )
    {
        _filter_operator_state = _arg;
        flushIncarnation();
    }

    public final org.omg.CosNotification.Property[] qos_properties() { return _qos_properties_state; }

    public final org.omg.CosNotification.Property[] qos_properties( ForUpdate fu )
    {
        refreshIncarnation();
        return _qos_properties_state;
    }
    public final void qos_properties( org.omg.CosNotification.Property[] _arg )
    {
        _qos_properties_state = _arg;
        flushIncarnation();
    }

    public final org.openorb.notify.persistence.ConnectionInfo[] pull_consumers() { return _pull_consumers_state; }

    public final org.openorb.notify.persistence.ConnectionInfo[] pull_consumers( ForUpdate fu )
    {
        refreshIncarnation();
        return _pull_consumers_state;
    }
    public final void pull_consumers( org.openorb.notify.persistence.ConnectionInfo[] _arg )
    {
        _pull_consumers_state = _arg;
        flushIncarnation();
    }

    public final org.openorb.notify.persistence.ConnectionInfo[] push_consumers() { return _push_consumers_state; }

    public final org.openorb.notify.persistence.ConnectionInfo[] push_consumers( ForUpdate fu )
    {
        refreshIncarnation();
        return _push_consumers_state;
    }
    public final void push_consumers( org.openorb.notify.persistence.ConnectionInfo[] _arg )
    {
        _push_consumers_state = _arg;
        flushIncarnation();
    }

    public final int next_pull_consumer_id() { return _next_pull_consumer_id_state; }

    public final void next_pull_consumer_id( int _arg )
    {
        _next_pull_consumer_id_state = _arg;
        flushIncarnation();
    }

    public final int next_push_consumer_id() { return _next_push_consumer_id_state; }

    public final void next_push_consumer_id( int _arg )
    {
        _next_push_consumer_id_state = _arg;
        flushIncarnation();
    }

    private PID _pid;
    private StorageHomeBase _home_base;

    public PID getPID()
    {
        return _pid;
    }
    
    /**
     * Called to bind this object to its PID and home; refresh, flush, destroy_object,
     * object_exists and the PID getters of a top-level object all rely on these two links.
     */
    public void setPersistentLinks( PID pid, StorageHomeBase home )
    {
        _pid = pid;
        _home_base = home;
    }
    
    public void write( OutputStream out )
    {
        // The order of fields here must match read exactly, since the stream carries no field
        // names. Example: two filters and no mapping filters give ulong 2, two ReferenceInfo
        // records, then ulong 0, followed directly by the long next_filter_id.
        out.write_ulong( filters().length );
        int i;
        for( i = 0; i < filters().length; i++)
        {
            ReferenceInfoHelper.write( out, filters()[ i ] ); 
        }
        out.write_ulong( mapping_filters().length );
        for( i = 0; i < mapping_filters().length; i++)
        {
            ReferenceInfoHelper.write( out, mapping_filters()[ i ] ); 
        }
        out.write_long( next_filter_id() ); 
        out.write_ulong( event_types().length );
        for( i = 0; i < event_types().length; i++)
        {
            EventTypeInfoHelper.write( out, event_types()[ i ] ); 
        }
        out.write_long( id() ); 
        out.write_long( channel_id() ); 
        // The operator goes through its helper, which needs a non-null value; flushIncarnation
        // reaches the home's flush only after checkForFlush has confirmed that.
        InterFilterGroupOperatorHelper.write( out, filter_operator() );
        out.write_ulong( qos_properties().length );
        for( i = 0; i < qos_properties().length; i++)
        {
            PropertyHelper.write( out, qos_properties()[ i ] ); 
        }
        out.write_ulong( pull_consumers().length );
        for( i = 0; i < pull_consumers().length; i++)
        {
            ConnectionInfoHelper.write( out, pull_consumers()[ i ] ); 
        }
        out.write_ulong( push_consumers().length );
        for( i = 0; i < push_consumers().length; i++)
        {
            ConnectionInfoHelper.write( out, push_consumers()[ i ] ); 
        }
        out.write_long( next_pull_consumer_id() ); 
        out.write_long( next_push_consumer_id() ); 
    }

    /**
     * Replaces every field from the stream in the order write produced them; a stored length of 0
     * yields an empty array rather than null, so the array fields come back non-null after a
     * reload.
     */
    public void read( InputStream in )
    {
        int filters_size = in.read_ulong();
        _filters_state = new org.openorb.notify.persistence.ReferenceInfo[ filters_size ];
        int i;
        for( i = 0; i < _filters_state.length; i++)
        {
            _filters_state[ i ] = ReferenceInfoHelper.read( in ); 
        }
        int mapping_filters_size = in.read_ulong();
        _mapping_filters_state = new org.openorb.notify.persistence.ReferenceInfo[ mapping_filters_size ];
        for( i = 0; i < _mapping_filters_state.length; i++)
        {
            _mapping_filters_state[ i ] = ReferenceInfoHelper.read( in ); 
        }
        _next_filter_id_state = in.read_long(); 
        int event_types_size = in.read_ulong();
        _event_types_state = new org.openorb.notify.persistence.EventTypeInfo[ event_types_size ];
        for( i = 0; i < _event_types_state.length; i++)
        {
            _event_types_state[ i ] = EventTypeInfoHelper.read( in ); 
        }
        _id_state = in.read_long(); 
        _channel_id_state = in.read_long(); 
        _filter_operator_state = InterFilterGroupOperatorHelper.read( in );
        int qos_properties_size = in.read_ulong();
        _qos_properties_state = new org.omg.CosNotification.Property[ qos_properties_size ];
        for( i = 0; i < _qos_properties_state.length; i++)
        {
            _qos_properties_state[ i ] = PropertyHelper.read( in ); 
        }
        int pull_consumers_size = in.read_ulong();
        _pull_consumers_state = new org.openorb.notify.persistence.ConnectionInfo[ pull_consumers_size ];
        for( i = 0; i < _pull_consumers_state.length; i++)
        {
            _pull_consumers_state[ i ] = ConnectionInfoHelper.read( in ); 
        }
        int push_consumers_size = in.read_ulong();
        _push_consumers_state = new org.openorb.notify.persistence.ConnectionInfo[ push_consumers_size ];
        for( i = 0; i < _push_consumers_state.length; i++)
        {
            _push_consumers_state[ i ] = ConnectionInfoHelper.read( in ); 
        }
        _next_pull_consumer_id_state = in.read_long(); 
        _next_push_consumer_id_state = in.read_long(); 
    }

    //
    // Embedded storage manager section.
    //

    
    private PersistentObject _container = null;

    /**
     * Once a container is set, refresh and flush requests from this object go to the container
     * instead of to this object's home.
     */
    public void markAsEmbedded( PersistentObject container )
    {
        _container = container;
    }

    /**
     * Reload is passed upward for an embedded object; otherwise the home rereads this object's
     * catalog entry and calls read on it.
     */
    public void refreshIncarnation()
    {
        if( _container != null )
        {
            _container.refreshIncarnation();
        }
        else
        {
            ((PersistentObjectHome) _home_base).refresh( this );
        }
    } 

    /**
     * Reports whether write can run: write reads the length of each array and passes the operator
     * to its helper, so a null in any of these seven fields would fail the write; the int counters
     * need no check.
     */
    public boolean checkForFlush()
    {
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
        if( _filter_operator_state == null )
        {
            return false;
        }
        if( _qos_properties_state == null )
        {
            return false;
        }
        if( _pull_consumers_state == null )
        {
            return false;
        }
        if( _push_consumers_state == null )
        {
            return false;
        }
        return true;
    }

    /**
     * For a top-level object, silently skips the write until all seven reference fields are set.
     * Example: filling a fresh object through setters, the calls to filters, mapping_filters, id
     * and so on each return without writing until the last missing reference field is assigned,
     * and from then on each setter writes the full state.
     */
    public void flushIncarnation()
    {
        // An embedded object never writes itself; it passes the request to its container.
        if( _container != null )
        {
            _container.flushIncarnation();
        }
        else
        {
            if( checkForFlush() == false )
            {
                return;
            }
            
            ((PersistentObjectHome) _home_base).flush( this );
        }
    }
}
