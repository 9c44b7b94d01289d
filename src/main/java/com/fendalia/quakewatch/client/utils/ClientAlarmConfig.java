/*
 * Registers the client's alarm settings (audible and visual flags, a temporary-disable duration,
 * alarm duration and repeat interval) into a shared CfgProperties under the "Alarm" group, next to
 * the items the superclass adds. A volatile runtime flag can switch alarms off without touching
 * the stored settings, and isAlarmEnabled combines that flag with the two enable flags. Once a
 * region manager is attached with setRegionMgrObj, a change listener keeps its main regions text
 * in step with the alarm regions property.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.quakewatch.util.QWAlarmProperties;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.gis.IstiRegionMgrIntf;

/**
 * Class ClientAlarmConfig provides configuration properties for the
 * QWClient alarm settings.
 *
 */
public class ClientAlarmConfig extends QWAlarmProperties
{
  public final CfgPropItem audibleAlarmsFlagProp;
  public final CfgPropItem visualAlarmsFlagProp;
  public final CfgPropItem disableAlarmsDurationProp;
  public static final int DISABLE_ALARM_DURATION_MIN = 0;
  public static final int DISABLE_ALARM_DURATION_MAX = 120;
  public static final int DISABLE_ALARM_DURATION_DEFAULT_VALUE = 10;
  public final CfgPropItem alarmDurationProp;
  public final CfgPropItem alarmFrequencyProp;
  /**
   * Runtime-only suppression, separate from the saved properties; it is volatile so a change made
   * on one thread is seen by readers on another without locking.
   */
  private volatile boolean disableAlarm;
  private IstiRegionMgrIntf istiRegionMgrObj = null;  //null = none assigned

  public ClientAlarmConfig(final CfgProperties settingsProps)
  {
    audibleAlarmsFlagProp = settingsProps.add(new CfgPropItem("audibleAlarmsFlag",
                    Boolean.TRUE, null, "Enable audible alarms")).setGroupSelObj("Alarm");
    visualAlarmsFlagProp = settingsProps.add(new CfgPropItem("visualAlarmsFlag",
                           Boolean.TRUE, null, "Enable visual alarms")).setGroupSelObj("Alarm");
    disableAlarmsDurationProp = settingsProps.add(new CfgPropItem(
        "disableAlarmsDuration", Integer.valueOf(DISABLE_ALARM_DURATION_DEFAULT_VALUE), null, "Disable Alarm duration (minutes)").
        setValidator(DISABLE_ALARM_DURATION_MIN, DISABLE_ALARM_DURATION_MAX)).
        setEmptyStringDefaultFlag(true).setGroupSelObj("Alarm");
    // Superclass items are added between the disable duration and the alarm timing items, in the
    // same group; regionsAlarmProp, used below, belongs to the superclass.
    addAlarmPropertyItems(settingsProps,"Alarm");
    alarmDurationProp = settingsProps.add(new CfgPropItem("alarmDurationInSeconds",
                        Integer.valueOf(10), null,
                            "Alarm duration (seconds)").setValidator(0, 99999)).
                              setGroupSelObj("Alarm");
    alarmFrequencyProp = settingsProps.add(new CfgPropItem("alarmFrequencyInSeconds",
                         Integer.valueOf(2), null,
                            "Alarm interval (seconds)").setValidator(0, 30)).
                              setGroupSelObj("Alarm");

    //updates the region manager whenever the alarm regions are changed
    regionsAlarmProp.addDataChangedListener(
        new DataChangedListener() //anonymous class for updating the region text
        {
          public void dataChanged(Object sourceObj)
          {
            setAlarmRegionText();
          }
        }
    );
  }

  /**
   * Only the two enable flags and the disable duration notify dcl. Alarm duration, interval and
   * the superclass items are not covered, so listeners that need them must register on them
   * directly.
   */
  public void addDataChangedListener(DataChangedListener dcl)
  {
    audibleAlarmsFlagProp.addDataChangedListener(dcl);
    visualAlarmsFlagProp.addDataChangedListener(dcl);
    disableAlarmsDurationProp.addDataChangedListener(dcl);
  }

  public void disableAlarm(boolean disabled)
  {
    disableAlarm = disabled;
  }

  /*
  Return true if the alarms have been disabled (temporarily)
   */
  public boolean isAlarmDisabled()
  {
    return disableAlarm;
  }

  /**
   * The runtime disable flag wins over both settings; otherwise either flag is enough. Example:
   * audible off, visual on and not disabled gives true.
   */
  public boolean isAlarmEnabled()
  {
    if (disableAlarm)
    {
      return false;
    }

    if (audibleAlarmsFlagProp.booleanValue())
    {
      return true;
    }
    if (visualAlarmsFlagProp.booleanValue())
    {
      return true;
    }
    return false;
  }

  public void removeDataChangedListener(DataChangedListener dcl)
  {
    audibleAlarmsFlagProp.removeDataChangedListener(dcl);
    visualAlarmsFlagProp.removeDataChangedListener(dcl);
    disableAlarmsDurationProp.removeDataChangedListener(dcl);
  }

  /**
   * Set the text defining the main regions of the region manager
   * from the alarm regions setting.
   */
  protected void setAlarmRegionText()
  {
    if(istiRegionMgrObj != null)
    {  //region manager has been set
      istiRegionMgrObj.setMainRegionsStr(regionsAlarmProp.stringValue());
    }
  }

  /**
   * Pushes the current regions text right away, so a newly attached manager matches the setting
   * without waiting for the next change; passing null detaches it, and later changes are then
   * ignored.
   */
  public void setRegionMgrObj(IstiRegionMgrIntf istiRegionMgrObj)
  {
    this.istiRegionMgrObj = istiRegionMgrObj;
    setAlarmRegionText();
  }

}
