package com.fendalia.quakewatch.server;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Class CubeFormatParser is a QuakeWatch message-string parser that
 * decodes CUBE messages into the server's message form:  a 'DataMessage'
 * element, with the "Action" of the message, holding the ANSS EQ XML
 * 'EQMessage' element.
 */
public class CubeFormatParser extends CubeAnssEQParser
{
  /**
   * Parses a string of characters that represents a message.
   * @param messageString string containing message characters.
   * @param timeReceivedStr the time string to be used in the XML message
   * @param actionAttribObj the attribute object whose value is updated
   * to indicate the action of the message ("Delete", "Update", "Trump", etc).
   * @return A 'DataMessage' element, or null if string could not be parsed.
   */
  @Override
  protected Element parseCubeMsgStringData(String messageString,
                                    String timeReceivedStr,
                                    Attribute actionAttribObj)
  {
    final Element eqMessageElem;
    if((eqMessageElem=super.parseCubeMsgStringData(messageString,
                                 timeReceivedStr,actionAttribObj)) == null)
      return null;
    return new Element("DataMessage").setAttribute("Action",
                          actionAttribObj.getValue()).addContent(eqMessageElem);
  }
}
