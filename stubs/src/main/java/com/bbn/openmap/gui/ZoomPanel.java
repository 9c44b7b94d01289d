// Stand-in for the map toolkit's com.bbn.openmap.gui.ZoomPanel, written from this project's calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.ZoomEvent;

import java.awt.GridLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/** Zoom-in and zoom-out buttons that change the map scale by their factors. */
public class ZoomPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private transient MapBean map;
  private float zoomIn = 0.5f, zoomOut = 2f;

  public ZoomPanel() {
    super(new GridLayout(2, 1));
    add(button("zoomIn.gif", "+", "Zoom in", true));
    add(button("zoomOut.gif", "-", "Zoom out", false));
  }

  private JButton button(String icon, String text, String tip, boolean in) {
    URL u = ZoomPanel.class.getResource(icon);
    JButton b = u != null ? new JButton(new ImageIcon(u)) : new JButton(text);
    b.setToolTipText(tip);
    b.addActionListener(e -> { if (map != null) map.zoom(new ZoomEvent(this, ZoomEvent.RELATIVE, in ? zoomIn : zoomOut)); });
    return b;
  }

  void setMapBean(MapBean m) { map = m; }

  public void setZoomInFactor(float f) { zoomIn = f; }

  public void setZoomOutFactor(float f) { zoomOut = f; }
}
