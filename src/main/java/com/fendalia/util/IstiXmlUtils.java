package com.fendalia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.output.Format;
import org.jdom2.output.LineSeparator;
import org.jdom2.output.XMLOutputter;

/**
 * Class IstiXmlUtils loads and saves XML files and holds static XML helpers.
 * The server code uses JDOM 1 ('org.jdom') and the client code JDOM 2
 * ('org.jdom2'); the helpers come in both forms.
 */
public class IstiXmlUtils
{
  /** Pattern for a numeric character reference ("&#NN;" or "&#xHH;"). */
  private static final Pattern CODE_PATTERN =
                               Pattern.compile("&#(x[0-9A-Fa-f]{1,6}|[0-9]{1,7});");
  private static boolean fileOutNewlinesFlag = false;
  private static boolean fileOutTextTrimFlag = true;
  /**
   * Per class: true if the class was compiled against JDOM 2 (its class
   * file names "org/jdom2/").
   */
  private static final ClassValue<Boolean> JDOM2_CALLER = new ClassValue<Boolean>()
  {
    protected Boolean computeValue(Class<?> classObj)
    {
      final String nameStr = classObj.getName();
      try(InputStream stmObj = classObj.getResourceAsStream(
                                nameStr.substring(nameStr.lastIndexOf('.')+1) + ".class"))
      {
        return stmObj == null || new String(stmObj.readAllBytes(),
                                  StandardCharsets.ISO_8859_1).contains("org/jdom2/");
      }
      catch(IOException ex)
      {
        return true;
      }
    }
  };
  private org.jdom2.Element rootElementObj = null;
  private String errorMessage = null;

  /**
   * Creates an XML utilities object.
   */
  public IstiXmlUtils()
  {
  }

  /**
   * Loads an XML file.
   * @param fileNameStr the name of the file.
   * @param rootNameStr the required name of the root element, or null for
   * any.
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessage()').
   */
  public boolean loadFile(String fileNameStr, String rootNameStr)
  {
    rootElementObj = null;
    final org.jdom2.Element elemObj;
    try
    {
      elemObj = new org.jdom2.input.SAXBuilder().build(new File(fileNameStr)).getRootElement();
    }
    catch(Exception ex)
    {
      errorMessage = "Error loading XML file \"" + fileNameStr + "\":  " + ex;
      return false;
    }
    if(rootNameStr != null && !rootNameStr.equals(elemObj.getName()))
    {
      errorMessage = "Root element \"" + elemObj.getName() + "\" found in XML file \"" +
                                  fileNameStr + "\" (\"" + rootNameStr + "\" expected)";
      return false;
    }
    rootElementObj = elemObj;
    return true;
  }

  /**
   * Returns the root element of the loaded file.  Java cannot overload on
   * the return type, so this returns a JDOM 2 element to callers compiled
   * against JDOM 2 and a JDOM 1 copy to all others.
   * @param <E> the element type the caller expects.
   * @return the root element, or null if no file is loaded.
   */
  @SuppressWarnings("unchecked")
  public <E> E getRootElement()
  {
    if(rootElementObj == null)
      return null;
    if(JDOM2_CALLER.get(StackWalker.getInstance(
                           StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass()))
    {
      return (E)rootElementObj;
    }
    try
    {
      return (E)new org.jdom.input.SAXBuilder().build(new StringReader(
                      new XMLOutputter().outputString(rootElementObj.getDocument())))
                                                                         .getRootElement();
    }
    catch(Exception ex)
    {
      errorMessage = "Error converting XML element:  " + ex;
      return null;
    }
  }

  /**
   * Saves the given element as the root of an XML file.
   * @param fileNameStr the name of the file.
   * @param elemObj the root element (without a parent).
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessage()').
   */
  public boolean saveToFile(String fileNameStr, org.jdom2.Element elemObj)
  {
    final Format formatObj = fileOutNewlinesFlag ? Format.getPrettyFormat() :
                                                                  Format.getRawFormat();
    formatObj.setLineSeparator(LineSeparator.SYSTEM);
    formatObj.setTextMode(fileOutTextTrimFlag ? Format.TextMode.TRIM :
        (fileOutNewlinesFlag ? Format.TextMode.TRIM_FULL_WHITE : Format.TextMode.PRESERVE));
    try(Writer wtrObj = new OutputStreamWriter(
                             new FileOutputStream(fileNameStr),StandardCharsets.UTF_8))
    {
      new XMLOutputter(formatObj).output(new Document(elemObj),wtrObj);
      return true;
    }
    catch(Exception ex)
    {
      errorMessage = "Error saving XML file \"" + fileNameStr + "\":  " + ex;
      return false;
    }
  }

  /**
   * @return the last error message, or null if none.
   */
  public String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * Clears the error message.
   */
  public void clearErrorMessage()
  {
    errorMessage = null;
  }

  /**
   * Sets whether saved files have newlines and indentation between
   * elements.
   * @param flgVal true for newlines and indentation.
   */
  public static void setFileOutNewlines(boolean flgVal)
  {
    fileOutNewlinesFlag = flgVal;
  }

  /**
   * Sets whether text in saved files is trimmed.
   * @param flgVal true to trim text.
   */
  public static void setFileOutTextTrim(boolean flgVal)
  {
    fileOutTextTrimFlag = flgVal;
  }

  /**
   * Adds ".xml" to the file name unless it already ends with it.
   * @param fileNameStr the file name.
   * @return the file name with the XML extension.
   */
  public static String addXmlFileExtension(String fileNameStr)
  {
    return fileNameStr.toLowerCase().endsWith(".xml") ? fileNameStr : fileNameStr + ".xml";
  }

  /**
   * Converts an element to a string.
   * @param elemObj the element.
   * @return the XML text of the element.
   */
  public static String elementToString(org.jdom.Element elemObj)
  {
    return new org.jdom.output.XMLOutputter().outputString(elemObj);
  }

  /**
   * Converts an element to a string.
   * @param elemObj the element.
   * @return the XML text of the element.
   */
  public static String elementToString(org.jdom2.Element elemObj)
  {
    return new XMLOutputter().outputString(elemObj);
  }

  /**
   * Returns the content (child elements and text) of an element as a string.
   * @param elemObj the element.
   * @return the XML text of the element's content.
   */
  public static String getChildDataStr(org.jdom.Element elemObj)
  {
    return new org.jdom.output.XMLOutputter().outputString(elemObj.getContent());
  }

  /**
   * Parses a string into an element.
   * @param xmlStr the XML text.
   * @return the root element (detached from its document).
   * @throws org.jdom.JDOMException if the text cannot be parsed.
   */
  public static org.jdom.Element stringToElement(String xmlStr)
                                                           throws org.jdom.JDOMException
  {
    try
    {
      return new org.jdom.input.SAXBuilder().build(
                                   new StringReader(xmlStr)).detachRootElement();
    }
    catch(IOException ex)
    {
      throw new org.jdom.JDOMException("Error parsing XML text",ex);
    }
  }

  /**
   * Returns the first child element with the given name, in any namespace.
   * @param elemObj the parent element.
   * @param nameStr the name of the child element.
   * @return the child element, or null if none found.
   */
  public static org.jdom.Element getAnyNSChild(org.jdom.Element elemObj, String nameStr)
  {
    for(Object obj : elemObj.getChildren())
    {
      if(nameStr.equals(((org.jdom.Element)obj).getName()))
        return (org.jdom.Element)obj;
    }
    return null;
  }

  /**
   * Converts numeric character references ("&#NN;" or "&#xHH;") into the
   * characters they stand for.
   * @param str the string to convert.
   * @param startPos the position in the string where conversion starts.
   * @return the converted string.
   */
  public static String convertFromEscapedCodes(String str, int startPos)
  {
    return fromEscapedCodes(str,startPos,Character.MAX_CODE_POINT);
  }

  /**
   * Converts numeric character references for control characters (codes
   * below 32) back into the control characters.
   * @param str the string to convert.
   * @return the converted string.
   */
  public static String ctrlCharsFromEscapedCodes(String str)
  {
    return fromEscapedCodes(str,0,0x1F);
  }

  /**
   * Converts numeric character references up to the given code.
   * @param str the string to convert.
   * @param startPos the position in the string where conversion starts.
   * @param maxCode the highest character code converted.
   * @return the converted string.
   */
  private static String fromEscapedCodes(String str, int startPos, int maxCode)
  {
    final Matcher matcherObj = CODE_PATTERN.matcher(str).region(startPos,str.length());
    final StringBuffer buff = new StringBuffer();
    while(matcherObj.find())
    {
      final String codeStr = matcherObj.group(1);
      final int code = (codeStr.charAt(0) == 'x') ?
                 Integer.parseInt(codeStr.substring(1),16) : Integer.parseInt(codeStr);
      matcherObj.appendReplacement(buff, (code > maxCode) ? "$0" :
                                 Matcher.quoteReplacement(new String(Character.toChars(code))));
    }
    matcherObj.appendTail(buff);
    return buff.toString();
  }
}
