package com.fendalia.quakewatch.server;

import com.fendalia.quakewatch.util.CubeCodeTranslator;
import com.fendalia.util.TwoStringBlock;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gis.GisUtils;

import java.text.ParseException;
import java.util.Date;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;

/**
 * Class CubeAnssEQParser is a QuakeWatch message-string parser that
 * decodes CUBE messages into ANSS EQ XML elements.
 */

public class CubeAnssEQParser extends CubeParserSupport implements MsgParserIntf
{
  /**
   * Every element built by this parser is placed in this namespace.
   */
  public static final Namespace namespaceObj =
                 Namespace.getNamespace("http://www.usgs.gov/ansseqmsg");

  /**
   * Parses a string of characters that represents a message.
   * @param messageString string containing message characters.
   * @param timeReceivedStr the time string to be used in the XML message
   * @param actionAttribObj the attribute "object" to be used for the
   * root element.  The value field of this attribute object will be
   * updated to indicate the action of the message ("Delete", "Update",
   * "Trump", etc).
   * @return A JDOM Element object, or null if string could not be parsed.
   */
  @Override
  protected Element parseCubeMsgStringData(String messageString,
                                    String timeReceivedStr,
                                    Attribute actionAttribObj)
  {
    final int msgStrLen = messageString.length();
    // Twelve characters are required for every type: a 2-character type code, an 8-character event
    // ID and a 2-character source code.
    if(msgStrLen < 12)
    {   //not enough characters in message
      setErrorMessage("Not enough characters in message");
      return null;
    }
    //determine which message it is (earthquake, delete, etc)
    final int msgTypeIndex = msgStringsVec.indexOf(messageString.substring(0,
                                                  2));
    // The case numbers below are positions in msgStringsVec. Reordering that list changes which
    // branch handles each message type.
    if(msgTypeIndex < 0)
    {    //unexpected message type
      setErrorMessage("Unexpected message type (\"" +
                       messageString.substring(0,2) + "\")");
      return null;
    }
    final String eventIdNumStr, sourceCodeStr;
    //get event ID string (eight characters)
    eventIdNumStr = messageString.substring(2,10).trim();
    /*get source-code string (two characters; tells which network
      the origin comes from)*/
    sourceCodeStr = messageString.substring(10,12).trim();

       //create an "Event" element
    final Element eventElem = new Element("Event", namespaceObj);
    // The event's DataSource and the message's Source both carry the same 2-character source code.
    addElemContent(eventElem, "DataSource", sourceCodeStr);
    addElemContent(eventElem, "EventID", eventIdNumStr);

    //set up the "EQMessage" element (parent element for everything)
    final Element eqMessageElem = new Element("EQMessage",namespaceObj);
    addElemContent(eqMessageElem, "Source", sourceCodeStr);
    addElemContent(eqMessageElem, "Module",
                   "QuakeWatch Server, Version 2.0.238");
    addElemContent(eqMessageElem, "Sent", timeReceivedStr);
    eqMessageElem.addContent(eventElem);

    String str;
    switch(msgTypeIndex)
    {
      case 0:   //earthquake message
      {
        // An earthquake message must reach column 43 to contain version, time, latitude and
        // longitude. Everything after column 43 is optional.
        if(msgStrLen < 43)
        {   //not enough characters in message
          setErrorMessage("Not enough characters in Earthquake message");
          return null;
        }

        // This sets the action on the caller's attribute object, not on an element created here.
        actionAttribObj.setValue("Update");

        addElemContent(eventElem, "Version", messageString.substring(12,13));

        addElemContent(eventElem, "Action", "Update");

        /*get origin time string (blanks are treated as zeroes)*/
        final String dateStr = messageString.substring(13,28);

        final Date dateObj;
        //parse time string
        try
        {
          synchronized (cubeDateFormatterObj)
          {
            // Blanks become zeros so a partly blank time field still parses. The 15 characters get
            // "00" appended before parsing. The formatter object is shared, so it is locked while
            // in use.
            dateObj = cubeDateFormatterObj.parse(
                   dateStr.replace(' ','0')+"00");
          }
        }
        catch (ParseException ex)
        {
          setErrorMessage("Unable to parse date/time (\"" + dateStr + "\")");
          return null;
        }

        // The 7-character field is divided by 10000. For example, "0341234" gives 34.1234.
        final Double latObj;
        //get origin latitude (scaled by 10000)
        if((latObj=parseCubicDouble(messageString.substring(28,35),
                                     10000.0,"latitude")) == null)
          return null;

        // The 8-character field is divided by 10000 in the same way as latitude.
        final Double lonObj;
        //get origin longitude (scaled by 10000)
        if((lonObj=parseCubicDouble(messageString.substring(35,43),
                                     10000.0,"longitude")) == null)
          return null;

        final Element eventTypeElemObj = addElemContent(eventElem,
                                                        "Type", "Earthquake");
        addElemContent(eventElem, "Usage", "Actual");
        final Element eventScopeElem = addElemContent(eventElem,
                                                      "Scope", "Public");

        //create an "Origin" element and add it to the event element
        final Element originElem = new Element("Origin",namespaceObj);
        eventElem.addContent(originElem);

        // The shared output formatter is locked in the same way as the input formatter, because
        // one formatter instance serves every call.
        synchronized(xmlDateFormatterObj)
        {
          addElemContent(originElem, "Time", xmlDateFormatterObj.format(
                                                       dateObj));
        }

        addElemContent(originElem, "Latitude",
                       decValFormatObj.format(latObj));

        addElemContent(originElem, "Longitude",
                       decValFormatObj.format(lonObj));

        Double dObj;

        if((str = getMsgSubstring(messageString,msgStrLen,43,47)) == null)
        {
          // Leaving the case here returns the event with only time and location in its origin. The
          // later origin children are never added.
          break;   //end of message; exit case here
        }
        if(str.trim().length() > 0 &&
                                    str.startsWith("*") == false)
        {   //not blank and no asterisk; parse it
          // Depth is divided by 10. For example, "0123" gives 12.3.
          if((dObj=parseCubicDouble(str,10.0,"depth")) == null)
            return null;
          addElemContent(originElem, "Depth",
                         decValFormatObj.format(dObj));
        }

        if((str = getMsgSubstring(messageString,msgStrLen,47,49)) == null)
        {
          break;   //end of message; exit case here
        }
        Element magnitudeElem;
        double magnitudeVal;
        // A blank or asterisk-led magnitude leaves magnitudeElem null. No Magnitude element is
        // then written at all.
        if(str.trim().length() > 0 && str.startsWith("*") == false)
        {   //not blank and no asterisk; parse it
          if((dObj=parseCubicDouble(str,10.0,"magnitude")) == null)
            return null;
          magnitudeVal = dObj.doubleValue();
          magnitudeElem = new Element("Magnitude",namespaceObj);
        }
        else
        {     //no magnitude string; put out nothing
          magnitudeElem = null;
          magnitudeVal = 0.0;
        }

        //initialize values for optional fields
        Integer typedIntObj, numStaIntObj=null, numPhaIntObj=null;
        Double minDistDblObj=null,stdErrDblObj=null,horizErrDblObj=null;
        Double vertErrDblObj=null,azimGapDblObj=null;

        // This labelled block lets a short message stop at any field boundary. A break here still
        // falls through to the output of whatever values were already parsed.
        optionalFields:
        {    //parse optional fields until end of message is reached
          if((str = getMsgSubstring(messageString,msgStrLen,49,52)) == null)
          {
            break optionalFields;   //end of message; skip remaining fields
          }
          if(str.trim().length() > 0 && str.startsWith("*") == false &&
                               (numStaIntObj=parseCubicInteger(str,
                                               "# of stations")) == null)
            return null;

          if((str = getMsgSubstring(messageString,msgStrLen,52,55)) == null)
          {
            break optionalFields;   //end of message; skip remaining fields
          }
          if(str.trim().length() > 0 && str.startsWith("*") == false &&
                               (numPhaIntObj=parseCubicInteger(str,
                                               "# of phases")) == null)
            return null;

          if((str = getMsgSubstring(messageString,msgStrLen,55,59)) == null)
          {
            break optionalFields;   //end of message; skip remaining fields
          }
          if(str.trim().length() > 0 && str.startsWith("*") == false &&
                                   (minDistDblObj=parseCubicDouble(str,
                                       10.0,"minimum distance")) == null)
            return null;

          if((str = getMsgSubstring(messageString,msgStrLen,59,63)) == null)
          {
            break optionalFields;   //end of message; skip remaining fields
          }
          // The RMS time error is divided by 100. For example, "0045" gives 0.45.
          if(str.trim().length() > 0 && str.startsWith("*") == false &&
                                (stdErrDblObj=parseCubicDouble(str,
                                       100.0,"RMS time error")) == null)
            return null;

          if((str = getMsgSubstring(messageString,msgStrLen,63,67)) == null)
          {
            break optionalFields;   //end of message; skip remaining fields
          }
          if(str.trim().length() > 0 && str.startsWith("*") == false &&
                               (horizErrDblObj=parseCubicDouble(str,
                                       10.0,"horizontal error")) == null)
            return null;

          if((str = getMsgSubstring(messageString,msgStrLen,67,71)) == null)
          {
            break optionalFields;   //end of message; skip remaining fields
          }
          if(str.trim().length() > 0 && str.startsWith("*") == false &&
                               (vertErrDblObj=parseCubicDouble(str,
                                       10.0,"vertical error")) == null)
            return null;

          if((str = getMsgSubstring(messageString,msgStrLen,71,73)) == null)
          {
            break optionalFields;   //end of message; skip remaining fields
          }
          // The scale divides the raw value, so 1/3.6 multiplies it by 3.6. For example, a field
          // of "50" gives an azimuthal gap of 180.0 and "99" gives 356.4.
          if(str.trim().length() > 0 && str.startsWith("*") == false &&
                               (azimGapDblObj=parseCubicDouble(str,
                                       1.0/3.6,"azimuthal gap")) == null)
            return null;

        }
        // The magnitude is completed even when the message ends before the optional fields do.
          if(magnitudeElem != null)
          {    //need to add magnitude info to magnitude element
            final String magTypeStr;
            // The magnitude type is a single character at column 73. A blank or absent character
            // yields "Unknown" and no CUBE_Code comment.
            if((str = getMsgSubstring(messageString,msgStrLen,73,74)) != null &&
                                                       str.trim().length() > 0)
            {   //got first character of magnitude type
              magTypeStr = str;
              addElemContent(magnitudeElem, "TypeKey",
                             translateCubeMagTypeCode(magTypeStr));
            }
            else
            {   //no code in magnitude type
              addElemContent(magnitudeElem, "TypeKey", "Unknown");
              magTypeStr = "";
            }

            addElemContent(magnitudeElem, "Value",
                           decValFormatObj.format(magnitudeVal));

            // Magnitude error (columns 76-78) is parsed before the station count (columns 74-76).
            // The Error element is therefore added ahead of NumStations.
            if(msgStrLen >= 75)
            {   //message string has more characters to parse
              if((str = getMsgSubstring(messageString,msgStrLen,76,78)) != null &&
              str.trim().length() > 0 && str.startsWith("*") == false)
              {   //not blank and no asterisk; parse it
                if((dObj=parseCubicDouble(str,10.0,"magnitude error")) == null)
                  return null;
                addElemContent(magnitudeElem, "Error",
                               decValFormatObj.format(dObj));
              }
              if((str = getMsgSubstring(messageString,msgStrLen,74,76)) != null &&
                      str.trim().length() > 0 && str.startsWith("*") == false)
              {   //not blank and no asterisk; parse it
                if((typedIntObj=parseCubicInteger(str,"# of mag stations")) == null)
                  return null;
                addElemContent(magnitudeElem, "NumStations",
                               typedIntObj.toString());
              }
            }

            // The single magnitude carried by a CUBE message is always flagged preferred.
            addElemContent(magnitudeElem, "PreferredFlag", "true");

                 //add magnitude-code comment element (if code string found)
            if(magTypeStr.length() > 0)
            {
              final Element commentElem = new Element("Comment", namespaceObj);
              addElemContent(commentElem, "TypeKey",
                             "CUBE_Code");
              addElemContent(commentElem, "Text",
                             "CUBE_Code " + magTypeStr);
              magnitudeElem.addContent(commentElem);
            }

          }  //end of need-to-add-magnitude-info section

        // Values collected inside the block are added only now. This gives the origin children a
        // fixed order regardless of where the message ended.
        if(stdErrDblObj != null)
          addElemContent(originElem, "StdError",
                         decValFormatObj.format(stdErrDblObj));

        if(azimGapDblObj != null)
          addElemContent(originElem, "AzimGap",
                         decValFormatObj.format(azimGapDblObj));

        // The minimum distance is parsed in kilometres (divided by 10) and written out converted
        // to degrees.
        if(minDistDblObj != null)
          addElemContent(originElem, "MinDist",
                     decValFormatObj.format(GisUtils.kmToDegrees(minDistDblObj.
                                                        doubleValue())));

        if(horizErrDblObj != null)
          addElemContent(originElem, "Errh",
                         decValFormatObj.format(horizErrDblObj));

        if(vertErrDblObj != null)
          addElemContent(originElem, "Errz",
                         decValFormatObj.format(vertErrDblObj));

        if(numPhaIntObj != null)
          addElemContent(originElem, "NumPhaUsed",
                         numPhaIntObj.toString());

        if(numStaIntObj != null)
          addElemContent(originElem, "NumStaUsed",
                         numStaIntObj.toString());

        Element originMethodElem = null;
        if((str = getMsgSubstring(messageString,msgStrLen,78,79)) != null)
        {   //location-method code string found
          if(str.trim().length() > 0)
          {
            final TwoStringBlock blockObj;
            blockObj = translateCubeLocMethodCode(str);

            originMethodElem = new Element("Method",
                                                 namespaceObj);

            addElemContent(originMethodElem, "Class",
                           blockObj.string2);

            addElemContent(originMethodElem, "Algorithm",
                           blockObj.string1);

            final Element commentElem = new Element("Comment", namespaceObj);
            addElemContent(commentElem, "TypeKey",
                           "CUBE_Code");
            addElemContent(commentElem, "Text",
                           "CUBE_Code " + str);
            originMethodElem.addContent(commentElem);

                  //origin-status element
            addElemContent(originElem, "Status",
                           Character.isLowerCase(str.charAt(0)) ?
                           "Reviewed" : "Automatic");

            // These codes change the Scope and Type elements that were already added with their
            // default text.
            if(str.equalsIgnoreCase("Z"))
              eventScopeElem.setText("Internal");
            else if(str.equalsIgnoreCase("Q"))
              eventTypeElemObj.setText("Quarry");
          }

          if((str = getMsgSubstring(messageString,msgStrLen,79,80)) != null)
          {
            // The check character in column 79 is compared against one computed over the first 79
            // characters. It is checked only when the location-method field at column 78 is
            // present.
            if(str.charAt(0) !=
                       calcMenloCheckChar(messageString.substring(0,79)))
            {    //bad check character
              final char rCh = str.charAt(0);
              final char cCh = calcMenloCheckChar(
                                            messageString.substring(0,79));
              setErrorMessage("Mismatch in check character for message, " +
                       "recv'd=" + ((int)rCh) + "(" + rCh + ") calc'd=" +
                       ((int)cCh) + "(" + cCh + ")");
              return null;
            }
          }
        }

        // The origin is flagged preferred only when the earthquake case runs to the end. The early
        // exits at the depth and magnitude fields skip this.
        addElemContent(originElem, "PreferredFlag", "true");

              //add magnitude if set up
        if(magnitudeElem != null)
        {    //magnitude element was set up
          originElem.addContent(magnitudeElem);
        }
              //add origin-method element (if found)
        if(originMethodElem != null)
        {
          originElem.addContent(originMethodElem);
        }

        break;
      }

      case 1:   //delete-event message
      {
        actionAttribObj.setValue("Delete");

        String msgCommentStr;
        if(msgStrLen > 12)
        {   //message is longer than min length
          addElemContent(eventElem, "Version",
                         messageString.substring(12,13));

          // Column 13 is not part of the comment; the comment text starts at column 14.
          if(msgStrLen > 14)
          { //parse out comment string
            msgCommentStr = messageString.substring(14).trim();
          }
          else  //no comment string
            msgCommentStr = "";
        }
        else  //message is only minimum length; there is no comment
          msgCommentStr = "";

        addElemContent(eventElem, "Action", "Delete");

        if(msgCommentStr.length() > 0)
        {   //comment has characters; add comment string to event element
          final Element commentElem = new Element("Comment", namespaceObj);
          addElemContent(commentElem, "TypeKey", "Info");
          addElemContent(commentElem, "Text", msgCommentStr);
          eventElem.addContent(commentElem);
        }

        break;
      }

      case 2:   //text-comment message
      {
        // A text comment needs the 2-character version at columns 12-13 before its text.
        if(msgStrLen < 14)
        {   //not enough characters in message
          setErrorMessage("Not enough characters in Text Comment message");
          return null;
        }

        final Element commentElem = new Element("Comment", namespaceObj);
        addElemContent(commentElem, "TypeKey", "TextComment");
        addElemContent(commentElem, "Version",
                 messageString.substring(12,14).trim());
               //get comment text and make sure it's not blank
        if((str=messageString.substring(14).trim()).length() > 0)
        {   //comment text not blank; normalize string and make comment
          addElemContent(commentElem, "Text", Text.normalizeString(str));
          actionAttribObj.setValue("Update");
          addElemContent(commentElem, "Action", "Update");
        }
        else
        {   //comment text is blank; change to be delete-comment message
          actionAttribObj.setValue("Delete");
          addElemContent(commentElem, "Action", "Delete");
        }

        eventElem.addContent(commentElem);

        break;
      }

      case 3:   //link-to-addon message
      {
        if(msgStrLen < 15)
        {   //not enough characters in message
          setErrorMessage("Not enough characters in Link to Addon message");
          return null;
        }

        final Element prodLinkElem = new Element("ProductLink", namespaceObj);

        int ePos, sPos;

               //parse out product code
        sPos=14;
        // msgStrLen is at least 15 here, so the first charAt(14) is within the string. The loop
        // stops at the end even if only whitespace remains, leaving an empty product code.
        while(Character.isWhitespace(messageString.charAt(sPos)))
        {   //char at position is whitespace
          if(++sPos >= msgStrLen)      //bump position by 1
            break;                   //am at end; break out of loop
        }
        // When no whitespace follows, the token runs to the end of the message.
        if((ePos=UtilFns.indexOfWhitespace(messageString,sPos)) < 0)
        {   //no ending whitespace found
          ePos = msgStrLen;        //set end position to string's length
        }
        final String prodCodeStr = messageString.substring(sPos,ePos).trim();
               //translate product code to product type string
        String prodTypeStr = getProdTypeXlatEntry(prodCodeStr);
        // Codes missing from the translation table fall back to a generic link type.
        if(prodTypeStr == null)    //translation table entry not found
          prodTypeStr = "LinkURL";      //default type string

             //flag is cleared if this is a delete message
        boolean prodUpdateFlag = true;
        String prodLinkStr = null;
        String prodNoteStr = null;

        // Adding one skips the whitespace character that ended the previous token.
        if((sPos=ePos+1) < msgStrLen)
        {    //have more characters; parse out link (URL) string
          while(Character.isWhitespace(messageString.charAt(sPos)))
          {   //char at position is whitespace
            if(++sPos >= msgStrLen)      //bump position by 1
              break;                   //am at end; break out of loop
          }
          if((ePos=UtilFns.indexOfWhitespace(messageString,sPos)) < 0)
          {   //no ending whitespace found
            ePos = msgStrLen;        //set end position to string's length
          }
          prodLinkStr = messageString.substring(sPos,ePos).trim();

          if((sPos=ePos+1) < msgStrLen)
          {    //have more characters; parse out possible 'delete' code
            if((str=messageString.substring(sPos).trim()).
                                                  length() > 0)
            {   //note or 'delete' code found
              // A trailing word "delete" (any case) turns the link message into a delete. Any
              // other text becomes the note.
              if(str.equalsIgnoreCase("delete"))
                prodUpdateFlag = false;
              else
              {   //not 'delete'; assume is part of note string
                prodNoteStr = Text.normalizeString(str);
                   //if product type is unspecified ("fr" code) then
                   //check note string to get type
                if(prodCodeStr.equalsIgnoreCase("fr"))
                {   //"fr" code, use note string to attempt get type
                  if(str.indexOf("Real-time Focal Mechanism") >= 0)
                    prodTypeStr = "RealTimeMechURL";
                  else if(str.indexOf("Did you feel it") >= 0)
                    prodTypeStr = "DidYouFeelIt";
                }
              }
            }
          }
        }

        addElemContent(prodLinkElem, "TypeKey", prodTypeStr);
        addElemContent(prodLinkElem, "Version",
                       messageString.substring(12,14).trim());

        if(prodUpdateFlag)
        {    //update message
          actionAttribObj.setValue("Update");
          addElemContent(prodLinkElem, "Action", "Update");
        }
        else
        {    //not an update message; assume to be a delete message
          actionAttribObj.setValue("Delete");
          addElemContent(prodLinkElem, "Action", "Delete");
        }

        addElemContent(prodLinkElem, "Code", prodCodeStr);

        if(prodNoteStr != null)
          addElemContent(prodLinkElem, "Note", prodNoteStr);

        if(prodLinkStr != null)
          addElemContent(prodLinkElem, "Link", prodLinkStr);

        eventElem.addContent(prodLinkElem);

        break;
      }

      case 4:   //Trump
      {
        actionAttribObj.setValue("Trump");

        String msgCommentStr = "";

        // A Trump message of exactly 12 characters gets no Version and no comment.
        if(msgStrLen > 12)
        {   //message is longer than min length
          addElemContent(eventElem, "Version",
                         messageString.substring(12,13));

          if(msgStrLen > 14)
          { //parse out comment string
            msgCommentStr = messageString.substring(14).trim();
          }
        }

        addElemContent(eventElem, "Action", "Trump");

        if(msgCommentStr.length() > 0)
        {   //comment has characters; add comment string to event element
          final Element commentElem = new Element("Comment", namespaceObj);
          addElemContent(commentElem, "TypeKey", "Info");
          addElemContent(commentElem, "Text", msgCommentStr);
          eventElem.addContent(commentElem);
        }

        break;
      }

      // This is reached only if msgStringsVec holds more than five entries.
      default:
        setErrorMessage("Unexpected message type (\"" +
                         messageString.substring(0,2) + "\")");
        return null;
    }

    return eqMessageElem;
  }

  /**
   * Creates a new JDOM Element object using the given name string and text
   * content string.
   * @param nameStr the name string to use.
   * @param contentStr the text content string to use.
   * @return A new JDOM Element object.
   */
  protected Element createElemObj(String nameStr,String contentStr)
  {
    final Element elemObj;
    (elemObj=new Element(nameStr,namespaceObj)).setText(contentStr);
    return elemObj;
  }

  /**
   * Creates a new JDOM Element object using the given name string, text
   * content string and parent element.  The new element will be added as
   * a child of the parent element.
   * @param parentElem the parent Element object to use.
   * @param nameStr the name string to use.
   * @param contentStr the text content string to use.
   * @return A new JDOM Element object.
   */
  protected Element addElemContent(Element parentElem,String nameStr,
                                                      String contentStr)
  {
    final Element elemObj;
    // The child is appended after any existing children, so call order sets element order in the
    // output.
    parentElem.addContent(elemObj=createElemObj(nameStr,contentStr));
    return elemObj;
  }

  /**
   * Translates a 1-character magnitude-type code to a magnitude-key
   * string.
   * @param codeStr 1-character magnitude-type code.
   * @return The magnitude-key string, or the original string if
   * the code could not be translated.
   */
  public String translateCubeMagTypeCode(String codeStr)
  {
    final String typeStr;
    // An untranslatable code is returned unchanged and ends up as the TypeKey text.
    return (codeStr != null && (typeStr=CubeCodeTranslator.fromCubeMagType(
                                                            codeStr)) != null) ?
                                                                   typeStr : codeStr;
  }

  /**
   * Translates a 1-character epicenter-location-method code.
   * @param codeStr 1-character epicenter-location-method code.
   * @return A two-string block holding the algorithm string and the class
   * string, or the code-string and the text "Unknown" if the code could
   * not be translated.
   */
  public TwoStringBlock translateCubeLocMethodCode(String codeStr)
  {
    final TwoStringBlock blockObj;
    // The fallback puts the code itself in string1 (algorithm) and "Unknown" in string2 (class).
    // This matches how the caller reads the block.
    return (codeStr != null &&
                            (blockObj=CubeCodeTranslator.fromCubeLocMethod(
                                      codeStr)) != null) ?
                                                 blockObj :
                         new TwoStringBlock(codeStr,"Unknown");
  }
}
