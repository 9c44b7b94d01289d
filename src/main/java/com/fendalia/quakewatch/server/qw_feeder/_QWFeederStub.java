/*
 * Acts as the client-side proxy for a QWFeeder object. Each method either marshals its arguments
 * into a request named after the operation, sends it and reads back one boolean, or, when the
 * target servant lives in the same ORB, calls that servant's QWFeederOperations method directly.
 * All six methods share one loop that retries on RemarshalException and when the local servant
 * cannot be obtained. Arguments are written in the order QWFeederPOA._invoke reads them, so both
 * sides must change together.
 */
package com.fendalia.quakewatch.server.qw_feeder;

public class _QWFeederStub extends org.omg.CORBA.portable.ObjectImpl implements com.fendalia.quakewatch.server.qw_feeder.QWFeeder
{


    /**
     * Returns the repository IDs the ORB uses to check the type of the referenced object; the
     * servant's _all_interfaces returns the same ID.
     */
    public String[] _ids ()
    {
        return __ids;
    }

    static final String[] __ids = {
        "IDL:com/fendalia/quakewatch/server/qw_feeder/QWFeeder:1.0"};

    /**
     * Passed to _servant_preinvoke so the ORB can check that a collocated servant is compatible
     * with QWFeederOperations before the cast below.
     */
    private static final Class _opsClass = QWFeederOperations.class;

    public boolean sendMessage (String messageStr)
    {
        // The loop ends only by returning or throwing, and each continue restarts the whole call,
        // which can move between the remote and local paths if _is_local changes.
        while (true)
        {
            // _is_local is true only when this process's ORB serves the object, so it can be
            // called without marshalling.
            if (!_is_local ())
            {
                org.omg.CORBA.portable.InputStream $in = null;
                try {
                    // The true flag means a response is expected, so _invoke waits until the
                    // server's boolean arrives.
                    org.omg.CORBA.portable.OutputStream $out = _request ("sendMessage", true);
                    $out.write_string (messageStr);
                    // Sends the request and, on success, returns the reply stream holding the
                    // result; a user exception raised on the server would surface here as
                    // ApplicationException.
                    $in = _invoke ($out);
                    boolean $result = $in.read_boolean ();
                    return $result;
                } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                    String _id = $ex.getId ();
                    // The operations declare no user exceptions, so any user exception ID the
                    // server reports is turned into the system exception UNKNOWN carrying that ID.
                    throw new org.omg.CORBA.UNKNOWN ("Unexpected User Exception: "+ _id);
                } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                    // RemarshalException means the request must be built and sent again, for
                    // example when the ORB has been redirected to another location; continue
                    // restarts the loop with a fresh request.
                    continue;
                } finally {
                    // Runs on every exit path, including the retry; $in is still null if the
                    // failure came before a reply and is passed as null then.
                    _releaseReply ($in);
                }
            }
            // collocated servant: call it directly instead of marshalling
            org.omg.CORBA.portable.ServantObject $so = _servant_preinvoke ("sendMessage", _opsClass);
            // A null ServantObject means the servant cannot be called locally right now, so the
            // loop tries again, and _is_local may then send the call remotely.
            if ($so == null)
                continue;
            QWFeederOperations $self = (QWFeederOperations) $so.servant;
            try {
                // The arguments are passed as plain Java references here, not marshalled, so the
                // servant receives the caller's own String objects.
                return $self.sendMessage (messageStr);
            } finally {
                // Must follow every successful _servant_preinvoke, even when the servant throws,
                // to release what the ORB reserved for the local call.
                _servant_postinvoke ($so);
            }
        }
    } // sendMessage

    public boolean sendDomainTypeMessage (String domainStr, String typeStr, String messageStr)
    {
        while (true)
        {
            if (!_is_local ())
            {
                org.omg.CORBA.portable.InputStream $in = null;
                try {
                    // The operation name must match a key in QWFeederPOA's _methods table, here
                    // mapping to case 1; a mismatch makes the server throw BAD_OPERATION.
                    org.omg.CORBA.portable.OutputStream $out = _request ("sendDomainTypeMessage", true);
                    $out.write_string (domainStr);
                    $out.write_string (typeStr);
                    $out.write_string (messageStr);
                    $in = _invoke ($out);
                    boolean $result = $in.read_boolean ();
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
            org.omg.CORBA.portable.ServantObject $so = _servant_preinvoke ("sendDomainTypeMessage", _opsClass);
            if ($so == null)
                continue;
            QWFeederOperations $self = (QWFeederOperations) $so.servant;
            try {
                return $self.sendDomainTypeMessage (domainStr, typeStr, messageStr);
            } finally {
                _servant_postinvoke ($so);
            }
        }
    } // sendDomainTypeMessage

    public boolean sendDomainTypeNameMessage (String domainStr, String typeStr, String nameStr, String messageStr)
    {
        while (true)
        {
            if (!_is_local ())
            {
                org.omg.CORBA.portable.InputStream $in = null;
                try {
                    // The four strings go out in the order domain, type, name, message, which is
                    // the order case 2 of QWFeederPOA._invoke reads them.
                    org.omg.CORBA.portable.OutputStream $out = _request ("sendDomainTypeNameMessage", true);
                    $out.write_string (domainStr);
                    $out.write_string (typeStr);
                    $out.write_string (nameStr);
                    $out.write_string (messageStr);
                    $in = _invoke ($out);
                    boolean $result = $in.read_boolean ();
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
            org.omg.CORBA.portable.ServantObject $so = _servant_preinvoke ("sendDomainTypeNameMessage", _opsClass);
            if ($so == null)
                continue;
            QWFeederOperations $self = (QWFeederOperations) $so.servant;
            try {
                return $self.sendDomainTypeNameMessage (domainStr, typeStr, nameStr, messageStr);
            } finally {
                _servant_postinvoke ($so);
            }
        }
    } // sendDomainTypeNameMessage

    public boolean sendSourcedMsg (String messageStr, String feederSourceHostStr, long feederSrcHostMsgIdNum)
    {
        while (true)
        {
            if (!_is_local ())
            {
                org.omg.CORBA.portable.InputStream $in = null;
                try {
                    org.omg.CORBA.portable.OutputStream $out = _request ("sendSourcedMsg", true);
                    $out.write_string (messageStr);
                    $out.write_string (feederSourceHostStr);
                    // The ID is written as a CORBA longlong after both strings, the last value
                    // case 3 reads.
                    $out.write_longlong (feederSrcHostMsgIdNum);
                    $in = _invoke ($out);
                    boolean $result = $in.read_boolean ();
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
            org.omg.CORBA.portable.ServantObject $so = _servant_preinvoke ("sendSourcedMsg", _opsClass);
            // Same retry as in sendMessage: with no usable local servant, the loop runs again.
            if ($so == null)
                continue;
            QWFeederOperations $self = (QWFeederOperations) $so.servant;
            try {
                return $self.sendSourcedMsg (messageStr, feederSourceHostStr, feederSrcHostMsgIdNum);
            } finally {
                _servant_postinvoke ($so);
            }
        }
    } // sendSourcedMsg

    public boolean sendSourcedDomainTypeMsg (String domainStr, String typeStr, String messageStr, String feederSourceHostStr, long feederSrcHostMsgIdNum)
    {
        while (true)
        {
            if (!_is_local ())
            {
                org.omg.CORBA.portable.InputStream $in = null;
                try {
                    org.omg.CORBA.portable.OutputStream $out = _request ("sendSourcedDomainTypeMsg", true);
                    $out.write_string (domainStr);
                    $out.write_string (typeStr);
                    $out.write_string (messageStr);
                    $out.write_string (feederSourceHostStr);
                    // Five values go out in the order case 4 reads: domain, type and message, then
                    // the host string, then the 64-bit ID.
                    $out.write_longlong (feederSrcHostMsgIdNum);
                    $in = _invoke ($out);
                    boolean $result = $in.read_boolean ();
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
            org.omg.CORBA.portable.ServantObject $so = _servant_preinvoke ("sendSourcedDomainTypeMsg", _opsClass);
            if ($so == null)
                continue;
            QWFeederOperations $self = (QWFeederOperations) $so.servant;
            try {
                return $self.sendSourcedDomainTypeMsg (domainStr, typeStr, messageStr, feederSourceHostStr, feederSrcHostMsgIdNum);
            } finally {
                _servant_postinvoke ($so);
            }
        }
    } // sendSourcedDomainTypeMsg

    public boolean sendSourcedDomainTypeNameMsg (String domainStr, String typeStr, String nameStr, String messageStr, String feederSourceHostStr, long feederSrcHostMsgIdNum)
    {
        while (true)
        {
            if (!_is_local ())
            {
                org.omg.CORBA.portable.InputStream $in = null;
                try {
                    // This is the longest request, six values in the order case 5 reads; the
                    // boolean reply is read the same way as in every other operation.
                    org.omg.CORBA.portable.OutputStream $out = _request ("sendSourcedDomainTypeNameMsg", true);
                    $out.write_string (domainStr);
                    $out.write_string (typeStr);
                    $out.write_string (nameStr);
                    $out.write_string (messageStr);
                    $out.write_string (feederSourceHostStr);
                    $out.write_longlong (feederSrcHostMsgIdNum);
                    $in = _invoke ($out);
                    boolean $result = $in.read_boolean ();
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
            org.omg.CORBA.portable.ServantObject $so = _servant_preinvoke ("sendSourcedDomainTypeNameMsg", _opsClass);
            if ($so == null)
                continue;
            QWFeederOperations $self = (QWFeederOperations) $so.servant;
            try {
                return $self.sendSourcedDomainTypeNameMsg (domainStr, typeStr, nameStr, messageStr, feederSourceHostStr, feederSrcHostMsgIdNum);
            } finally {
                // Releases the local servant after the direct call, whether it returned or threw.
                _servant_postinvoke ($so);
            }
        }
    } // sendSourcedDomainTypeNameMsg

} // class _QWFeederStub
