// Stand-in for the map toolkit's com.bbn.openmap.gui.OMToolSet, written from this project's calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.util.PropUtils;

import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The navigation and zoom panels for a map, and (property addScale, default true) a label
 * showing its scale.
 */
public class OMToolSet extends JPanel implements Tool {
  private static final long serialVersionUID = 1L;
  private final NavigatePanel navigate = new NavigatePanel();
  private final ZoomPanel zoom = new ZoomPanel();
  private JLabel scale;

  public OMToolSet() {
    add(navigate);
    add(zoom);
  }

  public void setProperties(Properties props) {
    boolean addScale = PropUtils.booleanFromProperties(props, "addScale", true);
    if (addScale && scale == null) add(scale = new JLabel());
    else if (!addScale && scale != null) { remove(scale); scale = null; }
  }

  /** Has the panels act on the map. */
  public void setupListeners(MapBean map) {
    navigate.setMapBean(map);
    zoom.setMapBean(map);
    map.addProjectionListener(e -> { if (scale != null) scale.setText("1:" + Math.round(e.getProjection().getScale())); });
  }

  public NavigatePanel getNavigatePanel() { return navigate; }

  public ZoomPanel getZoomPanel() { return zoom; }
}
