/*
 * Stand-in for the USGS EQXML parser (gov.usgs.earthquake.eqxml, not served
 * by any registry here): reads an EQXML document into an EQMessage.
 */
package gov.usgs.earthquake.eqxml;

import gov.usgs.ansseqmsg.EQMessage;

import java.io.InputStream;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class EQMessageParser
{
  /**
   * Parses an EQXML document.
   * @param in the stream to read.
   * @return the parsed message.
   * @throws Exception if the stream cannot be read or holds no EQXML
   * "EQMessage" document.
   */
  public static EQMessage parse(InputStream in) throws Exception
  {
    final Element rootElem = new SAXBuilder().build(in).detachRootElement();
    if(!"EQMessage".equals(rootElem.getName()) ||
                  !EQMessage.NAMESPACE_URI.equals(rootElem.getNamespaceURI()))
    {
      throw new JDOMException("Not an EQXML message:  root element \"" +
                                               rootElem.getQualifiedName() + "\"");
    }
    return new EQMessage(rootElem);
  }
}
