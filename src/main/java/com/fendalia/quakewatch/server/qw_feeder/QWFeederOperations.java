package com.fendalia.quakewatch.server.qw_feeder;

/**
 * QWFeeder operations: each sends one message string to the server
 * and returns true if the message was accepted.
 */
public interface QWFeederOperations
{
  /**
   * Sends a message (no domain, type or name) to the server.
   * @param messageStr the message text.
   * @return true if the message was processed successfully; false if not.
   */
  boolean sendMessage (String messageStr);

  /**
   * Sends a domain-type message to the server.
   * @param domainStr the feeder domain name.
   * @param typeStr the feeder type name.
   * @param messageStr the message text.
   * @return true if the message was processed successfully; false if not.
   */
  boolean sendDomainTypeMessage (String domainStr, String typeStr, String messageStr);

  /**
   * Sends a domain-type-name message to the server.
   * @param domainStr the feeder domain name.
   * @param typeStr the feeder type name.
   * @param nameStr the feeder event-identifier name.
   * @param messageStr the message text.
   * @return true if the message was processed successfully; false if not.
   */
  boolean sendDomainTypeNameMessage (String domainStr, String typeStr, String nameStr, String messageStr);

  /**
   * Sends a sourced message (no domain, type or name) to the server.
   * @param messageStr the message text.
   * @param feederSourceHostStr the "feeder source-host" string.
   * @param feederSrcHostMsgIdNum the "feeder source-host" message-ID number.
   * @return true if the message was processed successfully; false if not.
   */
  boolean sendSourcedMsg (String messageStr, String feederSourceHostStr, long feederSrcHostMsgIdNum);

  /**
   * Sends a sourced-domain-type message to the server.
   * @param domainStr the feeder domain name.
   * @param typeStr the feeder type name.
   * @param messageStr the message text.
   * @param feederSourceHostStr the "feeder source-host" string.
   * @param feederSrcHostMsgIdNum the "feeder source-host" message-ID number.
   * @return true if the message was processed successfully; false if not.
   */
  boolean sendSourcedDomainTypeMsg (String domainStr, String typeStr, String messageStr, String feederSourceHostStr, long feederSrcHostMsgIdNum);

  /**
   * Sends a sourced-domain-type-name message to the server.
   * @param domainStr the feeder domain name.
   * @param typeStr the feeder type name.
   * @param nameStr the feeder event-identifier name.
   * @param messageStr the message text.
   * @param feederSourceHostStr the "feeder source-host" string.
   * @param feederSrcHostMsgIdNum the "feeder source-host" message-ID number.
   * @return true if the message was processed successfully; false if not.
   */
  boolean sendSourcedDomainTypeNameMsg (String domainStr, String typeStr, String nameStr, String messageStr, String feederSourceHostStr, long feederSrcHostMsgIdNum);
} // interface QWFeederOperations
