/*
 * Holds the in-memory state of one proxy supplier and links it to the memory connector. A
 * standalone object carries a PID and an owning home, set through setPersistentLinks, and uses
 * them to answer existence, removal and id queries. After markAsEmbedded the object is treated as
 * part of its container: it reports that it exists, ignores destroy requests and throws
 * PERSIST_STORE with minor code 10 when asked for an id. The field accessors only read or assign
 * and do no checks, so null arrays are stored and returned as given.
 */
package memory.org.openorb.notify.persistence;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.PERSIST_STORE;
import org.omg.CosPersistentState.ForUpdate;
import org.omg.CosPersistentState.StorageHomeBase;
import org.openorb.notify.persistence.EventTypeInfo;
import org.openorb.notify.persistence.ReferenceInfo;
import org.openorb.notify.persistence.ProxySupplier;
import org.openorb.pss.connector.PID;
import org.openorb.pss.connector.memory.NotFoundException;
import org.openorb.pss.connector.memory.PersistentObject;
import org.openorb.pss.connector.memory.PersistentObjectHome;

/**
 * In-memory state of one proxy supplier. Accessors read and write plain fields, and array setters
 * keep the caller's array reference as given.
 */
public class ProxySupplierBase implements ProxySupplier, PersistentObject
{
    protected ReferenceInfo[] _filters_state;
    protected ReferenceInfo[] _mapping_filters_state;
    protected int _next_filter_id_state;
    protected EventTypeInfo[] _event_types_state;
    protected int _id_state;
    protected int _admin_id_state;
    protected org.omg.CosNotifyChannelAdmin.ProxyType _type_state;
    protected org.omg.CORBA.Object _connected_consumer_state;
    protected boolean _is_connected_state;
    protected org.omg.CosNotification.Property[] _qos_properties_state;
    private PID _pid;
    private StorageHomeBase _home_base;
    /**
     * Stays null for a standalone object; any non-null value switches the PID-related methods into
     * embedded mode.
     */
    private PersistentObject _container = null;
    
    public ProxySupplierBase()
    {
    }
    public void embeddedBuilder()
    {
    }
    /**
     * An embedded object is removed with its container, so this returns early and the home is
     * never consulted.
     */
    public void destroy_object()
    {
        if (_container != null) return;
        // A NotFoundException from the home means the object is already gone, and it is ignored.
        try
        {
            ((PersistentObjectHome)_home_base).remove_storage_type(_pid);
        } catch (NotFoundException nfe) {}
    }
    public boolean object_exists()
    {
        // An embedded object exists as long as its container does, so the home is not asked.
        if (_container != null) return true;
        return ((PersistentObjectHome)_home_base).is_stored(_pid);
    }
    public byte[] get_pid()
    {
        // we are embedded, we have no pid of our own
        if (_container != null)
            throw new PERSIST_STORE(10, CompletionStatus.COMPLETED_NO);
        return _pid.value();
    }
    public byte[] get_short_pid()
    {
        // we are embedded, we have no pid of our own
        if (_container != null)
            throw new PERSIST_STORE(10, CompletionStatus.COMPLETED_NO);
        return _pid.short_value();
    }
    public StorageHomeBase get_storage_home()
    {
        return _home_base;
    }
    
    public final ReferenceInfo[] filters()
    {
        return _filters_state;
    }
    /**
     * The ForUpdate overload returns the same array as filters() and ignores its argument, so a
     * caller that changes the array's elements changes the stored state directly.
     */
    public final ReferenceInfo[] filters(ForUpdate transition)
    {
        return _filters_state;
    }
    public final void filters(ReferenceInfo[] _arg)
    {
        _filters_state = _arg;
    }
    
    public final ReferenceInfo[] mapping_filters()
    {
        return _mapping_filters_state;
    }
    /**
     * Returns the same array reference as mapping_filters(); the transition argument plays no
     * part.
     */
    public final ReferenceInfo[] mapping_filters(ForUpdate transition)
    {
        return _mapping_filters_state;
    }
    public final void mapping_filters(ReferenceInfo[] _arg)
    {
        _mapping_filters_state = _arg;
    }
    
    public final int next_filter_id()
    {
        return _next_filter_id_state;
    }
    /**
     * Stores the value as given; nothing here increments the counter, so callers that hand out
     * filter ids must write back the next value themselves.
     */
    public final void next_filter_id(int _arg)
    {
        _next_filter_id_state = _arg;
    }
    
    public final EventTypeInfo[] event_types()
    {
        return _event_types_state;
    }
    /**
     * Returns the same array as event_types(); the transition argument is not used.
     */
    public final EventTypeInfo[] event_types(ForUpdate transition)
    {
        return _event_types_state;
    }
    public final void event_types(EventTypeInfo[] _arg)
    {
        _event_types_state = _arg;
    }
    
    public final int id()
    {
        return _id_state;
    }
    public final void id(int _arg)
    {
        _id_state = _arg;
    }
    
    public final int admin_id()
    {
        return _admin_id_state;
    }
    public final void admin_id(int _arg)
    {
        _admin_id_state = _arg;
    }
    
    public final org.omg.CosNotifyChannelAdmin.ProxyType type()
    {
        return _type_state;
    }
    public final org.omg.CosNotifyChannelAdmin.ProxyType type(ForUpdate transition)
    {
        return _type_state;
    }
    public final void type(org.omg.CosNotifyChannelAdmin.ProxyType _arg)
    {
        _type_state = _arg;
    }
    
    public final org.omg.CORBA.Object connected_consumer()
    {
        return _connected_consumer_state;
    }
    public final void connected_consumer(org.omg.CORBA.Object _arg)
    {
        _connected_consumer_state = _arg;
    }
    
    public final boolean is_connected()
    {
        return _is_connected_state;
    }
    public final void is_connected(boolean _arg)
    {
        _is_connected_state = _arg;
    }
    
    public final org.omg.CosNotification.Property[] qos_properties()
    {
        return _qos_properties_state;
    }
    /**
     * Returns the same array as qos_properties(); the argument is ignored.
     */
    public final org.omg.CosNotification.Property[] qos_properties(ForUpdate transition)
    {
        return _qos_properties_state;
    }
    public final void qos_properties(org.omg.CosNotification.Property[] _arg)
    {
        _qos_properties_state = _arg;
    }
    
    /**
     * For connector usage only.
     */
    public PID getPID() { return _pid; }
    /**
     * Takes the PID before the home, the reverse of the setPersistentLinks order on the reference
     * classes.
     */
    public void setPersistentLinks(PID pid, StorageHomeBase home)
    {
        _pid = pid;
        _home_base = home;
    }
    /**
     * Once a container is set it cannot be cleared here, so the object stays in embedded mode from
     * then on.
     */
    public void markAsEmbedded(PersistentObject container)
    {
        _container = container;
    }
}
