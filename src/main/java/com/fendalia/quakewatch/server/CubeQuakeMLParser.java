package com.fendalia.quakewatch.server;

import com.fendalia.quakewatch.util.CubeCodeTranslator;
import com.fendalia.util.TwoStringBlock;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gis.GisUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;

/**
 * Class CubeQuakeMLParser parses CUBE-format messages into QuakeML
 * message elements.
 */
public class CubeQuakeMLParser extends CubeParserSupport implements MsgParserIntf {

  /** XML namespace for this class ("http://quakeml.org/xmlns/quakeml/1.1"). */
  public static final Namespace namespaceObj =
                  Namespace.getNamespace("http://quakeml.org/xmlns/quakeml/1.1");
  
  /** ANSS QuakeML namespace object. */
  public static final Namespace anssNamespaceObj =
                   Namespace.getNamespace("anss", "http://www.usgs.gov/xmlns/anssquakeml/1.0");
  
  /** Format for decimal integer values. */
  protected final NumberFormat decIntValFormatObj = NumberFormat.getInstance();

  /**
   * Constructs a CubeQuakeMLParser object.
   */
  public CubeQuakeMLParser()
  {
    super();
    // These settings drop trailing zeros and allow up to 8 fraction digits, so 10500.0 formats as
    // "10500" and 12.5 as "12.5".
    decIntValFormatObj.setMinimumFractionDigits(0);
    decIntValFormatObj.setMaximumFractionDigits(8);
    // Without grouping, 12345 formats as "12345", not "12,345".
    decIntValFormatObj.setGroupingUsed(false);   //disallow usage of comma separator
  }

  /**
   * Parses CUBE message data.
   * @param messageString the message data to parse.
   * @param timeReceivedStr the time the message was received as a
   * string or null if time received not known.
   * @param actionAttribObj the action attribute to set into the
   * event XML data object.
   * @return An XML <code>Element</code> containing the
   * QuakeML message data XML or null if an error occurred.
   */
  @Override
  protected Element parseCubeMsgStringData(String messageString, String timeReceivedStr,
                                       Attribute actionAttribObj)
  {
    // Offsets below are zero-based substring bounds. Fields past column 43 are optional, and a
    // message may end after any of them.
    int msgStrLen,sPos,ePos,msgTypeIndex;
    String str;
    Double latObj,lonObj,dObj;
    Integer iObj;

    //verify enough characters in input string
    if((msgStrLen=messageString.length()) < 12)
    {  //not enough characters for valid message
      setErrorMessage("Not enough characters in message");
      return null;
    }

    //verify correct message string type, and get index number
    if((msgTypeIndex=msgStringsVec.indexOf(messageString.substring(0,2))) < 0)
    {  //invalid message string type
      setErrorMessage("Unexpected message type (\"" +
                                       messageString.substring(0,2) + "\")");
      return null;
    }

    // Fixed columns: 0-1 message type, 2-9 event ID, 10-11 source code. The 12-character minimum
    // guarantees all three substrings exist.
    String eventIdNumStr = messageString.substring(2,10).trim();
    String sourceCodeStr = messageString.substring(10,12).trim();

    // The uppercase form goes into every publicID, while agencyID elements keep the source code as
    // received.
    String srcCodeUCStr = //source code in upper case
            sourceCodeStr.toUpperCase();

    //create output Elements
    final Element quakeMessageElem = new Element("quakeMessage", namespaceObj);
    addElemContent(quakeMessageElem, "module", "QuakeWatch Server, Version " + "2.0.238");
    quakeMessageElem.addContent(getCreationInfoElem(sourceCodeStr));
    final String evtIdAttribStr = getEvtIdAttribStr(eventIdNumStr, srcCodeUCStr);

    switch(msgTypeIndex)
    {
      case 0:   //Earthquake Event message
        // 43 characters covers everything through the end of the longitude field (35-43), which is
        // always required.
        if(msgStrLen < 43)
        {  //not enough characters for valid Earthquake message
          setErrorMessage("Not enough characters in Earthquake message");
          return null;
        }
        actionAttribObj.setValue("Update");   //this is always an 'Update' action

        // Declared on the root so the errh and errz elements below use the anss prefix.
        quakeMessageElem.addNamespaceDeclaration(anssNamespaceObj);
        addElemContent(quakeMessageElem, "usage", "Actual");
        final Element eventScopeElem = addElemContent(quakeMessageElem, "scope", "Public");
        final Element quakemlElem = new Element("quakeml", namespaceObj);
        quakeMessageElem.addContent(quakemlElem);
        final Element evtParamsElem = new Element("eventParameters", namespaceObj);
        evtParamsElem.setAttribute("publicID", "smi:local/NEIC#evtprm");
        quakemlElem.addContent(evtParamsElem);
        final Element eventElem = new Element("event", namespaceObj);
        eventElem.setAttribute("publicID", evtIdAttribStr);
        evtParamsElem.addContent(eventElem);
        final String originIDStr = getOrgIdAttribStr(eventIdNumStr, srcCodeUCStr);
        addElemContent(eventElem, "preferredOriginID", originIDStr);
        final Element prefMagIDElem = new Element("preferredMagnitudeID", namespaceObj);
        // Added empty here to keep its place ahead of "type" in the event. It is removed whenever
        // no magnitude value is present, and its text is set to the magnitude ID once the
        // magnitude is complete.
        eventElem.addContent(prefMagIDElem);
        final Element eventTypeElemObj = addElemContent(eventElem, "type", "earthquake");
        // Column 12 is the version character, and the 43-character minimum guarantees it.
        eventElem.addContent(getCreationInfoElem(sourceCodeStr, null, messageString.substring(12,13)));

        //add Origin section
        final Element originElem = new Element("origin", namespaceObj);
        originElem.setAttribute("publicID", getOrgIdAttribStr(eventIdNumStr, srcCodeUCStr));

        //parse date and create datetime object
        str = messageString.substring(13,28);
        final Date dateObj;
        try
        {
          // The date formatters are shared fields, so each use holds the formatter's lock to keep
          // concurrent messages from interfering.
          synchronized(cubeDateFormatterObj)
          {  //get lock on this formatter object
            // Blanks inside the 15-character date/time field become zeros, and two zero digits are
            // appended before parsing, so a partly blank time still parses.
            dateObj = cubeDateFormatterObj.parse(str.replace(' ','0') + "00");
          }
        }
        catch(ParseException pEx)
        {  //error parsing date
          setErrorMessage("Unable to parse date/time (\"" + str + "\")");
          return null;
        }
        
        //parse latitude and longitude
        if((latObj=parseCubicDouble(messageString.substring(28,35),
                                   10000.0,"latitude")) == null)
          return null;
        if((lonObj=parseCubicDouble(messageString.substring(35,43),
                                   10000.0,"longitude")) == null)
          return null;
        
        // The origin is attached only after time, latitude and longitude parse, and it comes
        // before any magnitude, which is appended last.
        eventElem.addContent(originElem);

        //date/time in XML format
        synchronized(xmlDateFormatterObj)
        {  //get lock on this formatter object
          addElemValueContent(originElem, "time", xmlDateFormatterObj.format(dateObj));
        }
        addElemValueContent(originElem, "latitude", decValFormatObj.format(latObj));
        addElemValueContent(originElem, "longitude", decValFormatObj.format(lonObj));

        //check if enough data for depth
        if ((str=getMsgSubstring(messageString,msgStrLen,43,47)) == null)
        {
          // The message ends before the magnitude column, so no magnitude can be given and the
          // placeholder ID is dropped; the event keeps only time, latitude and longitude.
          eventElem.removeContent(prefMagIDElem);
          break;
        }
        // A blank field or one starting with '*' counts as absent and adds nothing; any other
        // content that fails to parse rejects the whole message.
        if (str.trim().length() > 0 && !str.startsWith("*"))
        {  //depth field not blank
          if((dObj=parseCubicDouble(str,10.0,"depth")) == null)
            return null;
          // The parsed depth is multiplied by 1000 and written with up to 8 fraction digits and no
          // grouping; for example, 10.5 is written as 10500.
          addElemValueContent(originElem, "depth", decIntValFormatObj.format(dObj.doubleValue() * 1000.0));
        }

        //check if enough data for magnitude
        if ((str=getMsgSubstring(messageString,msgStrLen,47,49)) == null)
        {
          eventElem.removeContent(prefMagIDElem);
          break;
        }

        //if magnitude section not blank then create the output element
        Element magnitudeElem = null;
        Element magMagElem = null;
        if (str.trim().length() > 0 && !str.startsWith("*"))
        {  //magnitude field not blank
          if((dObj=parseCubicDouble(str,10.0,"magnitude")) == null)
            return null;

          //create Magnitude section
          magnitudeElem = new Element("magnitude", namespaceObj);
          magMagElem = addElemValueContent(magnitudeElem, "mag", decValFormatObj.format(dObj));
        }
        else
          eventElem.removeContent(prefMagIDElem);

        Integer numStaIntObj = null;
        Integer numPhaIntObj = null;
        Double minDistDblObj = null;
        Double stdErrDblObj = null;
        Double horizErrDblObj = null;
        Double vertErrDblObj = null;
        Double azimGapDblObj = null;
        Element magEvalStatusElem = null;
        boolean evalStatusRevFlag = false;
        String methClassStr = null;
        String locMethStr = null;
        
        //parse optional fields; stop at the first field missing from the message
        fieldsBlock:
        {
          // Each field is read only when the message reaches its columns. The first missing field
          // ends all optional parsing, but values already read are still written below.
          if ((str=getMsgSubstring(messageString,msgStrLen,49,52)) == null)
            break fieldsBlock;
          if (str.trim().length() > 0 && !str.startsWith("*"))
          {  //number of stations field not blank
            if((numStaIntObj=parseCubicInteger(str,"# of stations")) == null)
              return null;
          }

          if ((str=getMsgSubstring(messageString,msgStrLen,52,55)) == null)
            break fieldsBlock;
          if (str.trim().length() > 0 && !str.startsWith("*"))
          {  //number of phases field not blank
            if((numPhaIntObj=parseCubicInteger(str,"# of phases")) == null)
              return null;
          }

          if ((str=getMsgSubstring(messageString,msgStrLen,55,59)) == null)
            break fieldsBlock;
          if (str.trim().length() > 0 && !str.startsWith("*"))
          {  //minimum distance field not blank
            if((minDistDblObj=parseCubicDouble(str,10.0,"minimum distance")) == null)
              return null;
          }

          if ((str=getMsgSubstring(messageString,msgStrLen,59,63)) == null)
            break fieldsBlock;
          if (str.trim().length() > 0 && !str.startsWith("*"))
          {  //RMS time error field not blank
            if((stdErrDblObj=parseCubicDouble(str,100.0,"RMS time error")) == null)
              return null;
          }

          if ((str=getMsgSubstring(messageString,msgStrLen,63,67)) == null)
            break fieldsBlock;
          if (str.trim().length() > 0 && !str.startsWith("*"))
          {  //horizontal error field not blank
            if((horizErrDblObj=parseCubicDouble(str,10.0,"horizontal error")) == null)
              return null;
          }

          if ((str=getMsgSubstring(messageString,msgStrLen,67,71)) == null)
            break fieldsBlock;
          if (str.trim().length() > 0 && !str.startsWith("*"))
          {  //vertical error field not blank
            if((vertErrDblObj=parseCubicDouble(str,10.0,"vertical error")) == null)
              return null;
          }

          if ((str=getMsgSubstring(messageString,msgStrLen,71,73)) == null)
            break fieldsBlock;
          if (str.trim().length() > 0 && !str.startsWith("*"))
          {  //azimuthal gap field not blank
            // The scale argument is 2500/9000, about 0.2778 (1/3.6), unlike the powers of ten used
            // for the other fields.
            if((azimGapDblObj=parseCubicDouble(str,2500.0/9000.0,"azimuthal gap")) == null)
              return null;
          }

          //if magnitude section not blank then create output element
          if (magnitudeElem != null)
          {
            String magTypeCodeStr;   //"CUBE_Code" magnitude type code value
            final String magTypeStr;
            // A missing or blank magnitude type column leaves both strings empty. The magnitude ID
            // then has no type suffix and the CUBE_Code comment is skipped.
            if ((magTypeCodeStr=getMsgSubstring(messageString,msgStrLen,73,74)) != null && 
                                      magTypeCodeStr.trim().length() > 0)
            {  //magnitude type field not null and not blank
              magTypeStr = translateCubeMagTypeCode(magTypeCodeStr);
              addElemContent(magnitudeElem, "type", magTypeStr);
            }
            else
              magTypeStr = magTypeCodeStr = "";

            final String magIdStr = getMagIdAttribStr(eventIdNumStr, srcCodeUCStr, magTypeStr);
            magnitudeElem.setAttribute("publicID", magIdStr);
            prefMagIDElem.setText(magIdStr);
            addElemContent(magnitudeElem, "originID", originIDStr);

            //set "Network Magnitude" fields if length is enough
            if (msgStrLen >= 75)
            {  //using Network Magnitude format
              if ((str=getMsgSubstring(messageString,msgStrLen,74,76)) != null &&
                   str.trim().length() > 0 && !str.startsWith("*"))
              {  //number of channels field not blank
                if((iObj=parseCubicInteger(str,"# of mag stations")) == null)
                  return null;
                addElemContent(magnitudeElem, "stationCount", iObj.toString());
              }
              if ((str=getMsgSubstring(messageString,msgStrLen,76,78)) != null &&
                   str.trim().length() > 0 && !str.startsWith("*"))
              {  //std error of magnitude field not blank
                if((dObj=parseCubicDouble(str,10.0,"magnitude error")) == null)
                  return null;
                if(magMagElem != null)
                  addElemContent(magMagElem, "uncertainty", decValFormatObj.format(dObj));
              }
            }
            // Starts as "preliminary" and must be created before the location-method field is
            // read, because a lowercase method code later switches it to "reviewed".
            magEvalStatusElem = addElemContent(magnitudeElem, "evaluationStatus", "preliminary");
            magnitudeElem.addContent(getCreationInfoElem(sourceCodeStr));
            if(magTypeCodeStr.length() > 0)
            {  //field not blank
              magnitudeElem.addContent(getCommentElem("smi:local/CUBE_Code#magType","CUBE_Code " +
                                                                                 magTypeCodeStr));
            }
          }

          if ((str=getMsgSubstring(messageString,msgStrLen,78,79)) == null)
          {
            break fieldsBlock;
          }
          if (str.trim().length() > 0)
          {  //location method field not blank
            //translate location method code
            final TwoStringBlock blockObj = translateCubeLocMethodCode(str);
            addElemContent(originElem, "methodID","smi:local/NEIC#"+blockObj.string1);
            methClassStr = blockObj.string2;
            locMethStr = "CUBE_Code " + str;
            // A lowercase method code marks a reviewed event; the Z and Q checks ignore case.
            if(Character.isLowerCase(str.charAt(0)))
            {  //this is a reviewed event
              evalStatusRevFlag = true;
              if(magEvalStatusElem != null)
                magEvalStatusElem.setText("reviewed");
            }
            if(str.equalsIgnoreCase("Z"))   //if "anthropogenic event" then
              eventScopeElem.setText("Internal");   //set event's scope to "Internal"
            if(str.equalsIgnoreCase("Q"))   //if "quarry blast" then
              eventTypeElemObj.setText("quarry blast");   //set event's type to "quarry blast"
          }

          if ((str=getMsgSubstring(messageString,msgStrLen,79,80)) == null)
          {
            break fieldsBlock;
          }
          //if checkChar present in message and set then do check
          if (str.charAt(0) != calcMenloCheckChar(messageString.substring(0,79)))
          {
            final char rCh = str.charAt(0);
            final char cCh = calcMenloCheckChar(messageString.substring(0,79));
            setErrorMessage("Mismatch in check character for message, recv'd=" +
                   (int)rCh + "(" + rCh + ") calc'd=" + (int)cCh + "(" + cCh + ")");
            return null;
          }
        }

        //magnitude type column not reached; give the magnitude its IDs
        if (magnitudeElem != null && magnitudeElem.getAttribute("publicID") == null)
        {
          final String magIdStr = getMagIdAttribStr(eventIdNumStr, srcCodeUCStr, "");
          magnitudeElem.setAttribute("publicID", magIdStr);
          prefMagIDElem.setText(magIdStr);
          addElemContent(magnitudeElem, "originID", originIDStr);
          addElemContent(magnitudeElem, "evaluationStatus", "preliminary");
          magnitudeElem.addContent(getCreationInfoElem(sourceCodeStr));
        }

        //add quality section with any values that were parsed
        final Element qualityElem = new Element("quality", namespaceObj);
        if(numPhaIntObj != null)
          addElemContent(qualityElem, "usedPhaseCount", numPhaIntObj.toString());
        if(numStaIntObj != null)
          addElemContent(qualityElem, "usedStationCount", numStaIntObj.toString());
        if(stdErrDblObj != null)
          addElemContent(qualityElem, "standardError", decValFormatObj.format(stdErrDblObj));
        if(azimGapDblObj != null)
          addElemContent(qualityElem, "azimuthalGap", decValFormatObj.format(azimGapDblObj));
        if(minDistDblObj != null)
        {  //convert minimum distance from kilometers to degrees
          // The kilometers-to-degrees conversion is done by GisUtils.
          addElemContent(qualityElem, "minimumDistance",
                 decValFormatObj.format(GisUtils.kmToDegrees(minDistDblObj.doubleValue())));
        }
        double dblVal;
        // A zero error is treated as absent. Nonzero values are multiplied by 1000, so 1.2 is
        // written as 1200.
        if(horizErrDblObj != null && (dblVal=horizErrDblObj.doubleValue()) != 0.0)
        {  //horizontal error given in meters
          final Element elemObj = new Element("errh", anssNamespaceObj);
          elemObj.setText(decIntValFormatObj.format(dblVal * 1000.0));
          qualityElem.addContent(elemObj);
        }
        if(vertErrDblObj != null && (dblVal=vertErrDblObj.doubleValue()) != 0.0)
        {  //vertical error given in meters
          final Element elemObj = new Element("errz", anssNamespaceObj);
          elemObj.setText(decIntValFormatObj.format(dblVal * 1000.0));
          qualityElem.addContent(elemObj);
        }
        if(!qualityElem.getChildren().isEmpty())
          originElem.addContent(qualityElem);
        addElemContent(originElem, "evaluationStatus",
                                     evalStatusRevFlag ? "reviewed" : "preliminary");
        originElem.addContent(getCreationInfoElem(sourceCodeStr));
        if(methClassStr != null)
          originElem.addContent(getCommentElem("smi:local/method#class", methClassStr));
        if(locMethStr != null)
          originElem.addContent(getCommentElem("smi:local/CUBE_Code#locMeth", locMethStr));
        if(magnitudeElem != null)
          eventElem.addContent(magnitudeElem);
        break;

      case 1:   //Earthquake Delete message
        actionAttribObj.setValue("Delete");
        String msgVersionStr = null;
        String msgCommentStr = null;
        // Exactly 12 characters means no version and no comment. Column 12 is the version, column
        // 13 is skipped, and the text from 14 on is the comment. An empty comment is omitted by
        // getUseControlElem.
        if(msgStrLen > 12)
        {  //version2: get msg vers and comment; version1: have data == "0"
          msgVersionStr = messageString.substring(12,13);
          if(msgStrLen > 14)
            msgCommentStr = messageString.substring(14).trim();   //delete/trump comment
          else
            msgCommentStr = "";
        }
        quakeMessageElem.addContent(getUseControlElem(evtIdAttribStr,msgVersionStr,"delete",
                                                                         msgCommentStr));
        break;

      case 2:   //Earthquake Text Comment message
        if(msgStrLen < 14)
        {  //not at least 14 characters for valid Text Comment message
          setErrorMessage("Not enough characters in Text Comment message");
          return null;
        }
        // The version takes two columns here (12-13), unlike the single-column version in delete
        // and trump messages.
        msgVersionStr =   //msg version or empty if none
                    messageString.substring(12,14).trim();
        if((str=messageString.substring(14).trim()).length() > 0)
        {  //comment isn't blank; use it to create new comment text
          // Text.normalizeString trims the comment and collapses internal whitespace runs to
          // single spaces.
          msgCommentStr = Text.normalizeString(str);
          actionAttribObj.setValue("Update");
        }
        else
        {  //comment is blank; try to remove previous comment object
          msgCommentStr = "";
          // A blank comment is sent as a Delete carrying an empty comment text.
          actionAttribObj.setValue("Delete");
        }
        final Element commentElem = getCommentElem(evtIdAttribStr,msgCommentStr);
        if(msgVersionStr.length() > 0)
        {  //some data for version; create "creationInfo" Element
          commentElem.addContent(getCreationInfoElem(null,null,msgVersionStr));
        }
        quakeMessageElem.addContent(commentElem);
        break;

      case 3:   //Link to Addon message
        if(msgStrLen < 15)
        {  //not at least 15 characters for valid Link Addon message
          setErrorMessage("Not enough characters in Link to Addon message");
          return null;
        }
        // The 15-character minimum guarantees charAt(14) exists. If only whitespace follows, sPos
        // reaches msgStrLen and the product code comes out empty.
        sPos = 14; //start after message header
        while(Character.isWhitespace(messageString.charAt(sPos)))
        {  //character is whitespace; advance past it
          if(++sPos >= msgStrLen)
            break;
        }
        if((ePos=UtilFns.indexOfWhitespace(messageString,sPos)) < 0)
          ePos = msgStrLen;         //no more whitespace; use end of string
        final String prodCodeStr = messageString.substring(sPos,ePos).trim();
        String prodTypeStr;           //product type, as String object
        final String pTypeIdStr;      //product type, as tag string
        if((str=getProdTypeXlatEntry(prodCodeStr)) != null)
        {  //product code was found in translation table
          prodTypeStr = pTypeIdStr = str;
        }
        else
        {  //not in table; use default
          prodTypeStr = "LinkURL";
          pTypeIdStr = "LinkURL(" + prodCodeStr + ')';
        }
        final String prodIdStr =          //build product id
            getPrdIdAttribStr(eventIdNumStr, srcCodeUCStr, pTypeIdStr);
        boolean prodUpdateFlag = true;   //"update" (link)
        String prodLinkStr = null;
        String prodNoteStr = null;
        // ePos points at the whitespace that ended the code, so the next field starts one past it.
        if((sPos=ePos+1) < msgStrLen)
        {  //more chars after code; check for link and notes fields
          while(Character.isWhitespace(messageString.charAt(sPos)))
          {  //character is whitespace; advance past it
            if(++sPos >= msgStrLen)
              break;
          }
          if((ePos=UtilFns.indexOfWhitespace(messageString,sPos)) < 0)
            ePos = msgStrLen;       //no more whitespace; use end of string
          prodLinkStr = messageString.substring(sPos,ePos).trim();
          if((sPos=ePos+1) < msgStrLen && (str=messageString.substring(
                                                           sPos).trim()).length() > 0)
          { //found chars after link; use as notes/comment string
            // A note that is exactly "delete", in any case, turns the message into an unlink
            // instead of a comment.
            if(str.equalsIgnoreCase("delete"))
              prodUpdateFlag = false;   //indicate "delete" (unlink)
            else
            {  //not delete command; use string as comment
              prodNoteStr = Text.normalizeString(str);
              // The refined type changes only the "type" element; prodIdStr was already built from
              // pTypeIdStr, so the product ID stays the same whether or not the note matches.
              if(prodCodeStr.equalsIgnoreCase("fr"))
              {  //"fr" product code; check for specific strings in note:
                if(str.indexOf("Real-time Focal Mechanism") >= 0)
                  prodTypeStr = "RealTimeMechURL";  //real-time mech type
                else if(str.indexOf("Did you feel it") >= 0)
                  prodTypeStr = "DidYouFeelIt";     //"DYFI?" type
              }
            }
          }
        }
        // The product version comes from columns 12-13, blank-trimmed.
        final String prodVerStr = messageString.substring(12,14).trim();
        if(prodUpdateFlag)
        {  //"update" (link); build and add "productLink" element
          actionAttribObj.setValue("Update");
          final Element prodLinkElem = new Element("productLink", namespaceObj);
          prodLinkElem.setAttribute("publicID",prodIdStr);
          addElemContent(prodLinkElem, "type",prodTypeStr);
          addElemContent(prodLinkElem, "code",prodCodeStr);
          if(prodLinkStr != null)
            addElemContent(prodLinkElem, "link",prodLinkStr);
          prodLinkElem.addContent(getCreationInfoElem(sourceCodeStr,null,prodVerStr));
          if(prodNoteStr != null)    //if comment then add as Element
            prodLinkElem.addContent(getCommentElem(null,prodNoteStr));
          quakeMessageElem.addContent(prodLinkElem);   //add productLink Elem to msg
        }
        else
        {  //"delete" (unlink); build and add "useControl" element
          actionAttribObj.setValue("Delete");
          final Element useCtrlElem = getUseControlElem(prodIdStr,prodVerStr,"delete",null);
          useCtrlElem.addContent(getCommentElem("smi:local/productLink#code", prodCodeStr));
          // prodLinkStr is never null on this path, since the delete flag is set only after the
          // link field has been read.
          useCtrlElem.addContent(getCommentElem("smi:local/productLink#link", prodLinkStr));
          quakeMessageElem.addContent(useCtrlElem);    //add useControl Elem to msg
        }
        break;

      case 4:   //TRUMP message
        actionAttribObj.setValue("Trump");
        msgVersionStr = null;
        msgCommentStr = null;
        // Same layout as the delete message: version at column 12, comment from column 14.
        if(msgStrLen > 12)
        {  //version2: get msg vers and comment; version1: have data == "0"
          msgVersionStr = messageString.substring(12,13);
          if(msgStrLen > 14)
            msgCommentStr = messageString.substring(14).trim();   //delete/trump comment
          else
            msgCommentStr = "";
        }
        quakeMessageElem.addContent(getUseControlElem(evtIdAttribStr,msgVersionStr,"trump",
                                                                         msgCommentStr));
        break;

      // Reached only if msgStringsVec holds more entries than the five cases handled above.
      default:
        setErrorMessage("Unexpected message type (\"" +
                                         messageString.substring(0,2) + "\")");
        return null;
    }
    return quakeMessageElem;
  }

  /**
   * For example, event ID "12345678" with source "CI" gives "smi:local/12345678#evt_CI".
   */
  protected String getEvtIdAttribStr(String eventIdNumStr, String sourceCodeStr)
  {
    return "smi:local/"+eventIdNumStr+"#evt_"+sourceCodeStr;
  }

  protected String getOrgIdAttribStr(String eventIdNumStr, String sourceCodeStr)
  {
    return "smi:local/"+eventIdNumStr+"#org_"+sourceCodeStr;
  }

  /**
   * A blank or null type adds no suffix: "smi:local/12345678#mag_CI", otherwise
   * "smi:local/12345678#mag_CI_X" for type X.
   */
  protected String getMagIdAttribStr(String eventIdNumStr, String sourceCodeStr,String magTypeStr)
  {
    return "smi:local/"+eventIdNumStr+"#mag_"+sourceCodeStr + (magTypeStr != null && magTypeStr.trim().length() > 0? ('_' + magTypeStr):"");
  }

  /**
   * Same form as the magnitude ID, using "prd_" and the product type tag.
   */
  protected String getPrdIdAttribStr(String eventIdNumStr, String sourceCodeStr,String pTypeIdStr)
  {
    return "smi:local/"+eventIdNumStr+"#prd_"+sourceCodeStr + (pTypeIdStr != null && pTypeIdStr.trim().length() > 0? ('_' + pTypeIdStr):"");
  }

  /**
   * Null arguments are left out, so callers pass null for any part they don't have.
   */
  protected Element getCreationInfoElem(String agencyIDStr,
                                                 String creationTimeStr,String versionStr)
  {
    final Element elemObj = new Element("creationInfo", namespaceObj);
    if(agencyIDStr != null)
      addElemContent(elemObj,"agencyID",agencyIDStr);
    if(creationTimeStr != null)
      addElemContent(elemObj,"creationTime",creationTimeStr);
    if(versionStr != null)
      addElemContent(elemObj,"version",versionStr);
    return elemObj;
  }

  protected Element getCreationInfoElem(String agencyIDStr,
                                                 String creationTimeStr)
  {
    return getCreationInfoElem(agencyIDStr,creationTimeStr,null);
  }

  protected Element getCreationInfoElem(String agencyIDStr)
  {
    return getCreationInfoElem(agencyIDStr,null,null);
  }

  protected Element getCommentElem(String idStr,String textStr)
  {
    final Element elemObj = new Element("comment", namespaceObj);
    // The id attribute is set only when non-empty, but the text element is always added, even for
    // empty text.
    if(idStr != null && idStr.length() > 0)
      elemObj.setAttribute("id", idStr);
    addElemContent(elemObj, "text", textStr);
    return elemObj;    
  }

  protected Element getUseControlElem(String elementIDStr,String versionStr,
                                                                String actionStr,String commentStr)
  {
    final Element useControlElem = new Element("useControl", namespaceObj);
    // Empty or null ID, version and comment are omitted; the action is always written.
    if(elementIDStr != null && elementIDStr.length() > 0)
      addElemContent(useControlElem, "elementID", elementIDStr);
    if (versionStr != null && versionStr.length() > 0)
      addElemContent(useControlElem, "version", versionStr);
    addElemContent(useControlElem,"action",actionStr);
    if(commentStr != null && commentStr.length() > 0)
    {
      useControlElem.addContent(getCommentElem(null,commentStr));
    }
    return useControlElem;
  }

  /**
   * Creates an XML element containing the given text content.
   * @param nameStr The name of the element (without namespace).
   * @param contentStr The content text for the element.
   * @return The newly-created element
   */
  protected Element createElemObj(String nameStr, String contentStr)
  {
    final Element elemObj=new Element(nameStr, namespaceObj);
    elemObj.setText(contentStr);
    return elemObj;
  }

  /**
   * Adds a newly-created element, containing the given text
   * content, to the given parent element.
   * @param parentElem The parent element.
   * @param nameStr The name of the new element (without namespace).
   * @param contentStr The text content for the new element
   * @return The newly-created element added to the parent element.
   */
  protected Element addElemContent(Element parentElem, String nameStr, String contentStr)
  {
    final Element elemObj;
    parentElem.addContent(elemObj=createElemObj(nameStr, contentStr));
    return elemObj;
  }

  /**
   * Creates and adds an element containing a "value" child element with the given content
   * @param parentElem The parent element.
   * @param nameStr The name of the new element (without namespace).
   * @param contentStr The text content for the new "value" element
   * @return The newly-created element (holding the "value" element)
   * added to the parent element.
   */
  protected Element addElemValueContent(Element parentElem, String nameStr, String contentStr)
  {
    final Element elemObj = new Element(nameStr, namespaceObj);
    elemObj.addContent(createElemObj("value", contentStr));
    parentElem.addContent(elemObj);
    return elemObj;
  }

  /**
   * Translates a Menlo magnitude type code value into the equivalent
   * "Class 18 list" magnitude type value.
   * @param codeStr the Menlo magnitude type code value.
   * @return The corresponding "Class 18 list" magnitude type value
   * as a String object (the original code value is returned upon error).
   */
  public String translateCubeMagTypeCode(final String codeStr)
  {
    // Returns the code unchanged when the translator has no entry for it.
    final String typeStr;
    return (codeStr!=null && (typeStr=
                                  CubeCodeTranslator.fromCubeMagType(codeStr))!=null)?
                                                                       typeStr : codeStr;
  }

  /**
   * Translates a Menlo location method code value into the equivalent
   * "Class 12 List" location method value.
   * @param codeStr the Menlo location method code value.
   * @return A TwoStringBlock object containing the corresponding
   * "Class 12 List" location method value (with the "string1" field)
   * and the corresponding "Class 14 List" location class value (with
   * the "string2" field).
   */
  public TwoStringBlock translateCubeLocMethodCode(final String codeStr)
  {
    final TwoStringBlock blockObj;    //block to hold data and return
    // Falls back to the code itself with class "Unknown", so callers always receive a block.
    return (codeStr!=null && (blockObj=
                 CubeCodeTranslator.fromCubeLocMethod(codeStr))!=null)? blockObj :
                                    new TwoStringBlock(codeStr,"Unknown");
  }
}
