/*
 * Server-side dispatcher for QWAcceptor. The ORB calls _invoke with an operation name, and a
 * static table maps that name to a case. Each case unmarshals the arguments, calls the subclass's
 * implementation of QWAcceptorOperations, and writes the single string result into the reply.
 * _this obtains the servant's object reference and narrows it through QWAcceptorHelper.
 */
package com.fendalia.quakewatch.common.qw_services;

abstract public class QWAcceptorPOA extends org.omg.PortableServer.Servant
 implements com.fendalia.quakewatch.common.qw_services.QWAcceptorOperations, org.omg.CORBA.portable.InvokeHandler
{

  /**
   * Maps each operation name to its switch index, and these numbers must match the case labels in
   * _invoke.
   */
  private static java.util.Hashtable _methods = new java.util.Hashtable ();
  static
  {
    _methods.put ("newConnection", new java.lang.Integer (0));
    _methods.put ("getAcceptorIDStr", new java.lang.Integer (1));
  }

  public final org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    java.lang.Integer __method = (java.lang.Integer)_methods.get ($method);
    // Unknown names get BAD_OPERATION before anything is read from the input.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION ($method);

    switch (__method.intValue ())
    {
       case 0:  // qw_services/QWAcceptor/newConnection
       {
         // Arguments are read in the order the stub writes them: user name, password, then
         // connection properties.
         String userNameStr = in.read_string ();
         String passwordStr = in.read_string ();
         String connInfoPropsStr = in.read_string ();
         String $result = null;
         $result = this.newConnection (userNameStr, passwordStr, connInfoPropsStr);
         // The reply stream is created only after the servant method returns.
         out = $rh.createReply();
         out.write_string ($result);
         break;
       }

       case 1:  // qw_services/QWAcceptor/getAcceptorIDStr
       {
         String $result = null;
         $result = this.getAcceptorIDStr ();
         out = $rh.createReply();
         out.write_string ($result);
         break;
       }

       // This case is reached only if the table holds a name without a matching case.
       default:
         throw new org.omg.CORBA.BAD_OPERATION ($method);
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:com/fendalia/quakewatch/common/qw_services/QWAcceptor:1.0"};

  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return __ids;
  }

  public QWAcceptor _this()
  {
    return QWAcceptorHelper.narrow(super._this_object());
  }

  public QWAcceptor _this(org.omg.CORBA.ORB orb)
  {
    return QWAcceptorHelper.narrow(super._this_object(orb));
  }


}
