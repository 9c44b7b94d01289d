package com.fendalia.quakewatch.server;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Interface MsgParserIntf defines a parser that turns feeder message
 * strings into XML message elements.  Implementations are loaded by
 * name (see 'FeederParserHandler') and need a no-argument constructor.
 */
public interface MsgParserIntf
{
  /**
   * Parses a message string.
   * @param messageString the message string.
   * @param timeReceivedStr the time-received string to be used in the
   * XML message.
   * @param actionAttribObj the "Action" attribute for the 'DataMessage'
   * element; its value is set to the action of the message ("Update",
   * "Delete", "Trump", etc).
   * @return A new XML element, or null if the string could not be parsed
   * (see 'getErrorMessage()').
   */
  public Element parseMsgString(String messageString,String timeReceivedStr,
                                                 Attribute actionAttribObj);

  /**
   * Returns the message for the last parsing error.
   * @return The error message string, or null if none.
   */
  public String getErrorMessage();
}
