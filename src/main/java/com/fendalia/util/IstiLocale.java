package com.fendalia.util;

import java.util.Locale;
import java.util.TreeSet;

/**
 * Class IstiLocale names a locale by its English display name (such as
 * "English (United States)"), or "Default" for the default locale.
 */
public class IstiLocale
{
  /** Display name for the default locale. */
  public static final String DEFAULT_DISPLAY_NAME = "Default";
  private final String displayNameStr;

  /**
   * Creates a locale object.
   * @param displayNameStr the display name of the locale.
   */
  public IstiLocale(String displayNameStr)
  {
    this.displayNameStr = displayNameStr;
  }

  /**
   * @return a validator accepting "Default" and the display names of the
   * available locales.
   */
  public static CfgPropValidator getCfgPropValidator()
  {
    final TreeSet<String> namesSet = new TreeSet<String>();
    for(Locale localeObj : Locale.getAvailableLocales())
    {
      if(localeObj.getDisplayName(Locale.ENGLISH).length() > 0)
        namesSet.add(localeObj.getDisplayName(Locale.ENGLISH));
    }
    final Object[] namesArr = new Object[namesSet.size()+1];
    namesArr[0] = DEFAULT_DISPLAY_NAME;
    System.arraycopy(namesSet.toArray(),0,namesArr,1,namesSet.size());
    return new CfgPropValidator(namesArr);
  }

  /**
   * @param obj the object to compare.
   * @return true if the object is a locale object with the same name.
   */
  public boolean equals(Object obj)
  {
    return (obj instanceof IstiLocale) &&
                              displayNameStr.equals(((IstiLocale)obj).displayNameStr);
  }

  /**
   * @return the hash code of the display name.
   */
  public int hashCode()
  {
    return displayNameStr.hashCode();
  }

  /**
   * @return the display name of the locale.
   */
  public String toString()
  {
    return displayNameStr;
  }
}
