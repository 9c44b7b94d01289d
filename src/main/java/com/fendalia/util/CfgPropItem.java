package com.fendalia.util;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class CfgPropItem is a named configuration value.  The value has the type
 * of the default value (String, Boolean, Integer, Long, Double, Float,
 * Color, an enum, or a class with a constructor taking its string form).
 * An item also holds a description, a group-select object, an optional
 * validator, an auxiliary object (such as an editor), a loaded flag and
 * data-changed listeners, which are called when the value changes.
 * Setters other than the value setters return the item so that calls can
 * be chained.
 */
public class CfgPropItem
{
  /**
   * Group-select object naming a group of items, with a flag telling
   * whether the group is shown to the user.
   */
  public static class ItemGroupSelector
  {
    private final String nameStr;
    private final boolean visibleFlag;

    /**
     * Creates a group selector.
     * @param nameStr the group name.
     * @param visibleFlag true if the group is shown to the user.
     */
    public ItemGroupSelector(String nameStr, boolean visibleFlag)
    {
      this.nameStr = nameStr;
      this.visibleFlag = visibleFlag;
    }

    /**
     * @return true if the group is shown to the user.
     */
    public boolean isVisible()
    {
      return visibleFlag;
    }

    /**
     * @return the group name.
     */
    public String toString()
    {
      return nameStr;
    }
  }

  private final String nameStr;
  private final String cmdLnParamName;
  private final String descriptionStr;
  private Object defaultValueObj;
  private Object valueObj;
  private Object groupSelObj = null;
  private CfgPropValidator validatorObj = null;
  private Object auxiliaryObj = null;
  private boolean loadedFlag = false;
  private boolean emptyStringDefaultFlag = false;
  private boolean ignoreItemFlag = false;
  private boolean startupConfigFlag = false;
  private final List<DataChangedListener> listenersList =
                                      new CopyOnWriteArrayList<DataChangedListener>();

  /**
   * Creates a configuration property item.
   * @param nameStr the name of the item.
   * @param defaultValueObj the default (and initial) value.
   * @param cmdLnParamName the command-line parameter name for the item,
   * or null for none.
   * @param descriptionStr the description of the item, or null.
   */
  public CfgPropItem(String nameStr, Object defaultValueObj,
                                    String cmdLnParamName, String descriptionStr)
  {
    this.nameStr = nameStr;
    this.defaultValueObj = valueObj = defaultValueObj;
    this.cmdLnParamName = cmdLnParamName;
    this.descriptionStr = descriptionStr;
  }

  /**
   * @return the name of the item.
   */
  public String getName()
  {
    return nameStr;
  }

  /**
   * @return the description of the item, or null if none.
   */
  public String getDescriptionStr()
  {
    return descriptionStr;
  }

  /**
   * @return the command-line parameter name, or null if none.
   */
  String getCmdLnParamName()
  {
    return cmdLnParamName;
  }

  /**
   * @return the current value.
   */
  public Object getValue()
  {
    return valueObj;
  }

  /**
   * @return the default value.
   */
  public Object getDefaultValue()
  {
    return defaultValueObj;
  }

  /**
   * Sets the default value (the current value is not changed).
   * @param obj the new default value.
   */
  public void setDefaultValue(Object obj)
  {
    defaultValueObj = obj;
  }

  /**
   * Sets the value.  A value of another type is converted through its
   * string form.  The listeners are called if the value changed.
   * @param obj the new value.
   * @return true if the value was set; false if it could not be converted
   * or the validator rejected it (the default value is always accepted).
   */
  public boolean setValue(Object obj)
  {
    if(obj != null && defaultValueObj != null &&
                                       !defaultValueObj.getClass().isInstance(obj))
    {  //value of other type given; convert via string
      try
      {
        obj = parseValue(valueToString(obj));
      }
      catch(Exception ex)
      {
        return false;
      }
    }
    if(validatorObj != null && !Objects.equals(obj,defaultValueObj) &&
                                                   !validatorObj.isValueValid(obj))
    {
      return false;
    }
    final Object oldObj = valueObj;
    valueObj = obj;
    if(!Objects.equals(oldObj,obj))
    {  //value changed; notify listeners
      for(DataChangedListener listenerObj : listenersList)
        listenerObj.dataChanged(this);
    }
    return true;
  }

  /**
   * Sets the value from its string form.
   * @param str the string form of the value.
   * @return true if the value was set; false if not.
   */
  public boolean setValueString(String str)
  {
    try
    {
      return setValue(parseValue(str));
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  /**
   * Loads the value from its string form and sets the loaded flag.
   * @param str the string form of the value.
   * @param emptyDefFlag true if an empty string selects the default value.
   * @return null if successful, or an error message.
   */
  String loadValueString(String str, boolean emptyDefFlag)
  {
    final Object obj;
    if(str.trim().length() <= 0 && (emptyDefFlag || emptyStringDefaultFlag))
      obj = defaultValueObj;
    else
    {
      try
      {
        obj = parseValue(str);
      }
      catch(Exception ex)
      {
        return "Invalid value for '" + nameStr + "' (\"" + str + "\"):  " + ex;
      }
    }
    if(!setValue(obj))
      return "Value not allowed for '" + nameStr + "' (\"" + str + "\")";
    loadedFlag = true;
    return null;
  }

  /**
   * Loads a new default value from its string form.  If the item is at its
   * old default value then the value follows the new default.
   * @param str the string form of the new default value.
   * @return null if successful, or an error message.
   */
  String loadDefaultString(String str)
  {
    final Object obj;
    try
    {
      obj = parseValue(str);
    }
    catch(Exception ex)
    {
      return "Invalid value for '" + nameStr + "' (\"" + str + "\"):  " + ex;
    }
    final boolean atDefaultFlag = isAtDefault();
    defaultValueObj = obj;
    if(atDefaultFlag)
      setValue(obj);
    return null;
  }

  /**
   * Sets the value back to the default value and clears the loaded flag.
   */
  void resetToDefault()
  {
    setValue(defaultValueObj);
    loadedFlag = false;
  }

  /**
   * @return true if the value equals the default value.
   */
  boolean isAtDefault()
  {
    return Objects.equals(valueObj,defaultValueObj);
  }

  /**
   * Converts a string to a value of the type of the default value.
   * @param str the string to convert.
   * @return the value object.
   * @throws Exception if the string cannot be converted.
   */
  protected Object parseValue(String str) throws Exception
  {
    final Object dfltObj = defaultValueObj;
    if(dfltObj == null || dfltObj instanceof String)
      return str;
    str = str.trim();
    if(dfltObj instanceof Boolean)
    {
      if(str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false"))
        return Boolean.valueOf(str);
      throw new IllegalArgumentException("not \"true\" or \"false\"");
    }
    if(dfltObj instanceof Integer)
      return Integer.valueOf(str);
    if(dfltObj instanceof Long)
      return Long.valueOf(str);
    if(dfltObj instanceof Double)
      return Double.valueOf(str);
    if(dfltObj instanceof Float)
      return Float.valueOf(str);
    if(dfltObj instanceof Color)
    {  //"#RRGGBB", "#AARRGGBB" (alpha when more than 6 hex digits) or decimal
      final String hexStr = str.startsWith("#") ? str.substring(1) :
                    (str.startsWith("0x") || str.startsWith("0X")) ? str.substring(2) : null;
      if(hexStr == null)
        return new Color(Integer.parseInt(str));
      return new Color((int)Long.parseLong(hexStr,16),hexStr.length() > 6);
    }
    if(dfltObj instanceof Enum)
    {
      for(Object obj : ((Enum<?>)dfltObj).getDeclaringClass().getEnumConstants())
      {
        if(obj.toString().equalsIgnoreCase(str))
          return obj;
      }
      throw new IllegalArgumentException("unknown name");
    }
    try
    {  //other types need a constructor that takes the string form
      return dfltObj.getClass().getConstructor(String.class).newInstance(str);
    }
    catch(InvocationTargetException ex)
    {
      throw new IllegalArgumentException(ex.getCause());
    }
  }

  /**
   * Returns the string form of a value (colors as "#RRGGBB", or as
   * "#AARRGGBB" when not opaque).
   * @param obj the value.
   * @return the string form of the value ("" for null).
   */
  protected static String valueToString(Object obj)
  {
    if(obj instanceof Color)
    {
      final Color colorObj = (Color)obj;
      return (colorObj.getAlpha() == 255) ?
                    String.format("#%06x",colorObj.getRGB() & 0xFFFFFF) :
                                          String.format("#%08x",colorObj.getRGB());
    }
    return (obj != null) ? obj.toString() : "";
  }

  /**
   * @return the string form of the value.
   */
  public String stringValue()
  {
    return valueToString(valueObj);
  }

  /**
   * @return the value as a boolean.
   */
  public boolean booleanValue()
  {
    return (valueObj instanceof Boolean) ? (Boolean)valueObj :
                                           Boolean.parseBoolean(stringValue().trim());
  }

  /**
   * @return the value as a number (0 if it is not a number).
   */
  private Number numberValue()
  {
    if(valueObj instanceof Number)
      return (Number)valueObj;
    try
    {
      return Double.valueOf(stringValue().trim());
    }
    catch(NumberFormatException ex)
    {
      return 0;
    }
  }

  /**
   * @return the value as an int.
   */
  public int intValue()
  {
    return numberValue().intValue();
  }

  /**
   * @return the value as a long.
   */
  public long longValue()
  {
    return numberValue().longValue();
  }

  /**
   * @return the value as a float.
   */
  public float floatValue()
  {
    return numberValue().floatValue();
  }

  /**
   * @return the value as a double.
   */
  public double doubleValue()
  {
    return numberValue().doubleValue();
  }

  /**
   * @return the value as a color, or null if it is not a color.
   */
  public Color colorValue()
  {
    return (valueObj instanceof Color) ? (Color)valueObj : null;
  }

  /**
   * @return true if the value was loaded from a settings list.
   */
  public boolean getLoadedFlag()
  {
    return loadedFlag;
  }

  /**
   * Sets the group-select object (a group name or an 'ItemGroupSelector').
   * @param obj the group-select object.
   * @return this item.
   */
  public CfgPropItem setGroupSelObj(Object obj)
  {
    groupSelObj = obj;
    return this;
  }

  /**
   * @return the group-select object, or null if none.
   */
  public Object getGroupSelObj()
  {
    return groupSelObj;
  }

  /**
   * Sets the validator for the item.
   * @param validatorObj the validator, or null for none.
   * @return this item.
   */
  public CfgPropItem setValidator(CfgPropValidator validatorObj)
  {
    this.validatorObj = validatorObj;
    return this;
  }

  /**
   * Sets a validator accepting only the given values.
   * @param validValuesArr the allowed values.
   * @return this item.
   */
  public CfgPropItem setValidator(Object[] validValuesArr)
  {
    return setValidator(new CfgPropValidator(validValuesArr));
  }

  /**
   * Sets a validator accepting the given range of values.
   * @param minValue minimum value.
   * @param maxValue maximum value.
   * @return this item.
   */
  public CfgPropItem setValidator(int minValue, int maxValue)
  {
    return setValidator(new CfgPropValidator(minValue,maxValue));
  }

  /**
   * Sets a validator accepting the given range of values.
   * @param minValue minimum value.
   * @param maxValue maximum value.
   * @return this item.
   */
  public CfgPropItem setValidator(double minValue, double maxValue)
  {
    return setValidator(new CfgPropValidator(minValue,maxValue));
  }

  /**
   * @return the validator, or null if none.
   */
  public CfgPropValidator getValidator()
  {
    return validatorObj;
  }

  /**
   * Adds a listener that is called when the value changes.
   * @param listenerObj the listener to add.
   * @return this item.
   */
  public CfgPropItem addDataChangedListener(DataChangedListener listenerObj)
  {
    ((CopyOnWriteArrayList<DataChangedListener>)listenersList).addIfAbsent(listenerObj);
    return this;
  }

  /**
   * Removes a data-changed listener.
   * @param listenerObj the listener to remove.
   */
  public void removeDataChangedListener(DataChangedListener listenerObj)
  {
    listenersList.remove(listenerObj);
  }

  /**
   * Sets the auxiliary object (such as an editor for the item).
   * @param obj the auxiliary object.
   * @return this item.
   */
  public CfgPropItem setAuxiliaryObj(Object obj)
  {
    auxiliaryObj = obj;
    return this;
  }

  /**
   * @return the auxiliary object, or null if none.
   */
  public Object getAuxiliaryObj()
  {
    return auxiliaryObj;
  }

  /**
   * Sets whether an empty loaded string selects the default value.
   * @param flgVal true if an empty string selects the default value.
   * @return this item.
   */
  public CfgPropItem setEmptyStringDefaultFlag(boolean flgVal)
  {
    emptyStringDefaultFlag = flgVal;
    return this;
  }

  /**
   * Sets whether the item is hidden from the user (not shown for editing
   * and not stored).
   * @param flgVal true to hide the item.
   * @return this item.
   */
  public CfgPropItem setIgnoreItemFlag(boolean flgVal)
  {
    ignoreItemFlag = flgVal;
    return this;
  }

  /**
   * @return true if the item is hidden from the user.
   */
  public boolean getIgnoreItemFlag()
  {
    return ignoreItemFlag;
  }

  /**
   * Sets whether the item is offered in the startup-configuration selection.
   * @param flgVal true to offer the item at startup.
   * @return this item.
   */
  public CfgPropItem setStartupConfigFlag(boolean flgVal)
  {
    startupConfigFlag = flgVal;
    return this;
  }

  /**
   * @return true if the item is offered in the startup-configuration
   * selection.
   */
  public boolean getStartupConfigFlag()
  {
    return startupConfigFlag;
  }

  /**
   * Compares with another object.  Another item is equal only if it is this
   * same item; any other object is compared with the value of this item.
   * @param obj the object to compare.
   * @return true if equal.
   */
  public boolean equals(Object obj)
  {
    return obj == this ||
               (!(obj instanceof CfgPropItem) && valueObj != null && valueObj.equals(obj));
  }

  /**
   * @return the string form of the value.
   */
  public String toString()
  {
    return stringValue();
  }
}
