package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.omutil.EsriShapeLayer;
import com.fendalia.omutil.IstiLayerDate;
import com.fendalia.omutil.IstiLayerHandler;
import com.fendalia.omutil.IstiOmUtilFns;
import com.fendalia.quakewatch.client.utils.ShakeMapUtils;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.UtilFns;

import java.awt.Color;
import java.io.File;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * Class ShakeMapLayer is a map layer showing the ShakeMap of an event: the
 * intensity polygons of its shape files (unzipped from the ShakeMap
 * "shape.zip" with the event's file-name prefix), filled in the colors of
 * the intensity scale.  The layer's property prefix is the file-name
 * prefix; it also keeps the event's ShakeMap version, location and
 * magnitude, and the date it was created.
 */
public class ShakeMapLayer extends EsriShapeLayer implements IstiLayerDate
{
  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger(ShakeMapLayer.class);
  /** Names tried for the intensity shape files (after the prefix). */
  private static final String[] SHAPE_NAMES = { "mi", "mmi" };
  /** DBF columns tried for the intensity value of a polygon. */
  private static final String[] VALUE_COLUMNS = { "PARAMVALUE", "VALUE" };
  /** Fill colors for intensities I to X. */
  private static final Color[] MMI_COLORS = {
      new Color(255,255,255,160), new Color(191,204,255,160), new Color(160,230,255,160),
      new Color(128,255,255,160), new Color(122,255,147,160), new Color(255,255,0,160),
      new Color(255,200,0,160), new Color(255,145,0,160), new Color(255,0,0,160),
      new Color(200,0,0,160) };
  private String version = null;
  private double latitude, longitude, magnitude;
  private Date dateCreated = null;

  /**
   * Creates a ShakeMap layer; its polygons are read when it is added to
   * the map and dropped when it is taken off.
   */
  public ShakeMapLayer()
  {
    setCreateList(true);
    enableListColorPropertiesFlag = false;
  }

  /**
   * Returns the file-name prefix for the ShakeMap files of an event.
   * @param eventObj the event.
   * @return The file-name prefix.
   */
  public static String getFileNamePrefix(QWEvent eventObj)
  {
    return ShakeMapUtils.getFileNamePrefix(eventObj);
  }

  /**
   * Adds the ShakeMap layer for an event to the map, replacing any layer
   * already shown for the event.  Done on the Swing event thread.
   * @param eventObj the event.
   * @param fileNamePrefix the file-name prefix of the ShakeMap files.
   * @param dirObj the directory holding the ShakeMap files.
   */
  public static void addLayer(final QWEvent eventObj, final String fileNamePrefix,
                                                              final File dirObj)
  {
    if (!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(() -> addLayer(eventObj,fileNamePrefix,dirObj));
      return;
    }
    final QWClient clientObj = QWUtils.getClient();
    final QWClientMapBean mapBeanObj = clientObj.getMapBeanObj();
    if (mapBeanObj == null)
      return;
    File shpFile = null;
    for (String nameStr : SHAPE_NAMES)
    {
      if ((shpFile=new File(dirObj,fileNamePrefix + nameStr + ".shp")).exists())
        break;
      shpFile = null;
    }
    if (shpFile == null)
    {
      logger.warn("ShakeMapLayer: no intensity shape file in \"{}\" for event \"{}\"",
                                                    dirObj,eventObj.getEventIDKey());
      return;
    }
    final String basePathStr = shpFile.getPath().substring(0,shpFile.getPath().length() - 3);
    final Properties props = new Properties();
    final String p = PropUtils.getScopedPropertyPrefix(fileNamePrefix);
    props.setProperty(p + "class",ShakeMapLayer.class.getName());
    props.setProperty(p + "prettyName",(fileNamePrefix +
                     UtilFns.floatNumberToString(eventObj.getMagnitude())).replace('_',' '));
    props.setProperty(p + SHP_PROP_NAME,basePathStr + ShpExtension);
    props.setProperty(p + SHX_PROP_NAME,basePathStr + ShxExtension);
    props.setProperty(p + DBF_PROP_NAME,basePathStr + DbfExtension);
    if (eventObj.getShakemapVersion() != null)
      props.setProperty(p + "version",eventObj.getShakemapVersion());
    props.setProperty(p + "latitude",Double.toString(eventObj.getLatitude()));
    props.setProperty(p + "longitude",Double.toString(eventObj.getLongitude()));
    props.setProperty(p + "magnitude",Double.toString(eventObj.getMagnitude()));
    final ShakeMapLayer layer = new ShakeMapLayer();
    layer.setProperties(fileNamePrefix,props);
    if (layer.getErrorString() != null)
    {
      logger.warn("ShakeMapLayer: cannot show ShakeMap for event \"{}\": {}",
                                     eventObj.getEventIDKey(),layer.getErrorString());
      return;
    }
    final IstiLayerHandler mapLayerHandler = mapBeanObj.getLayerHandler();
    final Layer oldLayer;
    if ((oldLayer=getLayer(clientObj,eventObj)) != null)
      mapLayerHandler.removeLayer(oldLayer);
    final Layer[] layers = mapLayerHandler.getLayers();
    int position = mapLayerHandler.determineLayerPos(null,ShakeMapLayer.class);
    if (position < 0)
    {  //no placement set; put below the earthquake layer
      position = 0;
      for (int i = 0; i < layers.length; ++i)
      {
        if (layers[i] instanceof QWEarthquakeLayer)
        {
          position = i + 1;
          break;
        }
      }
    }
    // Over the other ShakeMaps above that place (with larger ones on top
    // when so configured, over the first smaller one).
    final boolean bigOnTopFlag =
                clientObj.cfgObj.shakeMapConfig.bigShakeMapsOnTopFlagProp.booleanValue();
    for (int i = 0; i < position && i < layers.length; ++i)
    {
      if (layers[i] instanceof ShakeMapLayer && (!bigOnTopFlag ||
                           ((ShakeMapLayer)layers[i]).getMagnitude() < layer.getMagnitude()))
      {
        position = i;
        break;
      }
    }
    mapLayerHandler.addLayer(layer,position);
  }

  /**
   * Returns the ShakeMap layer shown for the event.
   * @param clientObj the client.
   * @param eventObj the event.
   * @return The layer, or null if none is shown (or there is no map).
   */
  public static ShakeMapLayer getLayer(QWClient clientObj, QWEvent eventObj)
  {
    final QWClientMapBean mapBeanObj = clientObj.getMapBeanObj();
    final Layer layer;
    return (mapBeanObj != null && (layer=mapBeanObj.getLayerHandler().getLayer(
                 getFileNamePrefix(eventObj))) instanceof ShakeMapLayer) ?
                                                         (ShakeMapLayer)layer : null;
  }

  /**
   * Removes the ShakeMap layer of the event from the map, if shown.  Done
   * on the Swing event thread.
   * @param clientObj the client.
   * @param eventObj the event.
   */
  public static void removeLayer(final QWClient clientObj, final QWEvent eventObj)
  {
    if (!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(() -> removeLayer(clientObj,eventObj));
      return;
    }
    final ShakeMapLayer layer = getLayer(clientObj,eventObj);
    if (layer != null)
    {
      clientObj.getMapBeanObj().getLayerHandler().removeLayer(layer);
      logger.debug("ShakeMapLayer: removed ShakeMap layer for event \"{}\"",
                                                        eventObj.getEventIDKey());
    }
  }

  /**
   * Sorts ShakeMap layers in the order to remove them: oldest first.
   * @param layersList the layers.
   */
  public static void sort(List<ShakeMapLayer> layersList)
  {
    layersList.sort(Comparator.comparing(ShakeMapLayer::getDateCreated,
                                        Comparator.nullsFirst(Comparator.naturalOrder())));
  }

  /**
   * Reads the polygons and fills each in the color of its intensity; the
   * higher intensities are drawn on top.
   */
  protected void createList()
  {
    super.createList();
    final EsriGraphicList listObj = getEsriGraphicList();
    final DbfTableModel modelObj = getModel();
    if (listObj == null || modelObj == null)
      return;
    listObj.setTraverseMode(OMGraphicList.LAST_ADDED_ON_TOP);
    for (String colStr : VALUE_COLUMNS)
    {
      for (int c = 0; c < modelObj.getColumnCount(); ++c)
      {
        if (!colStr.equalsIgnoreCase(modelObj.getColumnName(c)))
          continue;
        for (int r = 0; r < modelObj.getRowCount() && r < listObj.size(); ++r)
        {
          final Object obj = modelObj.getValueAt(r,c);
          if (obj instanceof Number)
          {
            final Color colorObj = MMI_COLORS[Math.max(0,Math.min(MMI_COLORS.length - 1,
                                     (int)Math.round(((Number)obj).doubleValue()) - 1))];
            listObj.get(r).setFillPaint(colorObj);
            listObj.get(r).setLinePaint(colorObj.darker());
          }
        }
        return;
      }
    }
  }

  public void setProperties(String prefix, Properties props)
  {
    super.setProperties(prefix,props);
    final String realPrefix = PropUtils.getScopedPropertyPrefix(this);
    version = props.getProperty(realPrefix + "version",version);
    latitude = Double.parseDouble(props.getProperty(realPrefix + "latitude","0"));
    longitude = Double.parseDouble(props.getProperty(realPrefix + "longitude","0"));
    magnitude = Double.parseDouble(props.getProperty(realPrefix + "magnitude","0"));
    if (dateCreated == null &&
              (dateCreated=IstiOmUtilFns.getDateCreated(realPrefix,props)) == null)
    {
      dateCreated = new Date();
    }
  }

  public Properties getProperties(Properties props)
  {
    props = super.getProperties(props);
    final String prefix = PropUtils.getScopedPropertyPrefix(this);
    if (version != null)
      props.setProperty(prefix + "version",version);
    props.setProperty(prefix + "latitude",Double.toString(latitude));
    props.setProperty(prefix + "longitude",Double.toString(longitude));
    props.setProperty(prefix + "magnitude",Double.toString(magnitude));
    IstiOmUtilFns.setDateCreatedProperty(prefix,props,dateCreated);
    return props;
  }

  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);
    IstiOmUtilFns.setDateCreatedPropertyInfo(list);
    return list;
  }

  /**
   * Returns the date the layer was created.
   * @return The date.
   */
  public Date getDateCreated()
  {
    return dateCreated;
  }

  /**
   * Returns the ShakeMap version of the event.
   * @return The version string, or null if not known.
   */
  public String getVersion()
  {
    return version;
  }

  /**
   * Returns the latitude of the event.
   * @return The latitude in degrees.
   */
  public double getLatitude()
  {
    return latitude;
  }

  /**
   * Returns the longitude of the event.
   * @return The longitude in degrees.
   */
  public double getLongitude()
  {
    return longitude;
  }

  /**
   * Returns the magnitude of the event.
   * @return The magnitude.
   */
  public double getMagnitude()
  {
    return magnitude;
  }
}
