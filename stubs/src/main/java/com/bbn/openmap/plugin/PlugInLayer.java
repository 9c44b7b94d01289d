// Stand-in for the map toolkit's com.bbn.openmap.plugin.PlugInLayer, written from this project's calls.
package com.bbn.openmap.plugin;

import com.bbn.openmap.layer.GraphicListLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;

/** Shows the graphics of a plug-in. */
public class PlugInLayer extends GraphicListLayer {
  private static final long serialVersionUID = 1L;
  private transient PlugIn plugIn;

  public void setPlugIn(PlugIn p) {
    plugIn = p;
    p.setComponent(this);
  }

  public PlugIn getPlugIn() { return plugIn; }

  @Override
  public OMGraphicList prepare() {
    OMGraphicList list = plugIn == null || getProjection() == null ? new OMGraphicList() : plugIn.getGraphics(getProjection());
    list.generate(getProjection());
    return list;
  }
}
