// Stand-in for the map toolkit's com.bbn.openmap.gui.NavigatePanel, written from this project's calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.PanEvent;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/** Buttons that pan the map by half a view, and one in the middle that goes to the default center. */
public class NavigatePanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private transient MapBean map;
  private float defaultLat, defaultLon;

  public NavigatePanel() {
    super(new GridLayout(3, 3));
    String[] labels = {"NW", "N", "NE", "W", "o", "E", "SW", "S", "SE"};
    float[] az = {-45, 0, 45, -90, 0, 90, -135, 180, 135};
    for (int i = 0; i < 9; i++) {
      final float a = az[i];
      JButton b = new JButton(labels[i]);
      b.setToolTipText(i == 4 ? "Center the map" : "Pan " + labels[i]);
      b.setMargin(new java.awt.Insets(0, 2, 0, 2));
      if (i == 4) b.addActionListener(e -> { if (map != null) map.setCenter(defaultLat, defaultLon); });
      else b.addActionListener(e -> { if (map != null) map.pan(new PanEvent(this, a)); });
      add(b);
    }
  }

  void setMapBean(MapBean m) { map = m; }

  public void setDefaultCenter(float lat, float lon) {
    defaultLat = lat;
    defaultLon = lon;
  }
}
