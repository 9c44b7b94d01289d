package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.LogFile;
import com.fendalia.util.gui.ToolTipInformation;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Timer;

/**
 * Class IstiLayerHandler is the layer handler for the map.  Its layers
 * come from the map properties ("PREFIX.layers", with "PREFIX.startUpLayers"
 * naming the visible ones); a layer of the default properties that is new
 * since the properties were saved (not in the saved list, nor in the saved
 * "PREFIX.defaultLayers") is added at its default place.  It also keeps
 * the unremovable layers, the placement of layers by class, and removes
 * layers of given classes older than a given number of hours.
 * 'setLayers(null)' restores the default layers.
 */
public class IstiLayerHandler extends LayerHandler
{
  /** Property (after the prefix) naming the default layers last merged. */
  public static final String DEFAULT_LAYERS_PROP = "defaultLayers";
  /** Interval for checking layer removal times, in milliseconds. */
  private static final int REMOVAL_CHECK_MS = 60000;
  private final LogFile logObj;
  private final Component componentObj;
  private Properties defaultProps;
  private final List<String> oldLayersList;
  private boolean layersChangedViaDefaultsFlag = false;
  private final List<Layer> unremovableLayersList = new CopyOnWriteArrayList<>();
  private final List<Object[]> placeBeforeList = new CopyOnWriteArrayList<>();
  private final List<Object[]> placeAfterList = new CopyOnWriteArrayList<>();
  private final Map<String,CfgPropItem> removalTimesMap = new ConcurrentHashMap<>();
  private final Timer removalTimerObj;
  private Boolean toolTipEnabledObj = null;

  /**
   * Creates the layer handler and its layers.
   * @param prefix the property prefix for the handler ("openmap").
   * @param props the map properties (saved properties over the defaults).
   * @param logObj the log file to use.
   * @param defaultProps the default map properties.
   * @param mapBeanObj the map the layers are shown on.
   */
  public IstiLayerHandler(String prefix, Properties props, LogFile logObj,
                                       Properties defaultProps, MapBean mapBeanObj)
  {
    this.logObj = (logObj != null) ? logObj : LogFile.getNullLogObj();
    this.defaultProps = defaultProps;
    componentObj = mapBeanObj;
    propertyPrefix = prefix;
    final String p = PropUtils.getScopedPropertyPrefix(prefix);
    oldLayersList = PropUtils.parseSpacedMarkers(props.getProperty(p + "layers"));
    final List<String> namesList = new ArrayList<>(oldLayersList);
    final String startUpStr = props.getProperty(p + "startUpLayers");
    final Collection<String> startUpList =
                       (startUpStr != null) ? PropUtils.parseSpacedMarkers(startUpStr) : null;
    final Collection<String> mergedList =
                  PropUtils.parseSpacedMarkers(props.getProperty(p + DEFAULT_LAYERS_PROP));
    final List<String> defNamesList = getDefaultLayerNames();
    for(String nameStr : defNamesList)
    {
      if(!namesList.contains(nameStr) && !mergedList.contains(nameStr))
      {  //default layer new since properties saved; put in after its predecessor
        namesList.add(Math.max(0,findPosAfterPredecessor(nameStr,defNamesList,namesList)),nameStr);
        if(startUpList != null && PropUtils.parseSpacedMarkers(
               defaultProps.getProperty(p + "startUpLayers")).contains(nameStr))
        {
          startUpList.add(nameStr);
        }
        layersChangedViaDefaultsFlag = true;
        this.logObj.info("Layer \"" + nameStr + "\" added from default layers");
      }
    }
    super.setLayers(createLayers(namesList,startUpList,props));
    removalTimerObj = new Timer(REMOVAL_CHECK_MS,e -> removeOldLayers());
  }

  /**
   * Creates the layers named.
   * @param namesList the property prefixes of the layers.
   * @param startUpList the names of the visible layers, or null for all.
   * @param props the properties for the layers.
   * @return The layers made.
   */
  private Layer[] createLayers(List<String> namesList, Collection<String> startUpList,
                                                                     Properties props)
  {
    final List<Layer> layersList = new ArrayList<>();
    for(String nameStr : namesList)
    {
      Layer layerObj = null;
      for(Layer l : unremovableLayersList)
      {  //an unremovable layer is kept as is (with the given properties)
        if(nameStr.equals(l.getPropertyPrefix()))
          (layerObj=l).setProperties(nameStr,props);
      }
      final String classStr = props.getProperty(nameStr + ".class");
      final Object obj = (layerObj != null) ? layerObj :
                  ((classStr != null) ? ComponentFactory.create(classStr,nameStr,props) : null);
      if(obj instanceof Layer)
      {
        if(startUpList != null)
          ((Layer)obj).setVisible(startUpList.contains(nameStr));
        layersList.add((Layer)obj);
      }
      else
        logObj.warning("Unable to create layer \"" + nameStr + "\" (class " + classStr + ")");
    }
    return layersList.toArray(new Layer[layersList.size()]);
  }

  /**
   * Sets the layers; null restores the default layers (the unremovable
   * layers are kept and given their default properties).
   * @param layers the layers, or null for the default layers.
   */
  public void setLayers(Layer[] layers)
  {
    if(layers == null && defaultProps != null)
    {
      final String startUpStr = defaultProps.getProperty(
                   PropUtils.getScopedPropertyPrefix(propertyPrefix) + "startUpLayers");
      layers = createLayers(getDefaultLayerNames(),
         (startUpStr != null) ? PropUtils.parseSpacedMarkers(startUpStr) : null,defaultProps);
    }
    super.setLayers(layers);
    applyToolTipEnabled();
  }

  /**
   * Adds a layer at the given position (0 is the top).
   * @param layer the layer.
   * @param position the position.
   */
  public void addLayer(Layer layer, int position)
  {
    super.addLayer(layer,position);
    applyToolTipEnabled();
  }

  /**
   * Adds the handler's properties, the properties of its layers, and the
   * default properties not set by these.
   * @param props the properties object to fill, or null for a new one.
   * @return The properties.
   */
  public Properties getProperties(Properties props)
  {
    props = super.getProperties(props);
    if(defaultProps != null)
    {
      props.setProperty(PropUtils.getScopedPropertyPrefix(propertyPrefix) +
          DEFAULT_LAYERS_PROP,String.join(" ",getDefaultLayerNames()));
      for(String keyStr : defaultProps.stringPropertyNames())
        props.putIfAbsent(keyStr,defaultProps.getProperty(keyStr));
    }
    return props;
  }

  /**
   * Returns the map component the layers are shown on.
   * @return The map component.
   */
  public Component getComponent()
  {
    return componentObj;
  }

  /**
   * Returns the default map properties.
   * @return The default properties, or null.
   */
  public Properties getDefaultProperties()
  {
    return defaultProps;
  }

  /**
   * Sets the default map properties.
   * @param props the default properties.
   */
  public void setDefaultProperties(Properties props)
  {
    defaultProps = props;
  }

  /**
   * Returns the names (property prefixes) of the default layers.
   * @return A list of names (empty if none).
   */
  public List<String> getDefaultLayerNames()
  {
    return (defaultProps == null) ? new ArrayList<>() : PropUtils.parseSpacedMarkers(
        defaultProps.getProperty(PropUtils.getScopedPropertyPrefix(propertyPrefix) + "layers"));
  }

  /**
   * Returns true if a layer of the default properties was added because
   * it was new since the properties were saved.
   * @return true if layers were added from the defaults.
   */
  public boolean getLayersChangedViaDefaultsFlag()
  {
    return layersChangedViaDefaultsFlag;
  }

  /**
   * Returns the names of the layers as saved in the properties given to
   * the constructor.
   * @return A list of layer names (property prefixes).
   */
  public List<String> getOldLayersPropertyListObj()
  {
    return oldLayersList;
  }

  /**
   * Marks a layer as one the user may not remove.
   * @param layer the layer.
   */
  public void addUnremovableLayer(Layer layer)
  {
    if(!unremovableLayersList.contains(layer))
      unremovableLayersList.add(layer);
  }

  /**
   * Determines whether the user may remove the given layer.
   * @param layer the layer.
   * @return true if the layer is not an unremovable one.
   */
  public boolean isLayerRemovable(Layer layer)
  {
    return !unremovableLayersList.contains(layer);
  }

  /**
   * Returns the names (property prefixes) of the unremovable layers.
   * @return A list of names.
   */
  public List<String> getUnremovableLayerNames()
  {
    final List<String> listObj = new ArrayList<>();
    for(Layer l : unremovableLayersList)
      listObj.add(l.getPropertyPrefix());
    return listObj;
  }

  /**
   * Places layers of the given class (or a subclass) just above the layer
   * named by the property.
   * @param layerClass the layer class.
   * @param layerNameProp property holding the layer name (or "" for none).
   */
  public void addPlaceLayerClassBeforeEntry(Class<?> layerClass, CfgPropItem layerNameProp)
  {
    placeBeforeList.add(new Object[] {layerClass,layerNameProp});
  }

  /**
   * Places layers of the given class (or a subclass) just below the layer
   * named by the property; this comes before the "before" entries.
   * @param layerClass the layer class.
   * @param layerNameProp property holding the layer name (or "" for none).
   */
  public void addPlaceLayerClassAfterEntry(Class<?> layerClass, CfgPropItem layerNameProp)
  {
    placeAfterList.add(new Object[] {layerClass,layerNameProp});
  }

  /**
   * Determines the position for a new layer: just below the first layer
   * found of the given names, else per the placement entries for the class.
   * @param placeAfterNamesList names of layers to place the new layer
   * below, or null.
   * @param layerClass the class of the new layer, or null.
   * @return The position (0 is the top), or -1 if none was determined.
   */
  public int determineLayerPos(List<?> placeAfterNamesList, Class<?> layerClass)
  {
    int idx;
    if(placeAfterNamesList != null)
    {
      for(Object obj : placeAfterNamesList)
      {
        if((idx=indexOfLayer(String.valueOf(obj))) >= 0)
          return idx + 1;
      }
    }
    if(layerClass != null)
    {
      for(int i=0; i<2; ++i)
      {  //"after" entries, then "before" entries
        for(Object[] entryArr : (i == 0) ? placeAfterList : placeBeforeList)
        {
          if(((Class<?>)entryArr[0]).isAssignableFrom(layerClass) &&
              (idx=indexOfLayer(((CfgPropItem)entryArr[1]).stringValue().trim())) >= 0)
          {
            return (i == 0) ? idx + 1 : idx;
          }
        }
      }
    }
    return -1;
  }

  /**
   * Determines the position for a default layer: just below the nearest
   * default layer before it (in the default order) that is present.
   * @param prefixStr the property prefix of the default layer.
   * @return The position (0 if no such layer is present), or -1 if the
   * prefix is not that of a default layer.
   */
  public int determineLayerPosForPrefix(String prefixStr)
  {
    final List<String> namesList = new ArrayList<>();
    for(Layer l : getLayers())
      namesList.add(l.getPropertyPrefix());
    return findPosAfterPredecessor(prefixStr,getDefaultLayerNames(),namesList);
  }

  /**
   * Finds the position just after the nearest name that comes before the
   * given name in the default list and is present in the given list.
   * @param nameStr the name.
   * @param defNamesList the default names, in order.
   * @param namesList the present names, in order.
   * @return The position (0 if no predecessor present), or -1 if the
   * name is not in the default list.
   */
  private static int findPosAfterPredecessor(String nameStr, List<String> defNamesList,
                                                             List<String> namesList)
  {
    final int defIdx;
    if((defIdx=defNamesList.indexOf(nameStr)) < 0)
      return -1;
    for(int i=defIdx-1; i>=0; --i)
    {
      final int idx;
      if((idx=namesList.indexOf(defNamesList.get(i))) >= 0)
        return idx + 1;
    }
    return 0;
  }

  /**
   * Returns the index of the layer with the given name or property prefix.
   * @param nameStr the name.
   * @return The index, or -1 if not found (or the name is empty).
   */
  private int indexOfLayer(String nameStr)
  {
    final Layer layerObj;
    if(nameStr.length() <= 0 || (layerObj=getLayer(nameStr)) == null)
      return -1;
    return Arrays.asList(getLayers()).indexOf(layerObj);
  }

  /**
   * Sets the maximum age of layers of the given class, after which they
   * are removed (the layers must give their creation date via
   * IstiLayerDate).
   * @param classNameStr the name of the layer class.
   * @param hoursProp property holding the maximum age in hours (0 = none).
   */
  public void addLayerRemovalTime(String classNameStr, CfgPropItem hoursProp)
  {
    removalTimesMap.put(classNameStr,hoursProp);
  }

  /**
   * Starts the periodic removal of old layers.
   */
  public void start()
  {
    removalTimerObj.setInitialDelay(0);
    removalTimerObj.start();
  }

  /**
   * Stops the periodic removal of old layers.
   */
  public void stop()
  {
    removalTimerObj.stop();
  }

  /**
   * Removes the layers older than the maximum age set for their class.
   */
  protected void removeOldLayers()
  {
    final long nowMs = System.currentTimeMillis();
    for(Layer l : getLayers())
    {
      final CfgPropItem hoursProp = removalTimesMap.get(l.getClass().getName());
      final Date dateObj;
      if(hoursProp != null && hoursProp.doubleValue() > 0.0 && l instanceof IstiLayerDate &&
                        (dateObj=((IstiLayerDate)l).getDateCreated()) != null &&
                    nowMs - dateObj.getTime() > hoursProp.doubleValue() * 3600000.0)
      {
        logObj.info("Removing layer \"" + l.getName() + "\" created " + dateObj);
        removeLayer(l);
      }
    }
  }

  /**
   * Turns the tool tips of the layers that have them on or off.
   * @param flgVal true to enable tool tips.
   */
  public void setToolTipEnabled(boolean flgVal)
  {
    toolTipEnabledObj = flgVal;
    applyToolTipEnabled();
  }

  /**
   * Applies the tool-tip setting (if one was made) to the layers.
   */
  private void applyToolTipEnabled()
  {
    if(toolTipEnabledObj == null)
      return;
    for(Layer l : getLayers())
    {
      if(l instanceof ToolTipInformation)
        ((ToolTipInformation)l).setToolTipEnabled(toolTipEnabledObj);
    }
  }
}
