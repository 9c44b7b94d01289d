package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.plugin.PlugIn;
import com.bbn.openmap.plugin.PlugInLayer;

import java.util.Comparator;

/**
 * <code>LayerGroup</code> defines the groups that layers can be
 * assigned to in the OpenMap Layers menu.
 *
 */
public enum LayerGroup
{
  NONE, // uncategorized layers
  SHAKEMAP, // ShakeMap data layers
  WORLD_MAP, // world/raster map and tile WMS layers
  BACKGROUND; // OpenMap background layers not part of the main map

  /** Used to group layers in the layers menu */
  public static Comparator<Layer> LAYER_COMPARATOR = new Comparator<Layer>()
  {
    @Override
    public int compare(final Layer l1, final Layer l2)
    {
      final LayerGroup lg1 = getLayerGroup(l1);
      final LayerGroup lg2 = getLayerGroup(l2);
      return lg1.compareTo(lg2);
    }
  };

  /**
   * Checks run in order and the first match wins, so a tile layer named with "ShakeMap" still goes
   * to WORLD_MAP. Plugin layers are judged by their plugin's class.
   */
  public static LayerGroup getLayerGroup(final Layer layer)
  {
    String className;
    if (layer instanceof PlugInLayer)
    {
      final PlugIn plugin = ((PlugInLayer)layer).getPlugIn();
      className = plugin.getClass().getName();
    }
    else
    {
      className = layer.getClass().getName();
    }
    if (className.endsWith("MapTileLayer"))
    {
      return LayerGroup.WORLD_MAP;
    }
    if (className.endsWith("WMSPlugIn"))
    {
      return LayerGroup.WORLD_MAP;
    }
    final String layerName = layer.getName();
    if (layerName.equals("World Map"))
    {
      return LayerGroup.WORLD_MAP;
    }
    if (layerName.contains("ShakeMap"))
    {
      return LayerGroup.SHAKEMAP;
    }
    if (className.endsWith("GraticuleLayer"))
    {
      return LayerGroup.BACKGROUND;
    }
    return LayerGroup.NONE;
  }
}
