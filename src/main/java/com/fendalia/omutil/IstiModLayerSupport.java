package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.util.Properties;

/**
 * Class IstiModLayerSupport provides methods to handle zoom-scale-visible
 * and layer-placement property options in map layer classes.
 */
public class IstiModLayerSupport
{
  /**
   * All property keys for this object are formed from the scoped prefix of this layer, so two
   * layers with different prefixes keep separate settings.
   */
  private final Layer supportedLayerObj;   //layer supported by this obj
                        //minimum zoom-scale value for visible (0=none):
  private int minZoomScaleVisibleVal = 0;
                        //maximum zoom-scale value for visible (0=none):
  private int maxZoomScaleVisibleVal = 0;
                        //string list of layers to place this layer after
                        // in 'LayerHandler' or null if not used:
  private String placeLayerAfterListStr = null;
                        //true if map is outside the zoom-scale-visible
                        // range defined for this layer, false if not:
  private boolean outsideZoomScaleVisibleFlag = false;

                          //property names used by this class for supported
                          // layers (used to identify all props for a layer):
  public static final String minScaleVisibleProperty = "minZoomScaleVisible";
  public static final String maxScaleVisibleProperty = "maxZoomScaleVisible";
  public static final String placeLayerAfterProperty = "placeLayerAfter";

  /**
   * Creates the ModLayerSupport object for the specified layer.
   * @param layerObj the layer supported by this obj.
   */
  public IstiModLayerSupport(Layer layerObj)
  {
    supportedLayerObj = layerObj;
  }

  /**
   * Sets the operational properties for the layer.
   * @param props the properties object with properties for this layer.
   */
  public void setProperties(Properties props)
  {
                             //get scoped prop prefix name for this layer:
    final String realPrefix =
                                PropUtils.getScopedPropertyPrefix(supportedLayerObj);
                             //get maximum zoom-scale value from properties:
    maxZoomScaleVisibleVal = PropUtils.intFromProperties(props,
                                 realPrefix+maxScaleVisibleProperty,0);
                             //get minimum zoom-scale value from properties:
    minZoomScaleVisibleVal = PropUtils.intFromProperties(props,
                                 realPrefix+minScaleVisibleProperty,0);
    // get layer name or name list of layers to place this layer after in
    // 'LayerHandler':
    placeLayerAfterListStr = props.getProperty(realPrefix+placeLayerAfterProperty);
  }

  /**
   * Gets the operational properties for the layer.
   * @param props the properties object to use.
   * @return the properties object that was passed in with the
   * properties for this layer added to it.
   */
  public Properties getProperties(Properties props)
  {
                             //get scoped prop prefix name for this layer:
    final String prefixStr = PropUtils.getScopedPropertyPrefix(supportedLayerObj);
                             //create and store min/max zoom levels:
    props.put(prefixStr + minScaleVisibleProperty,
                                Integer.toString(minZoomScaleVisibleVal));
    props.put(prefixStr + maxScaleVisibleProperty,
                                Integer.toString(maxZoomScaleVisibleVal));
                             //store list of layers to place this layer
                             // after, if any:
    if(placeLayerAfterListStr != null &&
                                              placeLayerAfterListStr.trim().length() > 0)
    {
      // A blank or all-space list is not written, so a blank value read in by setProperties is
      // dropped here.
      props.put(prefixStr + placeLayerAfterProperty,
                                                          placeLayerAfterListStr);
    }
    // This is the same object that was passed in, now with entries added.
    return props;
  }

  /**
   * Adds information about the properties used by this maplayer to the given
   * properties object.
   * @param list the properties object to use.
   * @return the given properties table, with information
   * added about each property name used by this maplayer.
   */
  public Properties getPropertyInfo(Properties list)
  {
    // These keys are the bare names without the layer prefix, and only the two zoom-scale names
    // get descriptions.
    list.put(minScaleVisibleProperty, "Minimum zoom-scale-visible value.");
    list.put(maxScaleVisibleProperty, "Maximum zoom-scale-visible value.");
    return list;
  }

  /**
   * Returns the list of properties used by this layer to initialize from.
   * This list can be appended to the property name prefix and used to
   * retrieve property-values from the properties object used to initialize
   * layer.
   * @return the list of used properties.
   */
  public String getInitPropertiesNames()
  {
    // The two zoom-scale names are always listed; the placement name is listed only while a
    // non-blank list is held.
    String retStr = minScaleVisibleProperty+" "+maxScaleVisibleProperty;
    if(placeLayerAfterListStr != null &&
                                        placeLayerAfterListStr.trim().length() > 0)
    {
      retStr += " "+placeLayerAfterProperty;
    }
    return retStr;
  }

  /**
   * Determines if the layer should be visible based on the current 
   * projection zoom-scale and the layer's current visibility level
   * parameters.
   * @return true if the current map-window zoom-scale is outside the
   * current range defined for this layer, false if not.
   */
  public boolean checkOutsideZoomScaleVisible()
  {
    // A value of 0 turns a limit off, and a null projection counts as inside. The scale is cut to
    // an int before comparing, so 5000.9 compares as 5000, and a scale equal to a limit is inside.
    // If both limits are set with min above max (say 1000 and 500), every scale is outside.
    Projection projObj;
                             //check if map-window zoom-scale is above max:
    if((maxZoomScaleVisibleVal > 0 && (projObj=supportedLayerObj.getProjection()) != null &&
                 (int)projObj.getScale() > maxZoomScaleVisibleVal) ||
                             //check if map-window zoom-scale is below min:
             (minZoomScaleVisibleVal > 0 && (projObj=supportedLayerObj.getProjection()) != null &&
                 (int)projObj.getScale() <
                                                                  minZoomScaleVisibleVal))
    {     //zoom outside limit; set outside flag
      // The result is cached so getOutsideZoomScaleVisibleFlag() can report it without reading the
      // projection again.
      outsideZoomScaleVisibleFlag = true;
    }
    else         //zoom not outside limit; clear outside flag
      outsideZoomScaleVisibleFlag = false;
                             //return flag for if outside zoom limits
    return outsideZoomScaleVisibleFlag;
  }

  /**
   * Gets the flag set by the most recent call to
   * method 'checkOutsideZoomScaleVisible()'.
   * @return true if the current map-window zoom-scale is outside the
   * current range defined for this layer, false if not.
   */
  public boolean getOutsideZoomScaleVisibleFlag()
  {
    // This is false until checkOutsideZoomScaleVisible() is first called, and it does not follow
    // projection changes until that method is called again.
    return outsideZoomScaleVisibleFlag;
  }

  /**
   * Get minimum zoom-scale value for visible (0=none) .
   * @return the minimum zoom-scale value for visible (0=none).
   */
  public int getMinZoomScaleVisibleVal()
  {
    return minZoomScaleVisibleVal;
  }

  /**
   * Get maximum zoom-scale value for visible (0=none).
   * @return the maximum zoom-scale value for visible (0=none).
   */
  public int getMaxZoomScaleVisibleVal()
  {
    return maxZoomScaleVisibleVal;
  }

  /**
   * Replaces any backslashes with forward slashes in a file-name property.
   * @param propNameStr file-name property name-string.
   * @param prefixStr prefix for properties (or null if none).
   * @param propsObj properties container.
   * @return the new file-name property value-string.
   */
  public static String fixFNamePropBackslashes(String propNameStr,
                  String prefixStr, Properties propsObj)
  {
    final String scopedPrefixStr = PropUtils.getScopedPropertyPrefix(prefixStr);
    String valueStr;
    // If the property is missing, null is returned and the properties are left unchanged.
    if((valueStr=propsObj.getProperty(scopedPrefixStr+propNameStr)) != null)
    {         //have property-value string; check for backslash
      // The value is written back only when it holds a backslash, so "C:\maps\a.shp" is stored
      // again as "C:/maps/a.shp" in the same properties object.
      if(valueStr.indexOf('\\') >= 0)
      {  //string has backslash(s)
                             //replace backslashes with forward slashes:
        valueStr = valueStr.replace('\\','/');
        propsObj.setProperty(scopedPrefixStr+propNameStr,valueStr);
      }
    }
    return valueStr;
  }

}
