/*
 * Holds the persistent state of an event channel for a file-based storage connector and keeps it
 * in step with its storage home. Each field has a plain getter and a setter that stores the value
 * and then calls flushIncarnation. Each reference-typed field also has a ForUpdate getter that
 * first calls refreshIncarnation. write and read move the fields to and from a CORBA stream in one
 * fixed order, with each array preceded by its length. setPersistentLinks supplies the identity,
 * and once markAsEmbedded sets a container, refresh, flush, destroy and the existence check defer
 * to that container or are answered for it instead of the home.
 */
package file.org.openorb.notify.persistence;

import org.omg.CORBA.CompletionStatus;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.PropertyHelper;
import org.omg.CosPersistentState.ForUpdate;
import org.omg.CosPersistentState.StorageHomeBase;
import org.openorb.notify.persistence.ConnectionInfo;
import org.openorb.notify.persistence.ConnectionInfoHelper;
import org.openorb.notify.persistence.EventChannel;
import org.openorb.notify.persistence.EventTypeInfo;
import org.openorb.notify.persistence.EventTypeInfoHelper;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.PersistenceException;
import org.openorb.pss.connector.file.PersistentObject;
import org.openorb.pss.connector.file.PersistentObjectHome;

public class EventChannelBase
    implements EventChannel, PersistentObject
{
    /**
     * The thirteen _state fields below are the stored members; write and read handle them in
     * declaration order, and the eight reference-typed ones decide flushability in checkForFlush.
     */
    protected int _id_state;
    protected ConnectionInfo _def_consumer_admin_state;
    protected ConnectionInfo[] _consumer_admins_state;
    protected ConnectionInfo _def_supplier_admin_state;
    protected ConnectionInfo[] _supplier_admins_state;
    protected Property[] _qos_properties_state;
    protected Property[] _admin_properties_state;
    protected int _next_consumer_admin_id_state;
    protected int _next_supplier_admin_id_state;
    protected int _connected_consumers_state;
    protected int _connected_suppliers_state;
    protected EventTypeInfo[] _published_events_state;
    protected EventTypeInfo[] _subscribed_events_state;

    /**
     * Both stay null until setPersistentLinks; every home call casts _home_base to
     * PersistentObjectHome, so a home of another type fails with ClassCastException.
     */
    private PID _pid;
    private StorageHomeBase _home_base;

    public void embeddedBuilder()
    {
    }

    /**
     * An embedded object returns without touching the home; otherwise a NotFoundException from the
     * home is swallowed, so destroying a record that is already gone does not raise.
     */
    public void destroy_object()
    {

        if ( _container != null ) { return; }
        try {
            ((PersistentObjectHome)_home_base).remove_storage_type(_pid); }
        catch ( org.openorb.pss.connector.file.NotFoundException nfe ) {}


    }

    /**
     * An embedded object reports true without asking the home; otherwise the home's is_stored
     * answers for this PID.
     */
    public boolean object_exists()
    {

        if ( _container != null ) { return true; }

        return((PersistentObjectHome)_home_base).is_stored(_pid);

    }

    /**
     * With a container set this throws PersistenceException with minor code 10 and COMPLETED_NO;
     * otherwise it returns the full PID bytes.
     */
    public byte[] get_pid()
    {

        if ( _container != null ) {
            throw new PersistenceException(
            "Null container.", 10, CompletionStatus.COMPLETED_NO); }


        return _pid.value();

    }

    /**
     * Same container check as get_pid, then returns the short PID form, which EventChannelBaseRef
     * expands back to a full PID using the home's PID.
     */
    public byte[] get_short_pid()
    {

        if ( _container != null ) {
            throw new PersistenceException(
            "Null container.", 10, CompletionStatus.COMPLETED_NO); }


        return _pid.short_value();

    }

    public org.omg.CosPersistentState.StorageHomeBase get_storage_home()
    {

        return _home_base;

    }

    public final int id()
    {

        return( _id_state );

    }

    /**
     * Each setter stores first and flushes second, so the flush carries the new value; the flush
     * is skipped without error until checkForFlush passes.
     */
    public final void id( int value )
    {

        _id_state = value;

        flushIncarnation();

    }

    public final ConnectionInfo def_consumer_admin()
    {

        return( _def_consumer_admin_state );

    }

    /**
     * The ForUpdate overloads reload state from the home, or through the container, before
     * returning, so the caller gets stored values rather than possibly stale in-memory ones; the
     * lock argument itself is not read.
     */
    public final ConnectionInfo def_consumer_admin( ForUpdate lock )
    {

        refreshIncarnation();

        return( _def_consumer_admin_state );

    }

    public final void def_consumer_admin( ConnectionInfo value )
    {

        _def_consumer_admin_state = value;

        flushIncarnation();

    }

    public final ConnectionInfo[] consumer_admins()
    {

        return( _consumer_admins_state );

    }

    public final ConnectionInfo[] consumer_admins( ForUpdate lock )
    {

        refreshIncarnation();

        return( _consumer_admins_state );

    }

    public final void consumer_admins( ConnectionInfo[] value )
    {

        _consumer_admins_state = value;

        flushIncarnation();

    }

    public final ConnectionInfo def_supplier_admin()
    {

        return( _def_supplier_admin_state );

    }

    public final ConnectionInfo def_supplier_admin( ForUpdate lock )
    {

        refreshIncarnation();

        return( _def_supplier_admin_state );

    }

    public final void def_supplier_admin( ConnectionInfo value )
    {

        _def_supplier_admin_state = value;

        flushIncarnation();

    }

    public final ConnectionInfo[] supplier_admins()
    {

        return( _supplier_admins_state );

    }

    public final ConnectionInfo[] supplier_admins( ForUpdate lock )
    {

        refreshIncarnation();

        return( _supplier_admins_state );

    }

    public final void supplier_admins( ConnectionInfo[] value )
    {

        _supplier_admins_state = value;

        flushIncarnation();

    }

    public final Property[] qos_properties()
    {

        return( _qos_properties_state );

    }

    public final Property[] qos_properties( ForUpdate lock )
    {

        refreshIncarnation();

        return( _qos_properties_state );

    }

    public final void qos_properties( Property[] value )
    {

        _qos_properties_state = value;

        flushIncarnation();

    }

    public final Property[] admin_properties()
    {

        return( _admin_properties_state );

    }

    public final Property[] admin_properties( ForUpdate lock )
    {

        refreshIncarnation();

        return( _admin_properties_state );

    }

    public final void admin_properties( Property[] value )
    {

        _admin_properties_state = value;

        flushIncarnation();

    }

    /**
     * The int members have no ForUpdate overload, so reading them never triggers a refresh.
     */
    public final int next_consumer_admin_id()
    {

        return( _next_consumer_admin_id_state );

    }

    public final void next_consumer_admin_id( int value )
    {

        _next_consumer_admin_id_state = value;

        flushIncarnation();

    }

    public final int next_supplier_admin_id()
    {

        return( _next_supplier_admin_id_state );

    }

    public final void next_supplier_admin_id( int value )
    {

        _next_supplier_admin_id_state = value;

        flushIncarnation();

    }

    public final int connected_consumers()
    {

        return( _connected_consumers_state );

    }

    public final void connected_consumers( int value )
    {

        _connected_consumers_state = value;

        flushIncarnation();

    }

    public final int connected_suppliers()
    {

        return( _connected_suppliers_state );

    }

    public final void connected_suppliers( int value )
    {

        _connected_suppliers_state = value;

        flushIncarnation();

    }

    public final EventTypeInfo[] published_events()
    {

        return( _published_events_state );

    }

    public final EventTypeInfo[] published_events( ForUpdate lock )
    {

        refreshIncarnation();

        return( _published_events_state );

    }

    public final void published_events( EventTypeInfo[] value )
    {

        _published_events_state = value;

        flushIncarnation();

    }

    public final EventTypeInfo[] subscribed_events()
    {

        return( _subscribed_events_state );

    }

    public final EventTypeInfo[] subscribed_events( ForUpdate lock )
    {

        refreshIncarnation();

        return( _subscribed_events_state );

    }

    public final void subscribed_events( EventTypeInfo[] value )
    {

        _subscribed_events_state = value;

        flushIncarnation();

    }

    public org.openorb.pss.connector.PID getPID()
    {
        return _pid;
    }

    /**
     * Must run before any call that reaches the home, such as object_exists, get_pid or a
     * non-embedded flush.
     */
    public void setPersistentLinks(
        org.openorb.pss.connector.PID pid,
        org.omg.CosPersistentState.StorageHomeBase home_base )
    {

        _pid = pid;

        _home_base = home_base;
    }

    /**
     * Writes fields in the exact order read expects: id, default consumer admin, consumer admins,
     * default supplier admin, supplier admins, QoS then admin properties, the four ints, then
     * published and subscribed events. Each array goes out as a ulong count followed by its
     * elements, so two consumer admins become a count of 2 followed by two ConnectionInfo records.
     * Every array's length is read, so each must be non-null.
     */
    public void write(org.omg.CORBA.portable.OutputStream os)
    {
        os.write_long( id() );

        ConnectionInfoHelper.write( os, def_consumer_admin() );

        os.write_ulong( consumer_admins().length );

        for ( int i = 0; i < consumer_admins().length; i++ )
        ConnectionInfoHelper.write( os, consumer_admins()[i] );

        ConnectionInfoHelper.write( os, def_supplier_admin() );

        os.write_ulong( supplier_admins().length );

        for ( int i = 0; i < supplier_admins().length; i++ )
        ConnectionInfoHelper.write( os, supplier_admins()[i] );

        os.write_ulong( qos_properties().length );

        for ( int i = 0; i < qos_properties().length; i++ )
        PropertyHelper.write( os, qos_properties()[i] );

        os.write_ulong( admin_properties().length );

        for ( int i = 0; i < admin_properties().length; i++ )
        PropertyHelper.write( os, admin_properties()[i] );

        os.write_long( next_consumer_admin_id() );

        os.write_long( next_supplier_admin_id() );

        os.write_long( connected_consumers() );

        os.write_long( connected_suppliers() );

        os.write_ulong( published_events().length );

        for ( int i = 0; i < published_events().length; i++ )
        EventTypeInfoHelper.write( os, published_events()[i] );

        os.write_ulong( subscribed_events().length );

        for ( int i = 0; i < subscribed_events().length; i++ )
        EventTypeInfoHelper.write( os, subscribed_events()[i] );

    }

    /**
     * Mirrors write field by field; changing the order in one without the other misreads every
     * field after the change. Fields are assigned directly rather than through the setters, so
     * loading never triggers flushIncarnation.
     */
    public void read(org.omg.CORBA.portable.InputStream is)
    {
        _id_state = is.read_long();

        _def_consumer_admin_state = ConnectionInfoHelper.read(is);

        // A count of 0 yields an empty array rather than null; a ulong count above
        // Integer.MAX_VALUE reads back negative in Java and the allocation throws
        // NegativeArraySizeException.
        int _consumer_admins_state_size = is.read_ulong();

        _consumer_admins_state = new ConnectionInfo[_consumer_admins_state_size];

        for ( int i = 0; i < _consumer_admins_state.length; i++ )
        _consumer_admins_state[i] = ConnectionInfoHelper.read(is);

        _def_supplier_admin_state = ConnectionInfoHelper.read(is);

        int _supplier_admins_state_size = is.read_ulong();

        _supplier_admins_state = new ConnectionInfo[_supplier_admins_state_size];

        for ( int i = 0; i < _supplier_admins_state.length; i++ )
        _supplier_admins_state[i] = ConnectionInfoHelper.read(is);

        int _qos_properties_state_size = is.read_ulong();

        _qos_properties_state = new Property[_qos_properties_state_size];

        for ( int i = 0; i < _qos_properties_state.length; i++ )
        _qos_properties_state[i] = PropertyHelper.read(is);

        int _admin_properties_state_size = is.read_ulong();

        _admin_properties_state = new Property[_admin_properties_state_size];

        for ( int i = 0; i < _admin_properties_state.length; i++ )
        _admin_properties_state[i] = PropertyHelper.read(is);

        _next_consumer_admin_id_state = is.read_long();

        _next_supplier_admin_id_state = is.read_long();

        _connected_consumers_state = is.read_long();

        _connected_suppliers_state = is.read_long();

        int _published_events_state_size = is.read_ulong();

        _published_events_state = new EventTypeInfo[_published_events_state_size];

        for ( int i = 0; i < _published_events_state.length; i++ )
        _published_events_state[i] = EventTypeInfoHelper.read(is);

        int _subscribed_events_state_size = is.read_ulong();

        _subscribed_events_state = new EventTypeInfo[_subscribed_events_state_size];

        for ( int i = 0; i < _subscribed_events_state.length; i++ )
        _subscribed_events_state[i] = EventTypeInfoHelper.read(is);


    }


    /**
     * Set by markAsEmbedded; while it is non-null, refresh and flush go to the container and the
     * home is not called.
     */
    private PersistentObject _container = null;

    public void markAsEmbedded(PersistentObject container) {


        _container = container;
    }

    /**
     * Embedded objects delegate to the container's refresh; otherwise the home's refresh is asked
     * to reload this object.
     */
    public void refreshIncarnation()
    {
        if (_container != null) {
            _container.refreshIncarnation();
            return;
        }

        ( (PersistentObjectHome)_home_base ).refresh(this);
    }

    // The object is only flushable once every reference-typed member is set.
    public boolean checkForFlush()
    {


        // Int members are not checked because they always hold a value. A new object filled
        // through its setters one by one is not flushed until the last of the eight reference
        // fields is set. Values set before then stay in memory until that final setter flushes
        // them together.
        if ( _def_consumer_admin_state == null ) return false;

        if ( _consumer_admins_state == null ) return false;

        if ( _def_supplier_admin_state == null ) return false;

        if ( _supplier_admins_state == null ) return false;

        if ( _qos_properties_state == null ) return false;

        if ( _admin_properties_state == null ) return false;

        if ( _published_events_state == null ) return false;

        if ( _subscribed_events_state == null ) return false;


        return true;
    }

    public void flushIncarnation()
    {
        // The container's flush is used without running checkForFlush on this object.
        if (_container != null) {
            _container.flushIncarnation();
            return;
        }

        // Returning quietly keeps partly initialized objects out of the home.
        if ( checkForFlush() == false ) return;

        ( (PersistentObjectHome)_home_base ).flush(this);
    }

}
