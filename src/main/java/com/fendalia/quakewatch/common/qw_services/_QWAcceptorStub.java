/*
 * Client-side proxy for QWAcceptor. Each operation either marshals its arguments into a request to
 * the remote object and reads back a string, or calls the servant's QWAcceptorOperations method
 * directly when the ORB reports the target is in the same process. Both paths sit in a loop that
 * starts over on RemarshalException or when no local servant can be obtained. Instances come from
 * QWAcceptorHelper.narrow or read, which attach the ORB delegate.
 */
package com.fendalia.quakewatch.common.qw_services;

public class _QWAcceptorStub extends org.omg.CORBA.portable.ObjectImpl implements com.fendalia.quakewatch.common.qw_services.QWAcceptor
{


    public String[] _ids ()
    {
        return __ids;
    }

    /**
     * _ids returns this array, which holds the one repository id this stub implements.
     */
    static final String[] __ids = {
        "IDL:com/fendalia/quakewatch/common/qw_services/QWAcceptor:1.0"};

    /**
     * This class is passed to _servant_preinvoke so the ORB can check that a local servant
     * provides these operations.
     */
    private static final Class _opsClass = QWAcceptorOperations.class;

    public String newConnection (String userNameStr, String passwordStr, String connInfoPropsStr)
    {
        // The loop exists only for retries, because each path either returns or throws.
        while (true)
        {
            if (!_is_local ())
            {
                org.omg.CORBA.portable.InputStream $in = null;
                try {
                    // true asks for a reply. The three strings must be written in the order
                    // QWAcceptorPOA reads them.
                    org.omg.CORBA.portable.OutputStream $out = _request ("newConnection", true);
                    $out.write_string (userNameStr);
                    $out.write_string (passwordStr);
                    $out.write_string (connInfoPropsStr);
                    $in = _invoke ($out);
                    String $result = $in.read_string ();
                    return $result;
                } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                    String _id = $ex.getId ();
                    // No user exceptions are handled here, so any that arrives is rethrown as
                    // UNKNOWN carrying its repository id.
                    throw new org.omg.CORBA.UNKNOWN ("Unexpected User Exception: "+ _id);
                } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                    // The ORB asked for the request to be built again, so the loop resends it from
                    // scratch.
                    continue;
                } finally {
                    // This runs on every exit, including a retry. $in stays null if _invoke did
                    // not return.
                    _releaseReply ($in);
                }
            }
            // collocated servant: call it directly instead of marshalling
            org.omg.CORBA.portable.ServantObject $so = _servant_preinvoke ("newConnection", _opsClass);
            // A null ServantObject means the direct call cannot be made now, so the loop starts
            // over and may take the remote path.
            if ($so == null)
                continue;
            QWAcceptorOperations $self = (QWAcceptorOperations) $so.servant;
            try {
                return $self.newConnection (userNameStr, passwordStr, connInfoPropsStr);
            } finally {
                // Each successful preinvoke is paired with postinvoke, even when the servant
                // throws.
                _servant_postinvoke ($so);
            }
        }
    } // newConnection

    public String getAcceptorIDStr ()
    {
        while (true)
        {
            if (!_is_local ())
            {
                org.omg.CORBA.portable.InputStream $in = null;
                try {
                    // This follows the same flow as newConnection, with no arguments to write
                    // before sending.
                    org.omg.CORBA.portable.OutputStream $out = _request ("getAcceptorIDStr", true);
                    $in = _invoke ($out);
                    String $result = $in.read_string ();
                    return $result;
                } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                    String _id = $ex.getId ();
                    throw new org.omg.CORBA.UNKNOWN ("Unexpected User Exception: "+ _id);
                } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                    continue;
                } finally {
                    _releaseReply ($in);
                }
            }
            // collocated servant: call it directly instead of marshalling
            org.omg.CORBA.portable.ServantObject $so = _servant_preinvoke ("getAcceptorIDStr", _opsClass);
            if ($so == null)
                continue;
            QWAcceptorOperations $self = (QWAcceptorOperations) $so.servant;
            try {
                return $self.getAcceptorIDStr ();
            } finally {
                _servant_postinvoke ($so);
            }
        }
    } // getAcceptorIDStr

} // class _QWAcceptorStub
