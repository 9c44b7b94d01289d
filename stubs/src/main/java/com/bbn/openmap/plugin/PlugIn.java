// Stand-in for the map toolkit's com.bbn.openmap.plugin.PlugIn, written from this project's calls.
package com.bbn.openmap.plugin;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

import java.awt.Component;

/** A source of graphics shown on the map through a {@link PlugInLayer}. */
public interface PlugIn {
  /** The layer showing this plug-in. */
  Component getComponent();

  void setComponent(Component c);

  /** The graphics for a view, not yet generated. */
  OMGraphicList getGraphics(Projection proj);
}
