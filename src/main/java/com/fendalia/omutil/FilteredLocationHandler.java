package com.fendalia.omutil;

import com.bbn.openmap.layer.location.AbstractLocationHandler;
import com.bbn.openmap.layer.location.LocationLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.util.Properties;

/**
 * This LocationHandler implementation uses two different scale
 * thresholds to determine which location points in a viewing
 * area are displayed:
 *   Below "viewFilteredScale" all graphics are rendered.
 *   Between "viewFilteredScale" and "viewNoneScale" the graphics
 *   are passed through the <code>filterGraphics(...)</code> method.
 *   At or above "viewNoneScale" no graphics are fetched.
 */
public abstract class FilteredLocationHandler extends AbstractLocationHandler
{
  /** Property string for zoom scale filter value. */
  public static final String viewFilteredScaleProperty = "viewFilteredScale";
  /** Property string for no-view zoom scale value. */
  public static final String viewNoneScaleProperty = "viewNoneScale";
  /** Default value for zoom-scale filter, use 10 million scale. */
  public static final float DEF_VIEW_FILTERED_SCALE = 10.0E6f;
  /** Default value for no-view scale value, use 40 million scale. */
  public static final float DEF_VIEW_NONE_SCALE = 40.0E6f;

  /**
   * Defaults are 10 million and 40 million. No ordering is enforced. If viewFilteredScale is not
   * below viewNoneScale, the filtered band is empty and scales past viewFilteredScale show
   * nothing.
   */
  private float viewFilteredScale = DEF_VIEW_FILTERED_SCALE;
  private float viewNoneScale = DEF_VIEW_NONE_SCALE;

  /**
   * Used internally for performing graphics filtering.
   * This method may be overridden by subclasses of this
   * class to extract graphics of interest from the given
   * 'graphicList' object; the default returns the list unchanged.
   * @param nwLat the northern most latitude for the list.
   * @param nwLon the western most longitude for the list.
   * @param seLat the southern most latitude for the list.
   * @param seLon the eastern most longitude for the list.
   * @param graphicList the graphics targeted for filterring.
   * @return An OMGraphicList of graphics within the given
   * bounding coordinates.
   */
  public OMGraphicList filterGraphics(double nwLat, double nwLon, double seLat,
                       double seLon, OMGraphicList graphicList) {
    // The default filter keeps everything, so subclasses that do not override it get the full
    // fetched list in the filtered band.
    return graphicList;
  }

  /**
   * Used to create a list of facilities for the display
   * area.  Calls the <code>filterGraphics(...)</code> method to do the
   * graphics filtering (may be overridden by subclasses).
   * @param nwLat the northern most latitude for the list.
   * @param nwLon the western most longitude for the list.
   * @param seLat the southern most latitude for the list.
   * @param seLon the eastern most longitude for the list.
   * @param graphicList the graphics targeted for filterring.
   * @return An OMGraphicList of graphics within the given
   * bounding coordinates.
   */
  public OMGraphicList get(double nwLat, double nwLon, double seLat,
                       double seLon, OMGraphicList graphicList) {
    LocationLayer layerObj;
    Projection projObj;
    // With no layer or no projection the scale is unknown, and all graphics are fetched
    // unfiltered.
    if ((layerObj=getLayer()) != null &&
            (projObj=layerObj.getProjection()) != null) {
      final float projScaleVal = projObj.getScale();
      // Bounds are half-open. A scale exactly at viewFilteredScale is filtered, and exactly at
      // viewNoneScale nothing is fetched. With the defaults, 20 million is filtered and 50 million
      // returns the list passed in.
      if (projScaleVal >= viewFilteredScale) { //filter min view scale value
        if (projScaleVal < viewNoneScale) { //no-view min view scale value
          // Fetch first, then filter, so filterGraphics always sees what getUnfiltered filled in.
          graphicList = getUnfiltered(nwLat, nwLon, seLat,
                                              seLon, graphicList); //not filtered
          graphicList = filterGraphics(nwLat, nwLon, seLat, seLon, graphicList);
        }
        //at or above no-view scale the list is returned without fetching
        return graphicList;
      }
    }
    //zoomed-in view scale (or no projection), show all graphics
    graphicList = getUnfiltered(nwLat, nwLon, seLat,
                                              seLon, graphicList); //not filtered
    return graphicList;
  }

  /**
   * This method determines the list of 
   * <code>OMGraphic</code>s that are displayed.  Must be implemented by
   * subclasses.
   * @param nwLat the northern most latitude for the list.
   * @param nwLon the western most longitude for the list.
   * @param seLat the southern most latitude for the list.
   * @param seLon the eastern most longitude for the list.
   * @param graphicList the OMGraphicList that should be filled with the
   * appropriate <code>OMGraphic</code>s.
   * @return An OMGraphicList of graphics within the given
   * bounding coordinates.
   */
  public abstract OMGraphicList getUnfiltered(double nwLat, double nwLon,
                                   double seLat, double seLon,
                                   OMGraphicList graphicList);

  /**
   * Get the current properties of the facility handler.
   * 
   * @return Properties read out, in case any need to be saved.
   */
  public Properties getProperties(Properties props) {
    props = super.getProperties(props);
    String prefix = PropUtils.getScopedPropertyPrefix(this);
    // Written with Float.toString, so the default filtered scale appears as "1.0E7", which
    // floatFromProperties reads back.
    props.setProperty(prefix + viewFilteredScaleProperty, Float.toString(viewFilteredScale));
    props.setProperty(prefix + viewNoneScaleProperty, Float.toString(viewNoneScale));
    return props;
  }

  /**
   * Get the list of properties.
   * 
   * @return Properties object with PropertyEditor information.
   */
  public Properties getPropertyInfo(Properties list) {
    list = super.getPropertyInfo(list);
    list.setProperty(viewFilteredScaleProperty, "Zoom scale above which a 'filtered' view of locations is presented.");
    list.setProperty(viewNoneScaleProperty, "Zoom scale above which no locations are presented.");
    return list;
  }

  /**
   * Set the properties of the facility handler.
   * 
   * @param prefix the prefix to prepend to the properties
   *        names in order to retrieve the correct property.
   *        Assuming your prefix is "foo", then looking up
   *        the "map" property will be foo.map.
   * @param properties a Properties object which holds all the
   *        properties for this facility handler.
   */
  public void setProperties(String prefix, Properties properties) {
    super.setProperties(prefix, properties);
    // The raw prefix is kept, and only the local copy is scoped for the lookups below.
    propertyPrefix = prefix;
    prefix = PropUtils.getScopedPropertyPrefix(prefix);
    // A missing property falls back to the default. Values set earlier are replaced, not kept.
    viewFilteredScale = PropUtils.floatFromProperties(properties,
                                     prefix + viewFilteredScaleProperty,
                                     DEF_VIEW_FILTERED_SCALE);
    viewNoneScale = PropUtils.floatFromProperties(properties,
                                     prefix + viewNoneScaleProperty,
                                     DEF_VIEW_NONE_SCALE);
  }
}
