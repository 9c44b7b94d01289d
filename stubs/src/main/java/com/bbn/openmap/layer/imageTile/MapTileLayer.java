// Stand-in for the map toolkit's com.bbn.openmap.layer.imageTile.MapTileLayer, written from this project's calls.
package com.bbn.openmap.layer.imageTile;

import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.dataAccess.mapTile.MapTileFactory;
import com.bbn.openmap.layer.GraphicListLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.PropUtils;

import java.util.Properties;

/** Draws map tiles from the factory named by property tileFactory (given the layer's prefix). */
public class MapTileLayer extends GraphicListLayer {
  private static final long serialVersionUID = 1L;
  protected transient MapTileFactory tileFactory;

  public MapTileLayer(MapTileFactory factory) { tileFactory = factory; }

  @Override
  public void setProperties(String prefix, Properties props) {
    super.setProperties(prefix, props);
    String cls = props.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + "tileFactory");
    Object f = cls == null ? null : ComponentFactory.create(cls, prefix, props);
    if (f instanceof MapTileFactory) tileFactory = (MapTileFactory) f;
    else if (tileFactory instanceof PropertyConsumer) ((PropertyConsumer) tileFactory).setProperties(prefix, props);
  }

  @Override
  public Properties getProperties(Properties props) {
    props = super.getProperties(props);
    if (tileFactory != null) {
      props.setProperty(PropUtils.getScopedPropertyPrefix(this) + "tileFactory", tileFactory.getClass().getName());
      if (tileFactory instanceof PropertyConsumer) ((PropertyConsumer) tileFactory).getProperties(props);
    }
    return props;
  }

  @Override
  public Properties getPropertyInfo(Properties list) {
    list = super.getPropertyInfo(list);
    list.setProperty("tileFactory", "Class of the tile source.");
    return list;
  }

  @Override
  public OMGraphicList prepare() {
    OMGraphicList list = tileFactory == null || getProjection() == null ? new OMGraphicList() : tileFactory.getTiles(getProjection());
    list.generate(getProjection());
    return list;
  }
}
