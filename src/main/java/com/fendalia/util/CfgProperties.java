package com.fendalia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

/**
 * Class CfgProperties is an ordered table of configuration property items
 * ('CfgPropItem' objects, keyed by name) that are loaded from and stored to
 * "name = value" lines (the 'java.util.Properties' text format, with string
 * values in double quotes), and that may be set by command-line parameters.
 */
public class CfgProperties extends BaseProperties
{
  private static final String NEWLINE = System.lineSeparator();
  private String errorMessage = null;
  private boolean emptyStringDefaultFlag = false;
  private boolean storeEmptyStringsFlag = true;
  private boolean ignoreUnknownPropertyNames = false;
  private boolean errorAddAlreadyExist = false;
  private final Vector<String> extraCmdLnParamsVec = new Vector<String>();

  /**
   * Creates an empty table of configuration property items.
   */
  public CfgProperties()
  {
  }

  /**
   * Adds the given item.
   * @param itemObj the item to add.
   * @return the item.
   * @throws IllegalArgumentException if an item of the same name exists
   * and 'setErrorAddAlreadyExist(true)' was called.
   */
  public CfgPropItem add(CfgPropItem itemObj)
  {
    if(errorAddAlreadyExist && containsKey(itemObj.getName()))
    {
      throw new IllegalArgumentException("Configuration property \"" +
                                            itemObj.getName() + "\" already exists");
    }
    put(itemObj.getName(),itemObj);
    return itemObj;
  }

  /**
   * Creates and adds an item.
   * @param nameStr the name of the item.
   * @param defaultValueObj the default value of the item.
   * @return the new item.
   */
  public CfgPropItem add(String nameStr, Object defaultValueObj)
  {
    return add(new CfgPropItem(nameStr,defaultValueObj,null,null));
  }

  /**
   * Creates and adds an item.
   * @param nameStr the name of the item.
   * @param defaultValueObj the default value of the item.
   * @param cmdLnParamName the command-line parameter name, or null for none.
   * @param descriptionStr the description of the item, or null.
   * @return the new item.
   */
  public CfgPropItem add(String nameStr, Object defaultValueObj,
                                   String cmdLnParamName, String descriptionStr)
  {
    return add(new CfgPropItem(nameStr,defaultValueObj,cmdLnParamName,descriptionStr));
  }

  /**
   * Removes an item.
   * @param obj the item object, or the name of the item.
   * @return the removed item, or null if none was found.
   */
  public CfgPropItem remove(Object obj)
  {
    return super.remove((obj instanceof CfgPropItem) ? ((CfgPropItem)obj).getName() : obj);
  }

  /**
   * Sets whether an empty value string selects the default value of an item.
   * @param flgVal true if an empty value string selects the default value.
   */
  public void setEmptyStringDefaultFlag(boolean flgVal)
  {
    emptyStringDefaultFlag = flgVal;
  }

  /**
   * Sets whether items whose value string is empty are stored.
   * @param flgVal true to store items with empty value strings.
   */
  public void setStoreEmptyStringsFlag(boolean flgVal)
  {
    storeEmptyStringsFlag = flgVal;
  }

  /**
   * Sets whether unknown names in loaded settings are ignored (rather than
   * reported as errors).
   * @param flgVal true to ignore unknown names.
   */
  public void setIgnoreUnknownPropertyNames(boolean flgVal)
  {
    ignoreUnknownPropertyNames = flgVal;
  }

  /**
   * Sets whether adding an item whose name already exists is an error.
   * @param flgVal true to make it an error.
   */
  public void setErrorAddAlreadyExist(boolean flgVal)
  {
    errorAddAlreadyExist = flgVal;
  }

  /**
   * @return the error message from the last load or command-line
   * processing, or null if none.
   */
  public String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * Enters the error message unless one is already set.
   * @param str the error message.
   */
  private void setErrorMessage(String str)
  {
    if(errorMessage == null)
      errorMessage = str;
  }

  /**
   * Loads item values from the given settings.
   * @param settingsStr "name = value" lines.
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessage()').
   */
  public boolean load(String settingsStr)
  {
    return load(settingsStr,false);
  }

  /**
   * Loads item values from the given settings.
   * @param settingsStr "name = value" lines.
   * @param defaultFlag true to set all items to their default values
   * before loading.
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessage()').
   */
  public boolean load(String settingsStr, boolean defaultFlag)
  {
    if(defaultFlag)
    {
      for(CfgPropItem itemObj : new ArrayList<CfgPropItem>(values()))
        itemObj.resetToDefault();
    }
    return load(new StringReader(settingsStr),false);
  }

  /**
   * Loads item values (or default values) from the given stream.
   * @param inStm the input stream ("name = value" lines, UTF-8).
   * @param loadType how the loaded values are applied to the items.
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessage()').
   */
  public boolean load(InputStream inStm, LoadSettingsType loadType)
  {
    return load(new InputStreamReader(inStm,StandardCharsets.UTF_8),
                                 loadType == LoadSettingsType.RELOAD_DEFAULT_VALUES);
  }

  /**
   * Loads item values (or default values).  The items are set in the order
   * they were added.
   * @param rdrObj reader for "name = value" lines.
   * @param defaultsFlag true to load default values.
   * @return true if successful; false if an error occurred.
   */
  private boolean load(Reader rdrObj, boolean defaultsFlag)
  {
    errorMessage = null;
    final Properties propsObj = new Properties();
    try
    {
      propsObj.load(rdrObj);
    }
    catch(Exception ex)
    {
      errorMessage = "Error reading settings:  " + ex;
      return false;
    }
    if(!ignoreUnknownPropertyNames)
    {
      for(String nameStr : propsObj.stringPropertyNames())
      {
        if(!containsKey(nameStr))
          setErrorMessage("Unknown setting name \"" + nameStr + "\"");
      }
    }
    String str;
    for(CfgPropItem itemObj : new ArrayList<CfgPropItem>(values()))
    {
      if((str=propsObj.getProperty(itemObj.getName())) != null)
      {
        str = removeQuotes(str);
        setErrorMessage(defaultsFlag ? itemObj.loadDefaultString(str) :
                                itemObj.loadValueString(str,emptyStringDefaultFlag));
      }
    }
    return (errorMessage == null);
  }

  /**
   * Trims the string and removes surrounding double quotes.
   * @param str the string.
   * @return the resulting string.
   */
  private static String removeQuotes(String str)
  {
    str = str.trim();
    return (str.length() >= 2 && str.startsWith("\"") && str.endsWith("\"")) ?
                                                 str.substring(1,str.length()-1) : str;
  }

  /**
   * Writes the items as "name = value" lines (string values in double
   * quotes, escaped as in the 'java.util.Properties' format).
   * @param outStm the output stream.
   * @param headerStr header comment, or null for none.
   * @param storeDefaultsFlag true to also store items that are at their
   * default values.
   * @param descriptionsFlag true to put each item's description in a
   * comment line above it.
   * @param storeIgnoredFlag true to also store items hidden from the user.
   * @throws IOException if an I/O error occurs.
   */
  public void store(OutputStream outStm, String headerStr, boolean storeDefaultsFlag,
                     boolean descriptionsFlag, boolean storeIgnoredFlag) throws IOException
  {
    final StringBuilder buff = new StringBuilder();
    if(headerStr != null)
      buff.append("# ").append(headerStr).append(NEWLINE);
    String str;
    for(CfgPropItem itemObj : values())
    {
      if((itemObj.getIgnoreItemFlag() && !storeIgnoredFlag) ||
                                       (itemObj.isAtDefault() && !storeDefaultsFlag) ||
                  ((str=itemObj.stringValue()).length() <= 0 && !storeEmptyStringsFlag))
      {
        continue;
      }
      if(descriptionsFlag && itemObj.getDescriptionStr() != null)
        buff.append("# ").append(itemObj.getDescriptionStr()).append(NEWLINE);
      buff.append(itemObj.getName()).append(" = ");
      appendEscaped(buff,(itemObj.getValue() instanceof String) ? ('"' + str + '"') : str);
      buff.append(NEWLINE);
    }
    outStm.write(buff.toString().getBytes(StandardCharsets.US_ASCII));
    outStm.flush();
  }

  /**
   * Appends the string with backslash escapes as read by
   * 'java.util.Properties.load()'.
   * @param buff the buffer to append to.
   * @param str the string.
   */
  private static void appendEscaped(StringBuilder buff, String str)
  {
    for(char ch : str.toCharArray())
    {
      switch(ch)
      {
        case '\\': buff.append("\\\\"); break;
        case '\n': buff.append("\\n"); break;
        case '\r': buff.append("\\r"); break;
        case '\t': buff.append("\\t"); break;
        case '\f': buff.append("\\f"); break;
        default:
          if(ch < 0x20 || ch > 0x7e)
            buff.append(String.format("\\u%04x",(int)ch));
          else
            buff.append(ch);
      }
    }
  }

  /**
   * Processes command-line parameters.  A parameter "-name=value" or
   * "-name value" sets the item with that command-line parameter name; a
   * parameter "-name" alone sets a boolean item to true.  Other parameters
   * are put on the extra-parameters list if 'extraParamsFlag' is true or
   * their name is one of 'extraParamNames', otherwise they are errors.
   * @param argsArr the command-line parameters.
   * @param extraParamsFlag true to allow unknown parameters.
   * @param extraParamNames names of parameters always put on the
   * extra-parameters list (such as version switches).
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessage()').
   */
  public boolean processCmdLnParams(String[] argsArr, boolean extraParamsFlag,
                                                        String... extraParamNames)
  {
    errorMessage = null;
    extraCmdLnParamsVec.clear();
    if(argsArr == null)
      return true;
    for(int i=0; i<argsArr.length; ++i)
    {
      String nameStr = removeSwitchChars(argsArr[i]), valueStr = null;
      final int p;
      if((p=nameStr.indexOf('=')) >= 0)
      {
        valueStr = nameStr.substring(p+1);
        nameStr = nameStr.substring(0,p);
      }
      CfgPropItem itemObj = null;
      for(CfgPropItem obj : values())
      {
        if(nameStr.equalsIgnoreCase(obj.getCmdLnParamName()))
          itemObj = obj;
      }
      if(itemObj == null)
      {  //not an item parameter
        if(extraParamsFlag || Arrays.asList(extraParamNames).contains(nameStr))
          extraCmdLnParamsVec.add(argsArr[i]);
        else
          setErrorMessage("Unknown command-line parameter:  \"" + argsArr[i] + "\"");
        continue;
      }
      if(valueStr == null)
      {
        if(itemObj.getDefaultValue() instanceof Boolean)
          valueStr = "true";
        else if(i+1 < argsArr.length)
          valueStr = argsArr[++i];
        else
        {
          setErrorMessage("No value for command-line parameter \"" + argsArr[i] + "\"");
          continue;
        }
      }
      setErrorMessage(itemObj.loadValueString(valueStr,false));
    }
    return (errorMessage == null);
  }

  /**
   * @return the command-line parameters left over by the last call to
   * 'processCmdLnParams()'.
   */
  public Vector<String> getExtraCmdLnParamsVec()
  {
    return extraCmdLnParamsVec;
  }

  /**
   * @return help text listing the command-line parameters of the items.
   */
  public String getHelpScreenData()
  {
    final StringBuilder buff = new StringBuilder();
    for(CfgPropItem itemObj : values())
    {
      if(itemObj.getCmdLnParamName() != null)
      {
        buff.append("  -").append(itemObj.getCmdLnParamName()).append(
                    (itemObj.getDefaultValue() instanceof Boolean) ? "" : "=value").append(
                           "  ").append((itemObj.getDescriptionStr() != null) ?
                    itemObj.getDescriptionStr() : itemObj.getName()).append(NEWLINE);
      }
    }
    return buff.toString();
  }

  /**
   * Removes leading switch characters ('-' characters or a '/').
   * @param str the parameter string.
   * @return the string without the leading switch characters.
   */
  public static String removeSwitchChars(String str)
  {
    if(str.startsWith("/"))
      return str.substring(1);
    int p = 0;
    while(p < str.length() && str.charAt(p) == '-')
      ++p;
    return str.substring(p);
  }
}
