/*
 * Stand-in for the USGS ANSS EQXML message binding (gov.usgs.ansseqmsg, not
 * served by any registry here): a parsed EQXML message, kept as its
 * "EQMessage" element (namespace "http://www.usgs.gov/ansseqmsg").
 */
package gov.usgs.ansseqmsg;

import org.jdom.Element;

public class EQMessage
{
  /** The EQXML namespace URI. */
  public static final String NAMESPACE_URI = "http://www.usgs.gov/ansseqmsg";

  private final Element element;

  public EQMessage(Element element)
  {
    this.element = element;
  }

  /** @return the "EQMessage" element of the message. */
  public Element getElement()
  {
    return element;
  }
}
