/*
 * Registers the client's color settings in a CfgProperties, split between a "Colors" group and an
 * "Event Colors" group, and keeps two preset schemes, Simpson and CUBE, for the event colors. Each
 * event color is recorded in both preset tables and gets a ColorPropertyEditor that notifies both
 * scheme editors. The scheme editors also listen to each other, so their radio state is rechecked
 * after edits. The static helpers either test whether a preset matches the current values or apply
 * it. The setup methods bind component colors to properties and fill in the hour color when the
 * config does not set it.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.propertyeditor.ColorPropertyEditor;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyEditor;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class ClientColorConfig provides configuration properties for the
 * QWClient color settings.
 *
 */
public class ClientColorConfig
{
  public final CfgPropItem mapBackgroundColorProp;
  public final CfgPropItem bannerBackgroundColorProp;
  public final CfgPropItem infoPanelBackgroundColorProp;
  public final CfgPropItem infoPanelPromptColorProp;
  public final CfgPropItem infoPanelDataColorProp;
  public final CfgPropItem infoPanelButtonsColorProp;

  public final CfgPropItem legendBackgroundColorProp;
  public final CfgPropItem legendForegroundColorProp;
  public final CfgPropItem quakeListBackgroundColorProp;
  public final CfgPropItem quakeListForegroundColorProp;
  public final CfgPropItem quakeListSelBackgroundColorProp;
  public final CfgPropItem quakeListSelForegroundColorProp;

  public final CfgPropItem verifiedEventColorProp;
  public final CfgPropItem cubeColorsProp;
  public final CfgPropItem simpsonColorsProp;
  public final CfgPropItem selectedSymbolColorProp;

  /**
   * Sized from defaultEventAgeColor when the instance is created; with the Simpson array as
   * default this gives eight slots, eventAgeColor0 through eventAgeColor7.
   */
  public final CfgPropItem[] eventAgeColorProps = new CfgPropItem[defaultEventAgeColor.length];

  public final CfgPropItem eventAgeHourColorProp;
  public static final Color DEF_EVTAGE_HOUR_COLOR = Color.blue;

  /**
   * CUBE preset for the eight age slots; the entries come in pairs, so consecutive slots share a
   * color, for example slots 0 and 1 are both yellow.
   */
  protected static final Color[] cubeEventAgeColor =
      {
          Color.yellow, Color.yellow,
          new Color(100, 200, 0), new Color(100, 200, 0),
          Color.green.darker().darker(), Color.green.darker().darker(),
          new Color(102), new Color(102)
      };

  /**
   * Simpson preset: slot 0 is red, slots 1 to 6 are yellow, and the last color has alpha 0, so it
   * is fully transparent.
   */
  protected static final Color[] simpsonEventAgeColor =
      {
          Color.red, Color.yellow, Color.yellow, Color.yellow, Color.yellow, Color.yellow,
          Color.yellow, new Color(192, 192, 192, 0)
      };

  /**
   * Picks the default preset; the constructor compares against this reference both for initial
   * color values and for the two scheme flags, so pointing it at cubeEventAgeColor switches all of
   * them.
   */
  protected static final Color[] defaultEventAgeColor =
      simpsonEventAgeColor;

  private final CfgProperties settingsProps;

  /**
   * Preset tables keyed by property name, holding that property's color in each scheme; only the
   * four-argument addSettingsProps fills them, so they contain just the event colors.
   */
  private final Hashtable simpsonCfgPropertiesTable = new Hashtable();
  private final Hashtable cubeCfgPropertiesTable = new Hashtable();

  private final ColorSetPropertyEditor simpsonPropertyEditor;
  private final ColorSetPropertyEditor cubePropertyEditor;
  private static final String NO_DESCRIPTION = null;

  /**
   * Records both preset colors under nameStr and registers the property in "Event Colors" with the
   * default scheme's color. It then attaches a ColorPropertyEditor that notifies both scheme
   * editors on each edit, so those editors can recheck their selection. Requires
   * cubePropertyEditor and simpsonPropertyEditor to exist already.
   */
  protected final CfgPropItem addSettingsProps(String nameStr, Color simpsonValueObj,
                          Color cubeValueObj, String descStr)
  {
    simpsonCfgPropertiesTable.put(nameStr, simpsonValueObj);
    cubeCfgPropertiesTable.put(nameStr, cubeValueObj);

    Color valueObj;
    // Arrays compare by reference here, so this is true exactly when defaultEventAgeColor is the
    // Simpson array.
    if(defaultEventAgeColor.equals(simpsonEventAgeColor))
    {
      valueObj = simpsonValueObj;
    }
    else
    {
      valueObj = cubeValueObj;
    }

    final CfgPropItem cfgPropItem = addSettingsProps(nameStr, valueObj, descStr, "Event Colors");

    final ColorPropertyEditor editor = new ColorPropertyEditor();
    editor.addActionListener(cubePropertyEditor);
    editor.addActionListener(simpsonPropertyEditor);
    cfgPropItem.setAuxiliaryObj(editor);

    return cfgPropItem;
  }

  protected final CfgPropItem addSettingsProps(String nameStr, Object valueObj, String descStr)
  {
    return addSettingsProps(nameStr, valueObj, descStr, "Colors");
  }

  protected CfgPropItem addSettingsProps(String nameStr, Object valueObj,
                                         String descStr, Object groupObj)
  {
    final CfgPropItem cfgPropItem =
        settingsProps.add(nameStr, valueObj, null, descStr);
    cfgPropItem.setGroupSelObj(groupObj);

    return cfgPropItem;
  }

  public ClientColorConfig(final CfgProperties settingsProps_)
  {
    settingsProps = settingsProps_;
    // The scheme editors must be built before any four-argument addSettingsProps call, because
    // that method adds them as action listeners on each color editor.
    cubePropertyEditor = new ColorSetPropertyEditor(settingsProps,
                                                    cubeCfgPropertiesTable, "CUBE");
    simpsonPropertyEditor = new ColorSetPropertyEditor(settingsProps,
                                                      simpsonCfgPropertiesTable,
                                                      "Simpson");

    // Each scheme editor listens to the other, so acting on one makes the other recheck whether
    // its own preset still matches.
    cubePropertyEditor.addActionListener(simpsonPropertyEditor);
    simpsonPropertyEditor.addActionListener(cubePropertyEditor);

    mapBackgroundColorProp = addSettingsProps("mapBackgroundColor",
                                              new Color(3381759),
                                              NO_DESCRIPTION);
    bannerBackgroundColorProp = addSettingsProps("bannerBackgroundColor",
                                                 Color.white,
                                                 NO_DESCRIPTION);
    infoPanelBackgroundColorProp = addSettingsProps(
        "infoPanelBackgroundColor", Color.cyan, NO_DESCRIPTION);
    infoPanelPromptColorProp = addSettingsProps("infoPanelPromptColor",
                                                Color.black, NO_DESCRIPTION);
    infoPanelDataColorProp = addSettingsProps("infoPanelDataColor",
                                              Color.blue, NO_DESCRIPTION);
    infoPanelButtonsColorProp = addSettingsProps("infoPanelButtonsColor",
                                                 Color.red, NO_DESCRIPTION);

    legendBackgroundColorProp = addSettingsProps("legendBackgroundColor",
                                                 Color.lightGray,
                                                 NO_DESCRIPTION);
    legendForegroundColorProp = addSettingsProps("legendForegroundColor",
                                                 Color.blue, NO_DESCRIPTION);
    quakeListBackgroundColorProp = addSettingsProps(
        "quakeListBackgroundColor", Color.cyan, "Event list background color");
    quakeListForegroundColorProp = addSettingsProps(
        "quakeListForegroundColor", Color.blue, "Event list foreground color");
    quakeListSelBackgroundColorProp = addSettingsProps(
        "quakeListSelBackgroundColor", new Color(0, 0,   128), "Event list select background color");
    quakeListSelForegroundColorProp = addSettingsProps(
        "quakeListSelForegroundColor", Color.white, "Event list select foreground color");

    verifiedEventColorProp = addSettingsProps("verifiedEventColor",
                                              Color.red, NO_DESCRIPTION);

    // Slot 0 and the hour color are registered before the loop, so in registration order
    // eventAgeHourColor sits between eventAgeColor0 and eventAgeColor1.
    eventAgeColorProps[0] = addSettingsProps("eventAgeColor0",
                                             simpsonEventAgeColor[0],
                                             cubeEventAgeColor[0],
                                             "Event age >= 0 hours color");
    // The hour color is part of both presets: blue for Simpson, yellow for CUBE.
    eventAgeHourColorProp = addSettingsProps("eventAgeHourColor",
                                             DEF_EVTAGE_HOUR_COLOR,
                                             new Color(0xffff00),  // yellow
                                             "Event age >= 1 hour color");

    // Slots 1 to 7 are named by index and described in days; for example i = 1 gives "Event age >=
    // 1 day color" and i = 3 gives "Event age >= 3 days color".
    for(int i = 1; i < eventAgeColorProps.length; i++)
    {
      eventAgeColorProps[i] = addSettingsProps(
          "eventAgeColor" + String.valueOf(i),
          simpsonEventAgeColor[i],
          cubeEventAgeColor[i],
          "Event age >= " + i + " day" + (i != 1 ? "s" : "") + " color");
    }

    // With hasAlpha true the alpha comes from the top byte, which is zero here, so the Simpson
    // selected-symbol color is transparent white, while CUBE uses opaque red.
    selectedSymbolColorProp = addSettingsProps("selectedSymbolColor",
                                               new Color(0xffffff, true),
                                               new Color(0xFF0000),
                                               NO_DESCRIPTION);

    // The scheme flags come from the default array, so with the Simpson default cubeColors starts
    // false and simpsonColors starts true; each flag carries its scheme editor as its auxiliary
    // object.
    cubeColorsProp = addSettingsProps("cubeColors",
                                      Boolean.valueOf(defaultEventAgeColor ==
                                          cubeEventAgeColor),
                                      "CUBE/REDI color scheme",
                                      "Event Colors");
    cubeColorsProp.setAuxiliaryObj(cubePropertyEditor).
        setStartupConfigFlag(true);
    simpsonColorsProp = addSettingsProps("simpsonColors",
                                         Boolean.valueOf(defaultEventAgeColor ==
                                             simpsonEventAgeColor),
                                         "Simpson-map color scheme",
                                         "Event Colors");
    simpsonColorsProp.setAuxiliaryObj(simpsonPropertyEditor).
        setStartupConfigFlag(true);
  }

  /**
   * Returns true when every preset entry that exists as a CfgPropItem matches. In aux mode the
   * value held by the item's PropertyEditor is compared, so unsaved edits count; otherwise the
   * item itself is compared with the table value. Keys without an item, and in aux mode items
   * without an editor, are skipped, so an empty table counts as selected.
   */
  protected static boolean isColorSetSelected(CfgProperties settingsProps_,
                                            Hashtable propertiesTable,
                                            boolean useAuxFlag)
  {
    for(Enumeration keys = propertiesTable.keys(); keys.hasMoreElements(); )
    {
      final Object key = keys.nextElement();
      final Object currentValue = settingsProps_.get(key);

      if(currentValue instanceof CfgPropItem)
      {
        final CfgPropItem cfgPropItem = (CfgPropItem)currentValue;
        final Object tableValue = propertiesTable.get(key);

        if(useAuxFlag)
        {
          final Object auxObj = cfgPropItem.getAuxiliaryObj();
          if(auxObj instanceof PropertyEditor)
          {
            final PropertyEditor editor = (PropertyEditor)auxObj;
            final Object editorValue = editor.getValue();
            if(!editorValue.equals(tableValue))
            {
              return false;
            }
          }
        }
        else
        {
          if(!cfgPropItem.equals(tableValue))
          {
            return false;
          }
        }

      }
    }
    return true;
  }

  /**
   * Uses the same traversal as isColorSetSelected but writes the preset value wherever it differs;
   * in aux mode the value goes into the editor rather than into the property item.
   */
  protected static void selectColorSet(CfgProperties settingsProps_,
                                       Hashtable propertiesTable,
                                       boolean useAuxFlag)
  {
    for(Enumeration keys = propertiesTable.keys(); keys.hasMoreElements(); )
    {
      final Object key = keys.nextElement();
      final Object currentValue = settingsProps_.get(key);

      if(currentValue instanceof CfgPropItem)
      {
        final CfgPropItem cfgPropItem = (CfgPropItem)currentValue;
        final Object tableValue = propertiesTable.get(key);

        if(useAuxFlag)
        {
          final Object auxObj = cfgPropItem.getAuxiliaryObj();
          if(auxObj instanceof PropertyEditor)
          {
            final PropertyEditor editor = (PropertyEditor)auxObj;
            final Object editorValue = editor.getValue();
            if(!editorValue.equals(tableValue))
            {
              editor.setValue(tableValue);
            }
          }
        }
        else
        {
          if(!cfgPropItem.equals(tableValue))
          {
            cfgPropItem.setValue(tableValue);
          }
        }
      }
    }
  }

  protected boolean isCubeColorSetSelected(boolean useAuxFlag)
  {
    return isColorSetSelected(settingsProps, cubeCfgPropertiesTable,
                              useAuxFlag);
  }

  protected boolean isSimpsonColorSetSelected(boolean useAuxFlag)
  {
    return isColorSetSelected(settingsProps, simpsonCfgPropertiesTable,
                              useAuxFlag);
  }

  protected void selectCubeColorSet(boolean useAuxFlag)
  {
    selectColorSet(settingsProps, cubeCfgPropertiesTable, useAuxFlag);
  }

  protected void selectSimpsonColorSet(boolean useAuxFlag)
  {
    selectColorSet(settingsProps, simpsonCfgPropertiesTable, useAuxFlag);
  }

  /**
   * Applies the color once and then again on every change; the listener is never removed, so the
   * property keeps a reference to compObj for as long as the property exists.
   */
  public void setupBackgroundColor(final Component compObj,
                                   final CfgPropItem colorPropObj)
  {
    compObj.setBackground(colorPropObj.colorValue());
    colorPropObj.addDataChangedListener(
        new DataChangedListener()
        {
          public void dataChanged(Object obj)
          {
            compObj.setBackground(colorPropObj.colorValue());
          }
        }
    );
  }

  /**
   * Set the eventAgeHourColor only if the hour color
   * is not set in the config file.
   * The hour color is the same as the 0 hours color if the
   * 0 hours color and the 1 day color are the same, otherwise
   * the default hour color is used.
   */
  public void setupEventAgeHourColorProp()
  {
    if (!eventAgeHourColorProp.getLoadedFlag())
    {
      // Example: with CUBE colors, slots 0 and 1 are both yellow, so the hour color becomes
      // yellow; with Simpson colors, red differs from yellow, so DEF_EVTAGE_HOUR_COLOR (blue) is
      // used. Call this after the config has been loaded, so the loaded flag reflects the file.
      Color colorObj = eventAgeColorProps[0].colorValue();
      eventAgeHourColorProp.setValue(
          colorObj != null && colorObj.equals(eventAgeColorProps[1].colorValue()) ?
          colorObj : DEF_EVTAGE_HOUR_COLOR);
    }
  }

  /**
   * Foreground counterpart of setupBackgroundColor, with a listener that stays registered in the
   * same way.
   */
  public void setupForegroundColor(final Component compObj,
                                   final CfgPropItem colorPropObj)
  {
    compObj.setForeground(colorPropObj.colorValue());

    colorPropObj.addDataChangedListener(
        new DataChangedListener()
        {
          public void dataChanged(Object obj)
          {
            compObj.setForeground(colorPropObj.colorValue());
          }
        }
    );
  }
}
