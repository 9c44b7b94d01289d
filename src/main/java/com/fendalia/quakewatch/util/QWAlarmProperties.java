package com.fendalia.quakewatch.util;

import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.gis.IstiRegion;

/**
 * Class QWAlarmProperties holds the settings that decide whether an event
 * triggers the audible-visible alarm: the minimum magnitudes for the
 * visual and for the audible alarm, and the alarm regions (text form of
 * IstiRegion) an event must be inside of when any are defined.
 */
public class QWAlarmProperties
{
  /** Alarm flags for all alarms (1 = visual, 2 = audible). */
  public static final int ALL_ALARMS = 3;
  /** Alarm regions, in the text form of IstiRegion ("" for none). */
  public CfgPropItem regionsAlarmProp;
  private CfgPropItem visualAlarmMinMagProp;
  private CfgPropItem audibleAlarmMinMagProp;

  /**
   * Creates the alarm properties and adds their items.
   * @param cfgProps the configuration properties to add the items to.
   * @param groupStr the group for the items.
   */
  public QWAlarmProperties(CfgProperties cfgProps, String groupStr)
  {
    addAlarmPropertyItems(cfgProps,groupStr);
  }

  /**
   * Creates the alarm properties for a subclass, which then calls
   * 'addAlarmPropertyItems()'.
   */
  protected QWAlarmProperties()
  {
  }

  /**
   * Creates the alarm property items and adds them.
   * @param cfgProps the configuration properties to add the items to.
   * @param groupStr the group for the items.
   */
  protected void addAlarmPropertyItems(CfgProperties cfgProps, String groupStr)
  {
    visualAlarmMinMagProp = cfgProps.add("visualAlarmMinMag",4.0,null,
         "Visual alarm minimum magnitude").setValidator(0.0,10.0).setGroupSelObj(groupStr);
    audibleAlarmMinMagProp = cfgProps.add("audibleAlarmMinMag",5.0,null,
         "Audible alarm minimum magnitude").setValidator(0.0,10.0).setGroupSelObj(groupStr);
    regionsAlarmProp = cfgProps.add("alarmRegions","",null,
                                      "Alarm regions").setGroupSelObj(groupStr);
  }

  /**
   * Checks whether the given event triggers alarms.  An event without a
   * magnitude, or outside all of the given regions, triggers none.
   * @param eventObj the event.
   * @param regionsArr the alarm regions, or null (or empty) for anywhere.
   * @param reasonBuff buffer the reason for the result is appended to.
   * @return The flags of the triggered alarms (1 = visual, 2 = audible),
   * or 0 for none.
   */
  public int checkAlarmEvent(QWEvent eventObj, IstiRegion[] regionsArr,
                                                        StringBuffer reasonBuff)
  {
    final Double magObj = eventObj.getMagnitudeObj();
    if(magObj == null)
    {
      reasonBuff.append("no magnitude");
      return 0;
    }
    if(regionsArr != null && regionsArr.length > 0)
    {
      IstiRegion regionObj = null;
      for(IstiRegion r : regionsArr)
      {
        if(r.contains(eventObj.getLatitude(),eventObj.getLongitude()))
        {
          regionObj = r;
          break;
        }
      }
      if(regionObj == null)
      {
        reasonBuff.append("outside of alarm regions");
        return 0;
      }
      reasonBuff.append("in region ").append(regionObj).append(", ");
    }
    final double magVal = magObj;
    reasonBuff.append("magnitude ").append(magVal).append(", visual-alarm minimum ").
               append(visualAlarmMinMagProp.doubleValue()).append(", audible-alarm minimum ").
                                          append(audibleAlarmMinMagProp.doubleValue());
    return ((magVal >= visualAlarmMinMagProp.doubleValue()) ? 1 : 0) |
                            ((magVal >= audibleAlarmMinMagProp.doubleValue()) ? 2 : 0);
  }
}
