package com.fendalia.quakewatch.server.pdl;

import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import gov.usgs.earthquake.product.ByteContent;
import gov.usgs.earthquake.product.Content;
import gov.usgs.earthquake.product.FileContent;
import gov.usgs.earthquake.product.Product;
import gov.usgs.earthquake.product.ProductId;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Text;

/**
 * Class PdlProductConverter provides methods to convert a
 * {@link gov.usgs.earthquake.product.Product} object into a
 * {@link QWConvMsgRecord} object.
 */
public class PdlProductConverter
{
  //format-string URL for getting DYFI data for the event
  // (event source and event source code are inserted):
  protected String dyfiUrlFormatStr =
     "https://earthquake.usgs.gov/earthquakes/eventpage/%s%s#dyfi";

  //prefix URL for getting ShakeMap data for the event:
  protected String shakemapUrlPrefixStr =
                                 "http://earthquake.usgs.gov/product/";
  //suffix URL for getting ShakeMap data for the event:
  protected String shakemapUrlSuffixStr = "/intensity.html";
  //Fallback prefix URL for getting ShakeMap data for the event:
  protected final String shakemapFallbackUrlPrefixStr =
                "http://earthquake.usgs.gov/earthquakes/shakemap/global/shake/";
  //String containing default ShakeMap delete version value:
  protected final String defShakeMapDelVersionStr = "99";

  /**
   * The sequence property name is derived from this one: "eids-feeder-sequence".
   */
  private final static String FDR_SRC_HOST_PROPNAME = "eids-feeder";
  private final static String FDR_SRC_MSGNUM_PROPNAME =
                         FDR_SRC_HOST_PROPNAME + "-sequence";
  private final static String SOURCE_PROPNAME = "eventsource";
  private final static String SRC_CODE_PROPNAME = "eventsourcecode";
  private final static String VER_PROPNAME = "version";
  private final static String ADDONTYPE_PROPNAME = "addon-type";
  private final static String ADDONCODE_PROPNAME = "addon-code";
  private final static String ADDONTEXT_PROPNAME = "text";
  private final static String ADDONURL_PROPNAME = "url";
  private final static String ADDON_CODE_PROPNAME = "code";
  private final static String ADDON_EVT_DESC_PROPNAME = "event-description";

  private final static String DELETE_ACTION_STR = "Delete";
  private final static String TRUMP_ACTION_STR = "Trump";
  private final static String UPDATE_ACTION_STR = "Update";

  private final static String SRC_MODULE_STR = "QuakeWatch Server";
  private static final String GEOJSON_FILEPATH_STR =
                                           "download/metadata.xml";
  private final static String SHAKEMAP_LEGACYVER_PREFIX_STR =
                                                       "Map Version";

  protected final OriginProductWedge originProductWedgeObj =
                                     new OriginProductWedge("eqxml.xml");

  protected final DateFormat xmlDateFormatterObj =
                                      QWUtils.getXmlDateFormatterObj();

  /** Namespace used for data in products. */
  public static final Namespace namespaceObj =
                Namespace.getNamespace("http://www.usgs.gov/ansseqmsg");

  /** The log file for logging messages. */
  protected final LogFile logObj;

  /** Maximum byte content length for text content (-1 = never ignore). */
  private final int maxByteContentLength;


  //table used by checkGetLinkMsgTypeKey(String) for message-type conversion
  protected static final HashMap<String, String> linkMsgTypesTable =
                                                new HashMap<String, String>();

  static
  {  //initialize table used by checkGetLinkMsgTypeKey(String) for msg-type conversion
    // Keys are stored in lower case and values in canonical case, so the lookup ignores case.
    // Example: "shakemapurl" maps to "ShakeMapURL".
    linkMsgTypesTable.put("LinkURL".toLowerCase(), "LinkURL");
    linkMsgTypesTable.put("ShakeMapURL".toLowerCase(), "ShakeMapURL");
    linkMsgTypesTable.put("FocalMech1URL".toLowerCase(), "FocalMech1URL");
    linkMsgTypesTable.put("FocalMech2URL".toLowerCase(), "FocalMech2URL");
    linkMsgTypesTable.put("RealTimeMechURL".toLowerCase(), "RealTimeMechURL");
    linkMsgTypesTable.put("MomentTensorURL".toLowerCase(), "MomentTensorURL");
    linkMsgTypesTable.put("DidYouFeelIt".toLowerCase(), "DidYouFeelIt");
    linkMsgTypesTable.put("Tsunami".toLowerCase(), "Tsunami");
  }

  // Product types that are expect to be skipped
  protected static final ArrayList<String> allowedUnhandledList =
      new ArrayList<String>();
  static
  {
    // Compared against the product type as given, with case significant.
    allowedUnhandledList.add("associate");
    allowedUnhandledList.add("disassociate");
    allowedUnhandledList.add("trump");
    allowedUnhandledList.add("trump-origin");
  }

  /**
   * Constructor for PdlProductConverter class.
   * @param logObj LogFile object for logging messages.
   * @param maxByteContentLength maximum size for byte contents before they are ignored,
   * should be tied to max packet size.  Use -1 to never ignore byte contents.
   */
  public PdlProductConverter(LogFile logObj, int maxByteContentLength)
  {
    // A null log is replaced by the null log object, so logObj is never null in the other methods.
    this.logObj = (logObj != null) ? logObj : LogFile.getNullLogObj();
    this.maxByteContentLength = maxByteContentLength;
  }

  /**
   * Converts an aggregated PDL product object to a
   * QWConvMsgRecord object, which QuakeWatch uses
   * internally for message processing.
   * @param productObj the aggregated PDL product object to be processed.
   * @param associateEventID Original EventID that this origin is replacing
   * @param lowPriority Value for the LowPriority attribute attached to the origin
   * @return A QWConvMsgRecord object with data from the product, or null if
   *         an error occurred.
   */
  public QWConvMsgRecord pdlProductToRecObj(Product productObj, String associateEventID, boolean lowPriority)
  {
    try
    {
      //get unique record ID for the product
      final ProductId prodIdObj = productObj.getId();
      // A status of "DELETE" in any letter case marks the product as a delete.
      final Boolean statusDeleteFlag =
               "DELETE".equalsIgnoreCase(productObj.getStatus());
      final String prodTypeStr = prodIdObj.getType();
      QWConvMsgRecord cnvMsgRecObj;
      if("origin".equalsIgnoreCase(prodTypeStr) ||
                    "internal-origin".equalsIgnoreCase(prodTypeStr))
      {  //origin-type or alternate-origin-type product
         //attempt to parse XML data into origin and create message out of that
        boolean wedgeExceptionFlag = false;
        try
        {  //get content from product processed by OriginProductWedge object
           //to construct EQXML origin message
          final String eqMsgStr = originProductWedgeObj.convertProductToString(productObj);
          if(eqMsgStr!=null)
          {  //string obtained
            //convert string to record object
            cnvMsgRecObj = eqMsgStrToRecObj(eqMsgStr,productObj, associateEventID, lowPriority);
            logObj.debug3("PdlProductConverter pdlProductToRecObj:  "+
                                       "Converted origin product via XML content:  " + prodIdObj);
          }
          else
          {  //no XML data
            cnvMsgRecObj = null;
          }
        }
        catch(Exception ex)
        {  //some kind of exception error (save flag for later)
          cnvMsgRecObj = null;
          wedgeExceptionFlag = true;
          //log the wedge conversion exception error:
          logObj.warning("PdlProductConverter pdlProductToRecObj wedge exception:  " + ex +
                                     ", product:  " + prodIdObj);
          logObj.warning(UtilFns.getStackTraceString(ex));
        }
        // A null record here means the wedge returned no string or threw. DELETE-status products
        // still get a Delete message without XML content.
        if(cnvMsgRecObj == null)
        {  //unable to create record; if delete-type then create delete event
          if(statusDeleteFlag)
          {  //product is for deleting an event; create Delete message
            cnvMsgRecObj = deleteEventToRecObj(productObj);
            if(wedgeExceptionFlag)
            {  //exception occurred processing XML content; log message
              logObj.debug("PdlProductConverter pdlProductToRecObj:  "+
                     "Converted delete-origin product (after wedge exception) without XML content:  " +
                                                                                           prodIdObj);
            }
            else
            {  //normal processing of product; log message as server feature
              logObj.debug3("PdlProductConverter pdlProductToRecObj:  "+
                            "Converted delete-origin product without XML content:  " + prodIdObj);
            }
          }
          else if(!wedgeExceptionFlag)
          {  //no exception and not delete type
             //log warning message because not able to process origin data
            logObj.warning("PdlProductConverter pdlProductToRecObj:  "+
                                "Unable to convert origin product:  " + prodIdObj);
          }
        }
      }
      else if("general-link".equalsIgnoreCase(prodTypeStr) ||
                 "scitech-link".equalsIgnoreCase(prodTypeStr) ||
                      "impact-link".equalsIgnoreCase(prodTypeStr))
      {  //general-link-type, scitech-link-type or impact-link-type product
        cnvMsgRecObj = linkProductToRecObj(productObj);
        logObj.debug3("PdlProductConverter pdlProductToRecObj:  "+
                                  "Converted link-type product:  " + prodIdObj);
      }
      else if("general-text".equalsIgnoreCase(prodTypeStr) ||
                 "scitech-text".equalsIgnoreCase(prodTypeStr) ||
                      "impact-text".equalsIgnoreCase(prodTypeStr))
      {  //general-text-type, scitech-text-type or impact-text-type product
        cnvMsgRecObj = textProductToRecObj(productObj);
        logObj.debug3("PdlProductConverter pdlProductToRecObj:  "+
                                   "Converted text-type product:  " + prodIdObj);
      }
      else if("shakemap".equalsIgnoreCase(prodTypeStr))
      {  //shakemap-type product
        cnvMsgRecObj = shakeMapProductToRecObj(productObj);
        logObj.debug3("PdlProductConverter pdlProductToRecObj:  "+
                               "Converted shakemap product:  " + prodIdObj);
      }
      else if("dyfi".equalsIgnoreCase(prodTypeStr))
      {  //dyfi-type product:
        cnvMsgRecObj = dyfiProductToRecObj(productObj);
        logObj.debug3("PdlProductConverter pdlProductToRecObj:  "+
                                "Converted dyfi product:  " + prodIdObj);
      }
      else
      {  //product type not recognized
        //if this product has a "url" property then assume it is a link
        String urlStr;
        // An unrecognized type that has a non-empty "url" property is converted as a link product.
        if((urlStr=productObj.getProperties().get(
                                  ADDONURL_PROPNAME))!=null && urlStr.length()>0)
        {  //product has "url" property
           //assume a link product and convert to message
          cnvMsgRecObj = linkProductToRecObj(productObj);
          logObj.debug("PdlProductConverter pdlProductToRecObj:  "+
                         "Converted unexpected URL product:  " + prodIdObj);
        }
        else
        {  //product has no "url" property
           //log message indicating product not usable for message
          cnvMsgRecObj = null;
          // The expected-to-skip types (associate, disassociate, trump, trump-origin) are logged
          // at level 0 and all others at level 2. This match is case-sensitive, unlike the type
          // checks above.
          int logLevelVal = allowedUnhandledList.contains(prodIdObj.getType()) ? 0 : 2;
          logObj.println(logLevelVal,
              "PdlProductConverter pdlProductToRecObj:  "+
              "Unhandled product:  " + prodIdObj);
        }
      }
   
      // The update time and record ID are stamped on every record returned, whichever converter
      // built it.
      if(cnvMsgRecObj != null)
      {
        //put update-time value in rec obj
        cnvMsgRecObj.setUpdateTimeObj(prodIdObj.getUpdateTime());
        //put string form of product ID in rec obj
        cnvMsgRecObj.setRecordIdStr(prodIdObj.toString());
      }
      return cnvMsgRecObj;
    }
    catch (final Throwable ex)
    {
      logObj.warning("PdlProductConverter pdlProductToRecObj exception:  " + ex +
                             ", product:  " + ((productObj != null) ? productObj.getId() : null));
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
    return null;
  }

  /**
   * Returns the URL format-string for getting DYFI data for the event.
   * @return the URL format-string for getting DYFI data for the event.
   */
  public String getDyfiUrlPrefixStr()
  {
    return dyfiUrlFormatStr;
  }

  /**
   * Sets the URL format-string for getting DYFI data for the event.  This
   * value must have two "%s" characters in it for inserting the event source
   * and event source code values.
   * @param dyfiUrlFormatStr the URL format-string for getting DYFI data
   * for the event.
   */
  public void setDyfiUrlFormatStr(String dyfiUrlFormatStr)
  {
    // The first "%s" receives the event source and the second the event source code. If either
    // "%s" is missing, String.format throws during DYFI conversion, or the extra argument is
    // dropped.
    this.dyfiUrlFormatStr = dyfiUrlFormatStr;
  }

  /**
   * Returns the prefix URL for getting ShakeMap data for the event.
   * @return the prefix URL for getting ShakeMap data for the event.
   */
  public String getShakemapUrlPrefixStr()
  {
    return shakemapUrlPrefixStr;
  }

  /**
   * Sets the prefix URL for getting ShakeMap data for the event.
   * @param shakemapUrlPrefixStr the prefix URL for getting ShakeMap data
   * for the event.
   */
  public void setShakemapUrlPrefixStr(String shakemapUrlPrefixStr)
  {
    this.shakemapUrlPrefixStr = shakemapUrlPrefixStr;
  }

  /**
   * Returns the suffix URL for getting ShakeMap data for the event.
   * @return the suffix URL for getting ShakeMap data for the event.
   */
  public String getShakemapUrlSuffixStr()
  {
    return shakemapUrlSuffixStr;
  }

  /**
   * Sets the suffix URL for getting ShakeMap data for the event.
   * @param shakemapUrlSuffixStr the suffix URL for getting ShakeMap data
   * for the event.
   */
  public void setShakemapUrlSuffixStr(String shakemapUrlSuffixStr)
  {
    this.shakemapUrlSuffixStr = shakemapUrlSuffixStr;
  }

  /**
   * Converts EQMessage XML data (level 6) element into a QWConvMsgRecord
   * object.
   * @param eqMessageElem the EQMessage element object.
   * @param propsMap the properties map from the product.
   * @param msgNumVal ProductID update time (Long).
   * @param deleteFlag true to the set DataMessage Action to Delete, false
   * for Update.
   * @return A QWConvMsgRecord object with data from the element, or null
   * if an error occurred.
   */
  protected QWConvMsgRecord eqElementToRecObj(
                         Element eqMessageElem, Map<String,String> propsMap,
                                              Long msgNumVal,boolean deleteFlag)
  {
    //make DataMessage element and add EQMessage element to it
    final Element dataMsgElement = new Element("DataMessage");
    dataMsgElement.setAttribute("Action",deleteFlag?"Delete":"Update");
    dataMsgElement.addContent(eqMessageElem);
    String fdrSourceHostStr = null;
    long fdrSourceMsgNumVal = 0;
    // The feeder message number is read only when a feeder host is given. When the sequence
    // property is missing or not numeric, parseLong throws and the value stays 0.
    if((fdrSourceHostStr=propsMap.get(FDR_SRC_HOST_PROPNAME)) != null &&
                                                 fdrSourceHostStr.length() > 0)
    {
      try
      {      //attempt to get message number
        fdrSourceMsgNumVal = Long.parseLong(propsMap.get(FDR_SRC_MSGNUM_PROPNAME));
      }
      catch(Exception ex)
      {       //error getting message number; no action
      }
    }
    return new QWConvMsgRecord(dataMsgElement,
                             msgNumVal,fdrSourceHostStr,fdrSourceMsgNumVal);
  }

  /**
   * Converts an eventChild element for EQXML level 2 message input into a
   * QWConvMsgRecord object.
   * @param eventChildElem the eventChild element object, or null if none.
   * @param propsMap the properties map from the product.
   * @param msgNumVal ProductID update time (Long).
   * @param evtVerActionFlag true to add Version and Action elements if
   * present; false to not add.
   * @param deleteFlag true to the set DataMessage Action to Delete, false
   * for Update.
   * @param trumpFlag if true an Action element with a value to "Trump" is added.
   * @return A QWConvMsgRecord object with data from the element, or null
   * if an error occurred.
   */
  protected QWConvMsgRecord eventChildToRecObj(
      final Element eventChildElem, final Map<String,String> propsMap,
        final Long msgNumVal, final boolean evtVerActionFlag,
            final boolean deleteFlag, final boolean trumpFlag)
  {
    String timeReceivedStr;
    final Element eventElem;
   // add EQMessage element as root
    final Element eqMessageElement;
    // get time received
    synchronized(xmlDateFormatterObj)
    {   //set-up "sent" time
      timeReceivedStr = xmlDateFormatterObj.format(new Date());
    }
    String valueStr;
    final String sourceCodeStr;
    if((sourceCodeStr=propsMap.get(SOURCE_PROPNAME)) != null && sourceCodeStr.length() > 0)
    {
      //add data source
      eventElem = new Element("Event", namespaceObj);
      addElemContent(eventElem,"DataSource",sourceCodeStr);
    }
    else
    {  //no data source for event in map
      eventElem = new Element("Event",namespaceObj);
    }

    if((valueStr=propsMap.get(SRC_CODE_PROPNAME)) != null && valueStr.length() > 0)
    {  //data source code value exists
      addElemContent(eventElem,"EventID",valueStr);  //add event ID
    }
    // Only deleteEventToRecObj passes true. The link, text, DYFI and ShakeMap builders put Version
    // and Action in their own child element instead.
    if(evtVerActionFlag)
    {  //add Version and Action elements
      if((valueStr=propsMap.get(VER_PROPNAME)) != null && valueStr.length() > 0)
      {
        addElemContent(eventElem,"Version",valueStr);
      }
      // Trump replaces only the Event's Action text. The DataMessage "Action" attribute still
      // follows deleteFlag.
      if(!trumpFlag)
      {
        addElemContent(eventElem,"Action",deleteFlag?DELETE_ACTION_STR:UPDATE_ACTION_STR);
      }
      else
      {
        addElemContent(eventElem,"Action",TRUMP_ACTION_STR);
      }
    }
    // Children are appended in the order of these steps: DataSource, EventID, Version, Action,
    // then the child element.
    if(eventChildElem != null)  //if child element then append
      eventElem.addContent(eventChildElem);
    eqMessageElement = new Element("EQMessage",namespaceObj);
    if(sourceCodeStr != null && sourceCodeStr.length() > 0)
    {  //source code for event in map; add "Source" element
      addElemContent(eqMessageElement,"Source",sourceCodeStr);
    }
    //add "Module" element
    addElemContent(eqMessageElement,"Module",SRC_MODULE_STR + ", Version 2.0.238");
    //add "Sent" element
    addElemContent(eqMessageElement,"Sent",timeReceivedStr);
    eqMessageElement.addContent(eventElem);
    return eqElementToRecObj(eqMessageElement,propsMap,msgNumVal,deleteFlag);
  }

  /**
   * Same as the six-argument form with trumpFlag false.
   */
  protected QWConvMsgRecord eventChildToRecObj(
      final Element eventChildElem, final Map<String,String> propsMap,
        final Long msgNumVal, final boolean evtVerActionFlag,
            final boolean deleteFlag)
  {
    return eventChildToRecObj(eventChildElem, propsMap, msgNumVal, evtVerActionFlag, deleteFlag, false);
  }

  /**
   * Converts EQXML (level 6) message string to a QWConvMsgRecord object.
   * @param eqMsgStr the EQXML (level 6) message string.
   * @param productObj the product the string was obtained from.
   * @param associateEventID EventID put in the origin's "Associate"
   * attribute, or null for none.
   * @param lowPriority value for the origin's "LowPriority" attribute.
   * @return A QWConvMsgRecord object with data from the string, or null
   * if an error occurred.
   * @throws JDOMException if a parsing error occurs.
   */
  protected QWConvMsgRecord eqMsgStrToRecObj(final String eqMsgStr,
                           final Product productObj, String associateEventID, boolean lowPriority)
                                                                throws JDOMException
  {
    // A parse failure propagates as JDOMException to the caller, which treats it as a wedge
    // exception.
    final Element eqMessageElem = IstiXmlUtils.stringToElement(eqMsgStr);
    try
    {
      // Associate and LowPriority are set only when an associate EventID is given, so lowPriority
      // is ignored otherwise. Any failure here is ignored and the record is still built from the
      // unchanged message.
      final Element eventElement = eqMessageElem.getChild("Event", eqMessageElem.getNamespace());
      if(eventElement != null)
      {
        final Element originElement = eventElement.getChild("Origin", eventElement.getNamespace());
        if(originElement != null && associateEventID != null)
        {
          originElement.setAttribute("Associate", associateEventID);
          originElement.setAttribute("LowPriority", Boolean.toString(lowPriority));
        }
      }
    }
    catch (Exception e)
    {
      // do nothing
    }
    // The delete flag is taken from the product status again, so a DELETE-status origin with XML
    // becomes a Delete DataMessage.
    return eqElementToRecObj(eqMessageElem,
                               productObj.getProperties(),getProductUpdateTimeLong(productObj),
                     "DELETE".equalsIgnoreCase(productObj.getStatus()));
  }

  /**
   * Creates a QuakeWatch conversion record for a product which has no
   * parseable XML data.
   * @param productObj the product the string was obtained from.
   * @return A QWConvMsgRecord object with data from the string, or null
   * if an error occurred.
   */
  protected QWConvMsgRecord deleteEventToRecObj(Product productObj)
  {
    //create event shell for the product
    String commentStr; //get any text content in the product
    final Element commentElem;
    // The comment text is normalized, which collapses line breaks and runs of whitespace into
    // single spaces.
    if((commentStr=getProductByteContentStr(productObj)) != null &&
                                                    commentStr.length() > 0)
    {
      commentElem = new Element("Comment",namespaceObj);
      addElemContent(commentElem,"TypeKey","Info");
        //add text-content comment after normalizing content (removes line breaks)
      addElemContent(commentElem,"Text",
                     Text.normalizeString(commentStr));
    }
    else //no text content
      commentElem = null;
    //create event message and return record object
    return eventChildToRecObj(commentElem,productObj.getProperties(),
                 getProductUpdateTimeLong(productObj),true,true);
  }

  /**
   * Converts a link product into an EventMessage of type ProductLink and then
   * to a QuakeWatch conversion record.
   * @param productObj the product to be converted.
   * @return a QWConvMsgRecord object with data from the product, or null
   * if an error occurred.
   */
  protected QWConvMsgRecord linkProductToRecObj(
                                              final Product productObj)
  {
    final Element prodLinkElem = new Element("ProductLink",namespaceObj);
    String valueStr;
    final Map<String,String> propsMap = productObj.getProperties();
    final Boolean deleteFlag = "DELETE".equalsIgnoreCase(productObj.getStatus());
    //get link message type, with any conversion needed
    addElemContent(prodLinkElem,"TypeKey",
                            checkGetLinkMsgTypeKey(propsMap.get(ADDONTYPE_PROPNAME)));
    if((valueStr=propsMap.get(VER_PROPNAME)) != null && valueStr.length() > 0)
    {
      addElemContent(prodLinkElem,"Version",valueStr);
    }
    addElemContent(prodLinkElem,"Action",deleteFlag?DELETE_ACTION_STR:UPDATE_ACTION_STR);
    // Code precedence is addon-code, then code, then the product ID code with the EventID
    // stripped. If all are empty, no Code element is added.
    if((valueStr=propsMap.get(ADDONCODE_PROPNAME)) != null && valueStr.length() > 0)
    {  //"addon-code" property exists; use it
      addElemContent(prodLinkElem,"Code",valueStr);
    }
    else if((valueStr=propsMap.get(ADDON_CODE_PROPNAME)) != null && valueStr.length() > 0)
    {  //"code" property exists; use it
      addElemContent(prodLinkElem,"Code",valueStr);
    }
    else if((valueStr=getProductIdCodeValue(productObj)).length() > 0)
    {  //"-code" value exists
      addElemContent(prodLinkElem,"Code",valueStr);
    }
    //attempt to get link note from "text" property
    //or product content:
    try
    {
      // The "text" property wins over the byte content. Both are whitespace-normalized by JDOM,
      // which also removes line breaks.
      if((valueStr=propsMap.get(ADDONTEXT_PROPNAME)) != null && valueStr.length() > 0)
      {
        addElemContent(prodLinkElem,"Note",Text.normalizeString(valueStr));
      }
      else
      if((valueStr=getProductByteContentStr(productObj)) != null && valueStr.length() > 0)
      {
        addElemContent(prodLinkElem,"Note",Text.normalizeString(valueStr));
      }
    }
    catch(Exception ex)
    {
      logObj.warning("PdlProductConverter linkProductToRecObj (" +
                                productObj.getId() + ") 'Note' exception:  " + ex);
    }
    // A delete product without a URL gets no Link element and no warning.
    if((valueStr=propsMap.get(ADDONURL_PROPNAME))!=null && valueStr.length()>0)
    {  //link URL found in "url" property
      addElemContent(prodLinkElem,"Link",valueStr);
    }
    else if(!deleteFlag)
    {  //"url" property not filled in-log warning
      logObj.warning("PdlProductConverter linkProductToRecObj:  "+
                       "No URL property for product:  " + productObj.getId());
    }
    return eventChildToRecObj(prodLinkElem,propsMap,
                 getProductUpdateTimeLong(productObj),false,deleteFlag);
  }

  /**
   * Converts a text-content product into an EventMessage of type Comment and then
   * to a QuakeWatch conversion record.
   * @param productObj the product to be converted.
   * @return a QWConvMsgRecord object with data from the product, or null
   * if an error occurred.
   */
  protected QWConvMsgRecord textProductToRecObj(
                                           final Product productObj)
  {
    final Element commentElem = new Element("Comment",namespaceObj);
    String valueStr;
    final Map<String,String> propsMap = productObj.getProperties();
    final Boolean deleteFlag = "DELETE".equalsIgnoreCase(productObj.getStatus());
    if((valueStr=propsMap.get(VER_PROPNAME)) != null && valueStr.length() > 0)
    {
      addElemContent(commentElem,"Version",valueStr);
    }
    addElemContent(commentElem,"Action",deleteFlag?DELETE_ACTION_STR:UPDATE_ACTION_STR);
    // Unlike the link builders, "code" is checked before "addon-code" here. If neither has a
    // value, no TypeKey element is added.
    if((valueStr=propsMap.get(ADDON_CODE_PROPNAME)) != null && valueStr.length() > 0)
    {
      addElemContent(commentElem,"TypeKey",valueStr);
    }
    else if((valueStr=propsMap.get(ADDONCODE_PROPNAME)) != null && valueStr.length() > 0)
    {
      addElemContent(commentElem,"TypeKey",valueStr);
    }
    String contentStr; //get any text content in the product
    // Missing content still produces an empty Text element. The log entry is skipped for deletes.
    if((contentStr=getProductByteContentStr(productObj)) == null)
    {  //no text content
      contentStr = "";
      if(!deleteFlag)
      {  //no text content and not delete
        logObj.info("PdlProductConverter textProductToRecObj:  No "+
                       "text content for product:  " + productObj.getId());
      }
    }
    addElemContent(commentElem,"Text",Text.normalizeString(contentStr));

    if((valueStr=propsMap.get(ADDONURL_PROPNAME))!=null && valueStr.length()>0)
    {
      addElemContent(commentElem,"Link",valueStr);
    }
    return eventChildToRecObj(commentElem,propsMap,
               getProductUpdateTimeLong(productObj),false, deleteFlag);
  }

  /**
   * Converts a DYFI (Did You Feel It) product into an EventMessage
   * of type ProductLink, and then to a QuakeWatch conversion record.
   * @param productObj the product to be converted.
   * @return a QWConvMsgRecord object with data from the product, or null
   * if an error occurred.
   */
  protected QWConvMsgRecord dyfiProductToRecObj(
      final Product productObj)
  {
    final Element prodLinkElem = new Element("ProductLink",namespaceObj);
    addElemContent(prodLinkElem,"TypeKey","DidYouFeelIt");
    String valueStr;
    final Map<String,String> propsMap = productObj.getProperties();
    final Boolean deleteFlag = "DELETE".equalsIgnoreCase(productObj.getStatus());
    if((valueStr=propsMap.get(VER_PROPNAME)) != null && valueStr.length() > 0)
    {
      addElemContent(prodLinkElem,"Version",valueStr);
    }
    addElemContent(prodLinkElem,"Action",deleteFlag?DELETE_ACTION_STR:UPDATE_ACTION_STR);
    // Code precedence here is addon-code, then code, then addon-type, then the fixed "DYFI".
    if((valueStr=propsMap.get(ADDONCODE_PROPNAME)) != null && valueStr.length() > 0)
    {  //"addon-code" property exists; use it
      addElemContent(prodLinkElem,"Code",valueStr);
    }
    else if((valueStr=propsMap.get(ADDON_CODE_PROPNAME)) != null && valueStr.length() > 0)
    {  //"code" exists; use it
      addElemContent(prodLinkElem,"Code",valueStr);
    }
    else if((valueStr=propsMap.get(ADDONTYPE_PROPNAME)) != null && valueStr.length() > 0)
    {  //"addon-type" exists; use it
      addElemContent(prodLinkElem,"Code",valueStr);
    }
    else
    {  //neither property exists; use default value
      addElemContent(prodLinkElem,"Code","DYFI");
    }

    // Reset so that the default note is added only when the "text" property is absent. A present
    // but empty "text" value adds no Note at all.
    valueStr = null;
    try
    {  //get text-content note, if available
      if((valueStr=propsMap.get(ADDONTEXT_PROPNAME)) != null && valueStr.length() > 0)
      {
        addElemContent(prodLinkElem,"Note",Text.normalizeString(valueStr));
      }
    }
    catch(Exception ex)
    {
      logObj.warning("PdlProductConverter dyfiProductToRecObj (" +
                                     productObj.getId() + ") 'Note' exception:  " + ex);
    }
    if(valueStr==null)
    {
      addElemContent(prodLinkElem,"Note","Did you feel it?");
    }
    //insert link URL value into message
    if((valueStr=propsMap.get(ADDONURL_PROPNAME))!=null && valueStr.length()>0)
    {  //URL provided in "url" property
      addElemContent(prodLinkElem,"Link",valueStr);
    }
    else
    {  //no "url" property; construct default URL string
      String srcStr;
      // An event source that is null or empty falls back to "us".
      if((srcStr=productObj.getEventSource()) == null || srcStr.length() <= 0)
      //get data source, use "us" if none
        srcStr = "us";
      if((valueStr=productObj.getEventSourceCode()) != null && valueStr.length() > 0)
      {  //event source code value found
        final String lnkStr = String.format(dyfiUrlFormatStr,srcStr,valueStr);
        addElemContent(prodLinkElem,"Link",lnkStr);
      }
      else
      {  //not able to find needed source code value
        // A delete product without a source code gets no Link element and no warning.
        if(!deleteFlag)
        {  //not able to apply default; log warning message
          logObj.warning("PdlProductConverter dyfiProductToRecObj:  "+
                             "'eventsourcecode' property not found for product:  " +
                                                               productObj.getId());
          final String lnkStr = "https://earthquake.usgs.gov/data/dyfi/";
          addElemContent(prodLinkElem,"Link",lnkStr);
        }
      }
    }

    return eventChildToRecObj(prodLinkElem,propsMap,
            getProductUpdateTimeLong(productObj),false, deleteFlag);
  }

  /**
   * Converts a ShakeMap product into an EventMessage of type ProductLink and then
   * to a QuakeWatch conversion record.
   * @param productObj the product to be converted.
   * @return a QWConvMsgRecord object with data from the product, or null
   * if an error occurred.
   */
  protected QWConvMsgRecord shakeMapProductToRecObj(
                                              final Product productObj)
  {
    final Element prodLinkElem = new Element("ProductLink",namespaceObj);
    addElemContent(prodLinkElem,"TypeKey","ShakeMapURL");
    final Map<String,String> propsMap = productObj.getProperties();
    final Boolean deleteFlag = "DELETE".equalsIgnoreCase(productObj.getStatus());
    String valueStr;
    final ShakeMapMetadataParser parserObj = new ShakeMapMetadataParser(productObj);
    // A version parsed from the product or its metadata wins. A delete without one gets the
    // default "99", and a non-delete without one gets no Version element.
    if(parserObj.versionStr != null && parserObj.versionStr.length() > 0)
    {  //version value obtained from metadata
      addElemContent(prodLinkElem,"Version",parserObj.versionStr);
    }
    else if(deleteFlag)
    {  //delete product; use default version value
      addElemContent(prodLinkElem,"Version",defShakeMapDelVersionStr);
    }
    addElemContent(prodLinkElem,"Action",deleteFlag?DELETE_ACTION_STR:UPDATE_ACTION_STR);
    // Only "addon-code" supplies the Code here.
    if((valueStr=propsMap.get(ADDONCODE_PROPNAME)) != null && valueStr.length() > 0)
    {
      addElemContent(prodLinkElem,"Code",valueStr);
    }

    try
    {  //get text-content note, if available
      // The "text" and "event-description" values are added as given. Only the byte content is
      // normalized, and it is used only for delete products.
      if((valueStr=propsMap.get(ADDONTEXT_PROPNAME)) != null && valueStr.length() > 0)
      {  //"text" property exists
        addElemContent(prodLinkElem,"Note",valueStr);
      }
      else
      if((valueStr=propsMap.get(ADDON_EVT_DESC_PROPNAME)) != null && valueStr.length() > 0)
      {  //"event-description" property exists
        addElemContent(prodLinkElem,"Note",valueStr);
      }
      else
      if(deleteFlag && (valueStr=getProductByteContentStr(productObj)) != null &&
                                                          valueStr.length() > 0)
      {  //delete product with text content
        addElemContent(prodLinkElem,"Note",Text.normalizeString(valueStr));
      }
    }
    catch(Exception ex)
    {
      logObj.warning("PdlProductConverter shakeMapProductToRecObj (" +
                                  productObj.getId() + ") 'Note' exception:  " + ex);
    }
    //insert link URL value into message
    if(parserObj.linkUrlStr != null && parserObj.linkUrlStr.length() > 0)
    {  //link URL from product properties or 'metadata.xml' file
      addElemContent(prodLinkElem,"Link",parserObj.linkUrlStr);
    }
    else if(!deleteFlag)
    {  //not able to parse link URL value; log warning message:
      logObj.warning("PdlProductConverter shakeMapProductToRecObj:  "+
               "Unable to parse URL from metadata.xml for product:  " + productObj.getId());
      // The fallback URL is the prefix alone when the event source code is null.
      String lnkStr = shakemapFallbackUrlPrefixStr;
      if((valueStr=productObj.getEventSourceCode()) != null)
        lnkStr += valueStr;
      addElemContent(prodLinkElem,"Link",lnkStr);
    }
    return eventChildToRecObj(prodLinkElem,propsMap,
            getProductUpdateTimeLong(productObj),false, deleteFlag);
  }

  /**
   * Returns the update-time value from a product.
   * @param productObj the product to get the update-time value from.
   * @return the update-time value in milliseconds (or 0 if not available).
   */
  protected long getProductUpdateTimeLong(Product productObj)
  {
    try
    {  //attempt to get product ID and date from update-time value
      // A null ID, a null update time or a null product all give 0, with a debug log entry.
      return productObj.getId().getUpdateTime().getTime();
    }
    catch(Exception ex)
    {  //product ID or update time not found; return initial value
      logObj.debug("PdlProductConverter getProductUpdateTimeLong (" +
                   (productObj!=null?productObj.getId():null) + ") exception:  " + ex);
      return 0;
    }
  }

  /**
   * Gets the "CODE" value from a product ID, with any leading EventID
   * (and following hyphen) removed.
   * @param productObj the product object to get ID from.
   * @return the "CODE" value found in the product ID, or
   * the default string "" if not found.
   */
  protected String getProductIdCodeValue(Product productObj)
  {
    try
    {  //get code value from product ID:
      String codeStr = productObj.getId().getCode();
      String evtIdStr;
      if(codeStr != null && codeStr.length() > 0)
      {  //code value exists
          //if EventID value at start of code string then remove
          // it (and any following hyphen character) from the code:
        if((evtIdStr=productObj.getEventId()) != null && codeStr.length() >
                 evtIdStr.length()+1 && codeStr.toLowerCase().startsWith(
                                                evtIdStr.toLowerCase()))
        {
          codeStr = codeStr.substring(evtIdStr.length());
          if(codeStr.charAt(0) == '-')
            codeStr = codeStr.substring(1);
          codeStr = UtilFns.capFirstLetter(codeStr);
        }
        return codeStr;
      }
      // Returns "" and never null, so callers can call length() on the result without a null
      // check.
      return "";
    }
    catch(Exception ex)
    {
      logObj.debug("PdlProductConverter getProductIdCodeValue exception:  " + ex);
      return "";
    }
  }

  /**
   * Returns the string for the byte-array contents of the product.
   * @param productObj the product to get content from.
   * @return the string for the byte-array contents of the product, or null if
   * a text string not found.
   */
  protected String getProductByteContentStr(final Product productObj)
  {
    // Only ByteContent values are collected, and all other content types are ignored.
    final Map<String,Content> contMap = productObj.getContents();
    //if byte-array contents exist as map values then construct string:
    if(contMap != null && contMap.size() > 0)
    {
      final StringBuilder sb = new StringBuilder();
      for (final Iterator<Content> iterObj = contMap.values().iterator();
           iterObj.hasNext(); )
      {
        final Content contObj;
        if ((contObj=iterObj.next()) instanceof ByteContent)
        {
          byte[] bytes;
          // Empty arrays are skipped and add no separator.
          if ((bytes=((ByteContent) contObj).getByteArray()).length == 0)
          {  //byte array empty
            continue;
          }
          int length;
          // A negative limit (-1) turns the size check off. Otherwise a piece is skipped when the
          // text gathered so far plus this piece would exceed the limit. Example: a limit of 100,
          // 60 characters gathered and 50 new bytes gives 110, so the piece is skipped. Later,
          // smaller pieces can still be added.
          if (((length = sb.length() + bytes.length) > maxByteContentLength) &&
                                                  maxByteContentLength >= 0)
          {  //result would be too long
            logObj.info("PdlProductConverter getProductByteContentStr ignoring large byte content (" +
                                    bytes.length + ", " + length + "): " + productObj.getId());
            continue;
          }
          if (sb.length() > 0)
          {  //not first addition
            sb.append(", ");  //separator
          }
          // The bytes are decoded with the platform default charset.
          final String textStr = new String(bytes);
          sb.append(textStr); //append text string to result
        }
      }
      // Returns null rather than "" when no non-empty byte content was appended, so callers never
      // get an empty string from here.
      if (sb.length() > 0)
      {  // had at least one byte array
        return sb.toString();
      }
    }
    return null;
  }

  /**
   * Creates a typed element object with a requested text-content value.
   * @param nameStr the name to use for the element.
   * @param contentStr the text to use for the element contents.
   * @return the created element object.
   */
  protected Element createElemObj(final String nameStr, final String contentStr)
  {
    // Every element made here is in namespaceObj.
    final Element elemObj = new Element(nameStr, namespaceObj);
    elemObj.setText(contentStr);
    return elemObj;
  }

  /**
   * Adds a typed element object with a requested text-content value as a
   * child of an existing element object.
   * @param parentElem the parent element object.
   * @param nameStr the name to use for the child element.
   * @param contentStr the text to use for the child element contents.
   * @return the child element object that was added.
   */
  protected Element addElemContent(final Element parentElem,
                                   final String nameStr, final String contentStr)
  {
    final Element elemObj;
    parentElem.addContent(elemObj=createElemObj(nameStr, contentStr));
    return elemObj;
  }

  /**
   * Parses the desired ShakeMap metadata link and version values from
   * a ShakeMap product.
   * @param productObj the product object to obtain values from.
   * @return a ShakeMapMetadataParser object with the returned direct-access
   * values.
   */
  public ShakeMapMetadataParser parseShakeMapMetadataValues(
                                                      final Product productObj)
  {
    return new ShakeMapMetadataParser(productObj);
  }

  /**
   * Translates an original text string for the type of a link message to
   * a 'TypeKey' string value for use in a link message.
   * @param msgTypeStr the original text string for the type of a link
   * message.
   * @return the 'TypeKey' string value for use in a link message.
   */
  protected static String checkGetLinkMsgTypeKey(String msgTypeStr)
  {
    final String typeKeyStr;
    // Both a null type and an unknown type map to "LinkURL".
    if(msgTypeStr != null && (typeKeyStr=linkMsgTypesTable.get(msgTypeStr.toLowerCase())) != null)
      return typeKeyStr;
    return "LinkURL";   //if not found then return default value
  }

  /**
   * Class ShakeMapMetadataParser parses the desired ShakeMap metadata link
   * and version values from a ShakeMap product and makes them available via
   * direct-access values.
   */
  public class ShakeMapMetadataParser
  {
      //String for ShakeMap link URL (or null if not parsed):
    public String linkUrlStr = null;
      //String for ShakeMap version value (or null if not parsed):
    public String versionStr = null;

    /**
     * Being an inner class, the parser reads the outer URL prefix, the URL suffix and the log
     * object at construction time.
     */
    protected final ProductId productIdObj;
    protected final Map <String,String> propsMap;
    protected final Map<String,Content> contMap;

    /**
     * Parses the desired ShakeMap metadata link and version values from
     * a ShakeMap product and makes them available via direct-access values.
     * @param productObj the product object to obtain values from.
     */
    public ShakeMapMetadataParser(final Product productObj)
    {
      this.productIdObj = productObj.getId();
      this.propsMap = productObj.getProperties();
      this.contMap = productObj.getContents();
      // Parsing runs once inside the constructor. Later changes to the product or the prefix do
      // not update the public fields.
      parseValues();
    }

    //get values from product properties; if needed values not found then
    // try parsing from XML data file "download/metadata.xml" contents:
    protected final void parseValues()
    {
      try
      {
        String valueStr;
          //attempt to get link URL value from "url" property value:
        if((valueStr=propsMap.get(ADDONURL_PROPNAME))!=null && valueStr.length()>0)
        {  //value found for "url" property in product
          linkUrlStr = valueStr;    //save URL value
        }
        else if(shakemapUrlPrefixStr != null && shakemapUrlPrefixStr.length() > 0)
        {  //"url" property not found and prefix string exists
            //construct standard URL string from prefix, type, code,
            // source, update-time and suffix:
          linkUrlStr =
              shakemapUrlPrefixStr + productIdObj.getType() + '/' +
              productIdObj.getCode() + '/' + productIdObj.getSource() + '/' +
              productIdObj.getUpdateTime().getTime() + shakemapUrlSuffixStr;
        }
          //attempt to get version value from "version" property value:
        if((valueStr=propsMap.get(VER_PROPNAME)) != null && valueStr.length() > 0)
        {  //value found for "version" property in product
          // A version from the "version" property is padded the same way as one parsed from the
          // metadata.
          versionStr = fixVerStr(valueStr);     //save version value
        }
        Content contObj;
        // The metadata file is read only when the URL or the version is still missing, and only
        // the missing value is filled from it.
        if(linkUrlStr == null || versionStr == null)
        {  //one or both needed values not found; try parsing XML
          // The lookup needs a FileContent entry, so a missing entry or any other content type
          // skips the file.
          if((contObj=contMap.get(GEOJSON_FILEPATH_STR)) instanceof FileContent)
          {  //metadata-file Content object found
            final IstiXmlUtils xmlUtilObj = new IstiXmlUtils();
            final Element rootElemObj;
             //if file loaded OK and it has a root element then:
            if(xmlUtilObj.loadFile(((FileContent)contObj).getFile().getPath(),null) &&
                   (rootElemObj=xmlUtilObj.getRootElement()) != null)
            {  //metadata file was found, loaded OK and it has a root element
              if(linkUrlStr == null)
              {  //needed URL value not found, try getting URL value
                 //construct with "idinfo.browse.browsen" element from XML:
                Element elemObj;
                // The "distinfo" path is tried only when the "idinfo/browse/browsen" chain is
                // missing. If that chain exists but its text does not start with "http", no URL is
                // taken from this file.
                if((elemObj=IstiXmlUtils.getAnyNSChild(rootElemObj, "idinfo"))!=null &&
                                    (elemObj=IstiXmlUtils.getAnyNSChild(elemObj, "browse"))!=null &&
                                     (elemObj=IstiXmlUtils.getAnyNSChild(elemObj, "browsen"))!=null)
                {  //all elements found; get text content
                  valueStr = elemObj.getTextTrim();
                  // The "http" prefix test also accepts "https" links.
                  if(valueStr.length() > 0 && valueStr.startsWith("http"))
                  {  //link string is valid
                    linkUrlStr = valueStr;
                  }
                  else
                    logObj.debug("PdlProductConverter ShakeMapMetadataParser:  ShakeMap link1str "+
                                                                        "didn't start with http");
                }
                else //"idinfo.browse.browsen" elements didn't work; try "distinfo"
                if((elemObj=IstiXmlUtils.getAnyNSChild(rootElemObj, "distinfo"))!=null &&
                          (elemObj=IstiXmlUtils.getAnyNSChild(elemObj, "stdorder"))!=null &&
                        (elemObj=IstiXmlUtils.getAnyNSChild(elemObj, "digform"))!=null &&
                    (elemObj=IstiXmlUtils.getAnyNSChild(elemObj, "digtopt"))!=null &&
                  (elemObj=IstiXmlUtils.getAnyNSChild(elemObj, "onlinopt"))!=null &&
                (elemObj=IstiXmlUtils.getAnyNSChild(elemObj, "computer"))!=null &&
              (elemObj=IstiXmlUtils.getAnyNSChild(elemObj, "networka"))!=null &&
            (elemObj=IstiXmlUtils.getAnyNSChild(elemObj, "networkr"))!=null)
                {  //all elements found; get text content
                  valueStr = elemObj.getTextTrim();
                  if(valueStr.length() > 0 && valueStr.startsWith("http"))
                  {  //link string is valid
                    final int dlIdx;
                    if(valueStr.endsWith(".zip")&& (dlIdx=valueStr.lastIndexOf("/download/"))>0)
                    {  //link string ends with "/download/XXXX.zip"
                       //cut link string to end just before "download/"
                      valueStr = valueStr.substring(0,dlIdx+1);
                    }
                    linkUrlStr = valueStr;
                  }
                  else
                    logObj.debug("PdlProductConverter ShakeMapMetadataParser:  ShakeMap link2str "+
                                                                     "didn't start with http");
                }
                else
                  logObj.debug("PdlProductConverter ShakeMapMetadataParser:  "+
                                                   "ShakeMap linkstr not found");
              }
              if(versionStr == null)
              {  //needed version value not found, try getting version value
                 //get version from "idinfo.citation.citeinfo.edition" values:
                Element elemObj;
                if((elemObj=IstiXmlUtils.getAnyNSChild(rootElemObj, "idinfo"))!=null &&
                                      (elemObj=IstiXmlUtils.getAnyNSChild(elemObj, "citation"))!=null &&
                                       (elemObj=IstiXmlUtils.getAnyNSChild(elemObj,"citeinfo"))!=null &&
                                        (elemObj=IstiXmlUtils.getAnyNSChild(elemObj,"edition"))!=null)
                {  //all elements found; get text content
                  valueStr = elemObj.getTextTrim();
                    //"edition" value must start with "Map Version"
                  if(valueStr.length() > 0 && valueStr.startsWith(SHAKEMAP_LEGACYVER_PREFIX_STR))
                  {  //edition value is valid
                     //get remainder of string after "Map Version" and truncate at delimiter:
                    valueStr = valueStr.substring(SHAKEMAP_LEGACYVER_PREFIX_STR.length()).trim();
                    int pos,strLen=valueStr.length();
                    for(pos=0; pos<strLen; ++pos)
                    {  //for each charater in string
                      char ch;
                        //if character is any of ';' ',' or whitespace then break loop
                      if((ch=valueStr.charAt(pos)) == ';' || ch == ',' ||
                                                  Character.isWhitespace(ch))
                        break;
                    }
                    // pos is 0 when nothing is left after the prefix, or when the remainder starts
                    // with ';' or ','. Leading whitespace was already trimmed.
                    if(pos > 0)
                    {  //non-empty value before delimiter (or end of string)
                      versionStr = fixVerStr(valueStr.substring(0,pos)); //use string from start to delimiter
                    }
                    else
                      logObj.debug("PdlProductConverter ShakeMapMetadataParser:  Unable "+
                              "to parse ShakeMap '" + SHAKEMAP_LEGACYVER_PREFIX_STR + "' value");
                  }
                  else
                    logObj.debug("PdlProductConverter ShakeMapMetadataParser:  "+
                                     "ShakeMap 'edition' doesn't start with '" +
                                                     SHAKEMAP_LEGACYVER_PREFIX_STR + "'");
                }
                else
                  logObj.debug("PdlProductConverter ShakeMapMetadataParser:  "+
                                       "ShakeMap 'edition' element not found");
              }
            }
          }
        }
      }
      catch(Exception ex)
      {
        // On an exception the fields keep whatever values were set before it.
        logObj.warning("PdlProductConverter ShakeMapMetadataParser exception:  " + ex);
        logObj.warning(UtilFns.getStackTraceString(ex));
      }
    }

    //if passed string is length 1 and is a digit then return string as '0' + string:
    protected final String fixVerStr(String verStr)
    {
      // Only a single digit is padded, so "7" becomes "07". "12", "a" and null are returned
      // unchanged.
      if(verStr != null && verStr.length() == 1 && Character.isDigit(verStr.charAt(0)))
      {
        return '0' + verStr;
      }
      return verStr;
    }
  }
}
