package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.omutil.IstiLayerDate;
import com.fendalia.omutil.IstiLayerHandler;
import com.fendalia.omutil.IstiLayerInformation;
import com.fendalia.omutil.IstiLocationLayer;
import com.fendalia.omutil.IstiOmUtilFns;
import com.fendalia.quakewatch.client.utils.ShakeMapUtils;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.UtilFns;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * <p>Title: ShakeMapStationsLayer.java</p>
 *
 * <p>Description: Class that represents a shake map stations layer for a
 * given ShakeMap event.</p>
 */
public class ShakeMapStationsLayer
    extends IstiLocationLayer implements IstiLayerDate, IstiLayerInformation
{
  private static final Logger logger = LoggerFactory.getLogger(ShakeMapStationsLayer.class);
  private static final long serialVersionUID = 1L;  //for object serialization

  /**
   * Default layer position, used when no earthquake layer is found.
   */
  public static final int DEFAULT_LAYER_POSITION = 3;

  /**
   * Layer prefix text appended to layer name text (followed by magnitude).
   */
  public static final String LAYER_PREFIX_TEXT = "Stations";

  /**
   * Set by the first setProperties call and never replaced afterwards.
   */
  private Date dateCreated = null;  //date object was created


  /**
   * Adds a shake map stations layer to the map.<br/>
   * If the shake map stations layer is already present
   * on the map, it is replaced by the new layer.
   *
   * @param eventObj event object for shake map stations
   * @param fileNamePrefix ShakeMap file name prefix
   * @param locationFile the station list file
   */
  public static void addLayer(final QWEvent eventObj, final String fileNamePrefix,
      final File locationFile)
  {
    // Calls from other threads are re-posted to the Swing event thread, so the layer handler is
    // only changed there. The caller returns before the layer is added.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable()
      {
          @Override
          public void run()
          {
            addLayer(eventObj, fileNamePrefix, locationFile);
          }
        });
        return;
    }

    QWClient clientObj = QWUtils.getClient();
    QWClientMapBean mapBeanObj = clientObj.getMapBeanObj();
    // With no map bean yet, nothing is added and no error is reported.
    if (mapBeanObj == null) {
      return;
    }
    //get the shake map stations layer and fill in the information
    ShakeMapStationsLayer layer = new ShakeMapStationsLayer();

    // The layer name carries the magnitude, for example "Stations 5.2" after the file name prefix.
    // A later event update with a new magnitude therefore gets a new name.
    final String layerName = getLayerName(fileNamePrefix, eventObj);
    final String prettyName = getPrettyNameForLayerName(layerName);

    layer.setName(prettyName);

    Properties props = new Properties();
    // The property prefix leaves out the magnitude, so property keys stay the same across
    // magnitude changes.
    final String layerPrefix = getLayerPrefix(fileNamePrefix, eventObj);
    final String realPrefix = PropUtils.getScopedPropertyPrefix(layerPrefix);
    props.setProperty(realPrefix + "class", layer.getClass().getName());
    props.setProperty(realPrefix + "prettyName", prettyName);

    final String handlerText = realPrefix + "Handler";
    // The layer creates its location handler from these keys: the handler list names
    // "<prefix>.Handler", and that key's ".class" entry names ShakeMapStationsHandler.
    props.setProperty(realPrefix + "locationHandlers", handlerText);
    props.setProperty(handlerText + ".class", "com.fendalia.quakewatch.client.gui.ShakeMapStationsHandler");
    try {
        // The file is passed as a URL string, the form the handler's locationFile property is read
        // in.
        props.setProperty(handlerText + "." + ShakeMapStationsHandler.locationFileProperty, locationFile.toURI().toURL().toExternalForm());
    }
    catch (Exception ex) {
    }

    layer.setProperties(layerPrefix, props);

    // Used only when no earthquake layer is present. Otherwise the new layer goes right after the
    // first QWEarthquakeLayer in the handler's list.
    int position = DEFAULT_LAYER_POSITION;

    IstiLayerHandler mapLayerHandler = mapBeanObj.getLayerHandler();
    Layer[] layers = mapLayerHandler.getLayers();

    for (int i = 0; i < layers.length; ++i) {
        if (layers[i] instanceof QWEarthquakeLayer) {
            position = i + 1;
            break;
        }
    }

    Layer oldLayer;
    // Any earlier stations layer for the same event is removed before the new one is added, so
    // each event has at most one.
    if ( (oldLayer = getLayer(clientObj, eventObj)) != null) {
        //layer already present, so remove it
        mapLayerHandler.removeLayer(oldLayer);
    }

    mapLayerHandler.addLayer(layer, position);
  }


  /**
   * Scans the active layers for the shake map stations layer corresponding to
   * the shake map event.
   *
   * @param clientObj client object
   * @param eventObj event object for shake map stations
   *
   * @return <code>ShakeMapStationsLayer</code> that contains the shake map stations layer
   */
  public static Layer getLayer(QWClient clientObj, QWEvent eventObj) {
      QWClientMapBean mapBeanObj = clientObj.getMapBeanObj();
      if (mapBeanObj == null) {
          return null;
      }
      Layer layer = null;
      String fileNamePrefix = ShakeMapUtils.getFileNamePrefix(eventObj);
      String layerName = getLayerName(fileNamePrefix, eventObj);
      String prettyName = getPrettyNameForLayerName(layerName);

      IstiLayerHandler mapLayerHandler = mapBeanObj.getLayerHandler();
      // An exact name match is tried first. The fallback catches a layer added under an older
      // magnitude. Say the map has "abcStations 5.2" and the event now has magnitude 5.4. The text
      // before "Stations" is "abc", and "abcStations 5.4" starts with it, so the old layer
      // matches.
      if ( (layer = mapLayerHandler.getLayer(prettyName)) == null) {
          final Layer[] layers = mapLayerHandler.getLayers();
          for (int i = 0; i < layers.length; ++i) {
              if (layers[i] instanceof ShakeMapStationsLayer) {
                  String name = layers[i].getName();
                  int endIndex;
                  if ( (endIndex = name.indexOf(getPrettyNameForLayerName("Stations"))) >= 0) {
                      String startName = name.substring(0, endIndex);
                      if (prettyName.startsWith(startName)) {
                          layer = layers[i];
                          break;
                      }
                  }
              }
          }
      }

      return layer;
  }


  /**
   * Gets the layer name.
   *
   * @param fileNamePrefix ShakeMap file name prefix
   * @param eventObj a <code>QWEvent</code> object
   *
   * @return the layer name for the shake map stations
   */
  protected static String getLayerName(String fileNamePrefix,
          QWEvent eventObj)
  {
      // With a null event, no magnitude suffix is added, so the name is just the prefix plus
      // "Stations".
      String layerName = fileNamePrefix + LAYER_PREFIX_TEXT;
      if (eventObj != null) {
          layerName += "_" + UtilFns.floatNumberToString(eventObj
                  .getMagnitude());
      }
      return layerName;
  }

  /**
   * Gets the layer prefix name.
   *
   * @param fileNamePrefix ShakeMap file name prefix
   * @param eventObj a <code>QWEvent</code> object
   *
   * @return the layer prefix name for the shake map stations
   */
  protected static String getLayerPrefix(
          String fileNamePrefix,
          QWEvent eventObj) {
      return fileNamePrefix + LAYER_PREFIX_TEXT;
  }

  /**
   * Gets the layer name.
   *
   * @param layerName the layer name
   *
   * @return the name used for the layer name, when added to a layer
   */
  protected static String getPrettyNameForLayerName(String layerName) {
      // Underscores become spaces, so "abcStations_5.2" is shown as "abcStations 5.2".
      return layerName.replace('_', ' ');
  }

  /**
   * Removes a shake map stations layer from the map.<br/>
   * If the shake map stations layer is present
   * on the map, the corresponding layer is removed.
   *
   * @param clientObj client object
   * @param eventObj event object for the shake map stations
   */
  public static void removeLayer(final QWClient clientObj, final QWEvent eventObj) {
      // Re-posted to the Swing event thread, like addLayer, so the removal happens there after
      // this call returns.
      if (!SwingUtilities.isEventDispatchThread()) {
          SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                  removeLayer(clientObj, eventObj);
              }
          });
          return;
      }

      final Layer layer = getLayer(clientObj, eventObj);
      if (layer instanceof ShakeMapStationsLayer) {
          clientObj.getMapBeanObj().getLayerHandler().removeLayer(layer);
          logger.debug("ShakeMapStationsLayer: removed Stations layer for event \"{}\"", eventObj.getEventIDKey());
      }
      else {
          logger.debug("ShakeMapStationsLayer: unable to remove Stations layer for event \"{}\"; layer not found", eventObj.getEventIDKey());
      }
  }

  /**
   * Returns the date the layer was created in the layer properties.
   * If the date was not found in the layer properties then the date
   * will be defaulted to the current date and time.
   *
   * @return Date object or null.
   */
  @Override
  public Date getDateCreated() {
      return dateCreated;
  }

  /**
   * Returns the filled in properties for this layer, including the
   * date the layer was created. The properties are prepended by the
   * scoped prefix of this layer.
   *
   * @param props the Properties object to fill.
   * @return Properties for this layer.
   */
  public Properties getProperties(Properties props) {
      props = super.getProperties(props);
      String prefix = PropUtils.getScopedPropertyPrefix(this);
      IstiOmUtilFns.setDateCreatedProperty(prefix,
              props, dateCreated);
      return props;
  }

  /**
   * Returns a properties object to the gui to describe the property
   * settings for the different things managed by this PropertyHandler. The
   * keys in the Properties correspond to the properties for the objects
   * managed, the contents are Strings that describe those properties.
   *
   * @param list a Properties object to load the PropertyInfo into.
   * @return Properties object containing PropertyInfo for the PropertyHandler.
   */
  public Properties getPropertyInfo(Properties list) {
      list = super.getPropertyInfo(list);
      IstiOmUtilFns.setDateCreatedPropertyInfo(list);
      return list;
  }

  /**
   * Set the properties for the Layer. The creation date is taken from
   * the properties if not already set, otherwise the current date
   * and time is used.
   *
   * @param prefix String used to prepend to the property names, so that
   *        different Layer's can have different property values.
   * @param props Properties object containing key=value pairs of property
   *        values that can be used to configure the Layer.
   */
  public void setProperties(String prefix, Properties props) {
      super.setProperties(prefix, props);
      // Runs after super.setProperties so this layer's scoped prefix reflects the prefix just
      // given. A stored creation date is read only on the first call; if none is stored, the
      // current time is used.
      final String realPrefix = PropUtils.getScopedPropertyPrefix(this);
      if (dateCreated == null) {
          dateCreated = IstiOmUtilFns.getDateCreated(
                  realPrefix, props);
          if (dateCreated == null) {
              dateCreated = new Date();
          }
      }
  }

}
