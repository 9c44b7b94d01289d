/*
 * Serves incoming remote calls on a QWFeeder object. A subclass supplies the six
 * QWFeederOperations methods. _invoke maps each request's operation name to a number through the
 * static _methods table, reads that operation's arguments from the request stream, calls the
 * matching method on this servant and writes its boolean result into the reply. The arguments in
 * each case must be read in the same order that _QWFeederStub writes them, or values would land in
 * the wrong parameters. The _this methods give a typed QWFeeder reference to this servant.
 */
package com.fendalia.quakewatch.server.qw_feeder;

abstract public class QWFeederPOA extends org.omg.PortableServer.Servant
 implements com.fendalia.quakewatch.server.qw_feeder.QWFeederOperations, org.omg.CORBA.portable.InvokeHandler
{

  /**
   * Maps each operation name to the case number used in _invoke's switch. The names must exactly
   * match the operation strings the stub passes to _request, and a new operation needs both an
   * entry here and a case below.
   */
  private static java.util.Hashtable _methods = new java.util.Hashtable ();
  static
  {
    _methods.put ("sendMessage", new java.lang.Integer (0));
    _methods.put ("sendDomainTypeMessage", new java.lang.Integer (1));
    _methods.put ("sendDomainTypeNameMessage", new java.lang.Integer (2));
    _methods.put ("sendSourcedMsg", new java.lang.Integer (3));
    _methods.put ("sendSourcedDomainTypeMsg", new java.lang.Integer (4));
    _methods.put ("sendSourcedDomainTypeNameMsg", new java.lang.Integer (5));
  }

  public final org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    // Looks the operation up by name: "sendSourcedMsg" yields 3, which reads two strings and then
    // a longlong. A name that is not in the table yields null, and the call fails with
    // BAD_OPERATION.
    java.lang.Integer __method = (java.lang.Integer)_methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION ($method);

    switch (__method.intValue ())
    {
       case 0:  // qw_feeder/QWFeeder/sendMessage
       {
         String messageStr = in.read_string ();
         boolean $result = false;
         $result = this.sendMessage (messageStr);
         // The reply is created only after the servant method returns, so an exception thrown by
         // the method leaves _invoke before any reply stream is written.
         out = $rh.createReply();
         out.write_boolean ($result);
         break;
       }

       case 1:  // qw_feeder/QWFeeder/sendDomainTypeMessage
       {
         String domainStr = in.read_string ();
         String typeStr = in.read_string ();
         String messageStr = in.read_string ();
         boolean $result = false;
         $result = this.sendDomainTypeMessage (domainStr, typeStr, messageStr);
         out = $rh.createReply();
         out.write_boolean ($result);
         break;
       }

       case 2:  // qw_feeder/QWFeeder/sendDomainTypeNameMessage
       {
         String domainStr = in.read_string ();
         String typeStr = in.read_string ();
         String nameStr = in.read_string ();
         String messageStr = in.read_string ();
         boolean $result = false;
         $result = this.sendDomainTypeNameMessage (domainStr, typeStr, nameStr, messageStr);
         out = $rh.createReply();
         out.write_boolean ($result);
         break;
       }

       case 3:  // qw_feeder/QWFeeder/sendSourcedMsg
       {
         String messageStr = in.read_string ();
         String feederSourceHostStr = in.read_string ();
         // The message ID travels as a CORBA longlong, which carries the full 64-bit Java long.
         long feederSrcHostMsgIdNum = in.read_longlong ();
         boolean $result = false;
         $result = this.sendSourcedMsg (messageStr, feederSourceHostStr, feederSrcHostMsgIdNum);
         out = $rh.createReply();
         out.write_boolean ($result);
         break;
       }

       case 4:  // qw_feeder/QWFeeder/sendSourcedDomainTypeMsg
       {
         String domainStr = in.read_string ();
         String typeStr = in.read_string ();
         String messageStr = in.read_string ();
         String feederSourceHostStr = in.read_string ();
         long feederSrcHostMsgIdNum = in.read_longlong ();
         boolean $result = false;
         $result = this.sendSourcedDomainTypeMsg (domainStr, typeStr, messageStr, feederSourceHostStr, feederSrcHostMsgIdNum);
         out = $rh.createReply();
         out.write_boolean ($result);
         break;
       }

       case 5:  // qw_feeder/QWFeeder/sendSourcedDomainTypeNameMsg
       {
         String domainStr = in.read_string ();
         String typeStr = in.read_string ();
         String nameStr = in.read_string ();
         String messageStr = in.read_string ();
         String feederSourceHostStr = in.read_string ();
         long feederSrcHostMsgIdNum = in.read_longlong ();
         boolean $result = false;
         $result = this.sendSourcedDomainTypeNameMsg (domainStr, typeStr, nameStr, messageStr, feederSourceHostStr, feederSrcHostMsgIdNum);
         out = $rh.createReply();
         out.write_boolean ($result);
         break;
       }

       // Reached only if the table holds a number that has no case here.
       default:
         throw new org.omg.CORBA.BAD_OPERATION ($method);
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:com/fendalia/quakewatch/server/qw_feeder/QWFeeder:1.0"};

  /**
   * Reports the single repository ID this servant supports, the same ID the stub lists in its
   * __ids.
   */
  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return __ids;
  }

  /**
   * Obtains this servant's object reference from the POA and narrows it to QWFeeder through
   * QWFeederHelper.
   */
  public QWFeeder _this()
  {
    return QWFeederHelper.narrow(super._this_object());
  }

  public QWFeeder _this(org.omg.CORBA.ORB orb)
  {
    return QWFeederHelper.narrow(super._this_object(orb));
  }


}
