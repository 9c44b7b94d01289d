package com.fendalia.util;

import java.util.LinkedHashMap;

/**
 * Class BaseProperties is a name-to-item table of configuration property
 * items that keeps the order in which the items were entered.
 */
public class BaseProperties extends LinkedHashMap<String,CfgPropItem>
{
  /** How a loaded list of settings is applied to the items. */
  public enum LoadSettingsType
  {
    /** Loaded values become the current values of the items. */
    LOAD_VALUES,
    /**
     * Loaded values become the default values of the items; items that
     * are at their old default value take the new default value.
     */
    RELOAD_DEFAULT_VALUES
  }
}
