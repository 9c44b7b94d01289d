package com.fendalia.quakewatch.common.qw_services;

/**
 * QWAcceptor operations.
 */
public interface QWAcceptorOperations
{
  /**
   * Requests a new connection to the server.
   * @param userNameStr the user name.
   * @param passwordStr the password.
   * @param connInfoPropsStr the connection-information properties string.
   * @return The result string for the connection.
   */
  String newConnection (String userNameStr, String passwordStr, String connInfoPropsStr);

  /**
   * Returns the identifier string for the acceptor.
   * @return The identifier string for the acceptor.
   */
  String getAcceptorIDStr ();
} // interface QWAcceptorOperations
