package com.fendalia.quakewatch.util;

import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.event.QWEventUtils;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgPropValidator;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;

/**
 * Class QWFilterProperties holds the settings that select the events
 * shown: a minimum magnitude, a latitude/longitude box (a minimum
 * longitude above the maximum one means a box across the 180-degree
 * line) and, for display programs, a maximum event age in days.
 */
public class QWFilterProperties
{
  /** Validator for latitude and longitude values (-180 to 180). */
  public static final CfgPropValidator latLonValidator = new CfgPropValidator(-180.0,180.0);
  private final CfgPropItem minMagnitudeProp;
  private final CfgPropItem minLatitudeProp;
  private final CfgPropItem maxLatitudeProp;
  private final CfgPropItem minLongitudeProp;
  private final CfgPropItem maxLongitudeProp;
  /** Maximum event age shown, in days (0 = the default of 7), or null. */
  public final CfgPropItem dispMaxAgeDaysProp;

  /**
   * Creates the filter properties and adds their items.
   * @param cfgProps the configuration properties to add the items to.
   * @param groupStr the group for the items.
   * @param dispFlag true to also add the maximum-age (display) item.
   */
  public QWFilterProperties(CfgProperties cfgProps, String groupStr, boolean dispFlag)
  {
    minMagnitudeProp = cfgProps.add("filterMinMagnitude",0.0,null,
          "Minimum magnitude").setValidator(0.0,10.0).setGroupSelObj(groupStr);
    minLatitudeProp = cfgProps.add("filterMinLatitude",-90.0,null,
          "Minimum latitude").setValidator(latLonValidator).setGroupSelObj(groupStr);
    maxLatitudeProp = cfgProps.add("filterMaxLatitude",90.0,null,
          "Maximum latitude").setValidator(latLonValidator).setGroupSelObj(groupStr);
    minLongitudeProp = cfgProps.add("filterMinLongitude",-180.0,null,
          "Minimum longitude").setValidator(latLonValidator).setGroupSelObj(groupStr);
    maxLongitudeProp = cfgProps.add("filterMaxLongitude",180.0,null,
          "Maximum longitude").setValidator(latLonValidator).setGroupSelObj(groupStr);
    dispMaxAgeDaysProp = dispFlag ? cfgProps.add("dispMaxAgeDays",
                         QWEventUtils.getMaxAgeDays(),null,"Maximum event age (days)").
                             setValidator(0,9999).setGroupSelObj(groupStr) : null;
  }

  /**
   * Adds the listener to all filter items.
   * @param listenerObj the listener, called with the changed item.
   */
  public void addDataChangedListener(DataChangedListener listenerObj)
  {
    for(CfgPropItem itemObj : new CfgPropItem[] {minMagnitudeProp,minLatitudeProp,
                   maxLatitudeProp,minLongitudeProp,maxLongitudeProp,dispMaxAgeDaysProp})
    {
      if(itemObj != null)
        itemObj.addDataChangedListener(listenerObj);
    }
  }

  /**
   * Checks whether the event passes the filter.  An event without a
   * magnitude passes the magnitude test only when the minimum is 0; a
   * deleted event (which has no values) always passes, so that it reaches
   * the list and the alert recipients.
   * @param eventObj the event.
   * @return true if the event passes.
   */
  public boolean passesFilter(QWEvent eventObj)
  {
    if(eventObj.isDeleted())
      return true;
    final Double magObj = eventObj.getMagnitudeObj();
    final double minMag = minMagnitudeProp.doubleValue();
    if((magObj == null) ? minMag > 0.0 : magObj < minMag)
      return false;
    final double lat = eventObj.getLatitude(), lon = eventObj.getLongitude();
    if(lat < minLatitudeProp.doubleValue() || lat > maxLatitudeProp.doubleValue())
      return false;
    final double minLon = minLongitudeProp.doubleValue(), maxLon = maxLongitudeProp.doubleValue();
    if((minLon <= maxLon) ? (lon < minLon || lon > maxLon) : (lon < minLon && lon > maxLon))
      return false;
    return dispMaxAgeDaysProp == null ||
             !QWEventUtils.isOld(eventObj.getDateTime(),dispMaxAgeDaysProp.intValue());
  }
}
