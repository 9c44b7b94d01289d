/*
 * Stand-in for the USGS event-message converter (gov.usgs.earthquake.event,
 * eqmessageutils; not served by any registry here).  Writes EQXML messages
 * out and turns a QuakeML document (kept as its root element) into an EQXML
 * message holding the event's source, ID, version, type and preferred origin
 * with its time, location, depth, preferred magnitude and review status.
 * The EQXML-to-QuakeML and CUBE outputs are never reached by this project
 * (its OriginProductWedge always writes EQXML) and are not supported.
 */
package gov.usgs.earthquake.event;

import gov.usgs.ansseqmsg.EQMessage;

import java.io.StringReader;
import java.math.BigDecimal;
import java.time.Instant;
import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Converter
{
  private static final Namespace EQ_NS = Namespace.getNamespace(EQMessage.NAMESPACE_URI);

  /**
   * Writes a message out as XML text.
   * @param obj an EQMessage or a QuakeML root element.
   * @return the XML text.
   */
  public String getString(Object obj)
  {
    final Element elem = (obj instanceof EQMessage) ? ((EQMessage)obj).getElement() :
                                                                      (Element)obj;
    return new XMLOutputter(Format.getCompactFormat()).outputString(elem);
  }

  /**
   * Parses a QuakeML document.
   * @param xmlStr the QuakeML text.
   * @return the document's root ("quakeml") element.
   * @throws Exception if the text is not a QuakeML document.
   */
  public Element getQuakeml(String xmlStr) throws Exception
  {
    final Element rootElem = new SAXBuilder().build(new StringReader(xmlStr)).detachRootElement();
    if(!"quakeml".equals(rootElem.getName()))
      throw new JDOMException("Not a QuakeML document:  root element \"" +
                                                rootElem.getQualifiedName() + "\"");
    return rootElem;
  }

  /**
   * Converts the first event of a QuakeML document to an EQXML message.
   * @param quakemlElem the QuakeML root element.
   * @return the EQXML message.
   * @throws Exception if the document holds no event.
   */
  public EQMessage getEQMessage(Element quakemlElem) throws Exception
  {
    final Element evtElem = child(child(quakemlElem,"eventParameters"),"event");
    if(evtElem == null)
      throw new JDOMException("No event in QuakeML document");
    final String srcStr = attr(evtElem,"datasource","eventsource");
    final Element eqMsgElem = new Element("EQMessage",EQ_NS);
    add(eqMsgElem,"Source",srcStr);
    add(eqMsgElem,"Sent",Instant.now().toString());
    final Element eventElem = addElem(eqMsgElem,"Event");
    add(eventElem,"DataSource",srcStr);
    add(eventElem,"EventID",attr(evtElem,"eventid","eventsourcecode"));
    add(eventElem,"Version",text(child(evtElem,"creationInfo"),"version"));
    final String typeStr = text(evtElem,"type");
    if(typeStr != null && typeStr.length() > 0)
      add(eventElem,"Type",Character.toUpperCase(typeStr.charAt(0)) + typeStr.substring(1));
    final Element orgElem = find(evtElem,"origin",text(evtElem,"preferredOriginID"));
    if(orgElem != null)
    {
      final Element originElem = addElem(eventElem,"Origin");
      add(originElem,"Time",value(orgElem,"time"));
      add(originElem,"Latitude",value(orgElem,"latitude"));
      add(originElem,"Longitude",value(orgElem,"longitude"));
      final String depthStr = value(orgElem,"depth");    //meters in QuakeML, km in EQXML
      if(depthStr != null)
        add(originElem,"Depth",new BigDecimal(depthStr).movePointLeft(3).stripTrailingZeros().toPlainString());
      final Element magElem = find(evtElem,"magnitude",text(evtElem,"preferredMagnitudeID"));
      if(magElem != null)
      {
        final Element magnitudeElem = addElem(originElem,"Magnitude");
        add(magnitudeElem,"TypeKey",text(magElem,"type"));
        add(magnitudeElem,"Value",value(magElem,"mag"));
        add(magnitudeElem,"PreferredFlag","true");
      }
      final String statusStr = text(orgElem,"evaluationStatus");
      if(statusStr != null)
        add(originElem,"Status","reviewed".equals(statusStr) ? "Reviewed" : "Automatic");
      add(originElem,"PreferredFlag","true");
    }
    return new EQMessage(eqMsgElem);
  }

  /** Not supported: this project only writes EQXML. */
  public Element getQuakeml(EQMessage msg)
  {
    throw new UnsupportedOperationException("EQXML to QuakeML conversion not supported");
  }

  /** Not supported: this project only writes EQXML. */
  public Object getCubeMessage(EQMessage msg)
  {
    throw new UnsupportedOperationException("CUBE output not supported");
  }

  /** Not supported: this project only writes EQXML. */
  public Object getCubeMessage(Element quakemlElem)
  {
    throw new UnsupportedOperationException("CUBE output not supported");
  }

  //returns the first child with the given local name (any namespace), or null:
  private static Element child(Element elem,String nameStr)
  {
    if(elem != null)
    {
      for(Iterator it=elem.getChildren().iterator(); it.hasNext(); )
      {
        final Element childElem = (Element)it.next();
        if(nameStr.equals(childElem.getName()))
          return childElem;
      }
    }
    return null;
  }

  //returns the child with the given publicID, else the first child of that name:
  private static Element find(Element elem,String nameStr,String idStr)
  {
    for(Iterator it=elem.getChildren().iterator(); it.hasNext(); )
    {
      final Element childElem = (Element)it.next();
      if(nameStr.equals(childElem.getName()) && idStr != null &&
                                      idStr.equals(childElem.getAttributeValue("publicID")))
        return childElem;
    }
    return child(elem,nameStr);
  }

  private static String text(Element elem,String nameStr)
  {
    final Element childElem = child(elem,nameStr);
    return (childElem != null) ? childElem.getTextTrim() : null;
  }

  //returns the text of the "value" child of the named child (QuakeML quantity):
  private static String value(Element elem,String nameStr)
  {
    return text(child(elem,nameStr),"value");
  }

  //returns the first of the named attributes found (any namespace), or null:
  private static String attr(Element elem,String name1Str,String name2Str)
  {
    String str = null;
    for(Iterator it=elem.getAttributes().iterator(); it.hasNext(); )
    {
      final Attribute attrObj = (Attribute)it.next();
      if(name1Str.equals(attrObj.getName()))
        return attrObj.getValue();
      if(name2Str.equals(attrObj.getName()))
        str = attrObj.getValue();
    }
    return str;
  }

  //adds a child element in the EQXML namespace holding the text; a null
  // text adds nothing:
  private static Element add(Element parentElem,String nameStr,String textStr)
  {
    return (textStr != null) ? addElem(parentElem,nameStr).setText(textStr) : null;
  }

  //adds an empty child element in the EQXML namespace:
  private static Element addElem(Element parentElem,String nameStr)
  {
    final Element elem = new Element(nameStr,EQ_NS);
    parentElem.addContent(elem);
    return elem;
  }
}
