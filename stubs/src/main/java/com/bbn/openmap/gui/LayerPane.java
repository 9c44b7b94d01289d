// Stand-in for the map toolkit's com.bbn.openmap.gui.LayerPane, written from this project's calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * One row of the layers panel: an on/off box, a palette (settings) button and the layer's name
 * as a toggle button of the panel's group (the selected row is the one the panel's buttons act on).
 */
public class LayerPane extends JPanel implements ActionListener, ComponentListener {
  private static final long serialVersionUID = 1L;
  protected transient Layer layer;
  protected transient LayerHandler layerHandler;
  protected JToggleButton layerName;
  protected JCheckBox onoffButton;
  protected AbstractButton paletteButton;
  protected Icon paletteOnIcon = UIManager.getIcon("FileView.computerIcon");

  public LayerPane(Layer layer, LayerHandler layerHandler, ButtonGroup bg) {
    super(new BorderLayout(4, 0));
    this.layer = layer;
    this.layerHandler = layerHandler;
    onoffButton = new JCheckBox();
    onoffButton.setSelected(layer.isVisible());
    onoffButton.setToolTipText("Show or hide the layer");
    onoffButton.addActionListener(this);
    paletteButton = getPaletteButton();
    layerName = new JToggleButton(layer.getName());
    layerName.setHorizontalAlignment(JToggleButton.LEFT);
    bg.add(layerName);
    JPanel west = new JPanel(new BorderLayout());
    west.add(onoffButton, BorderLayout.WEST);
    west.add(paletteButton, BorderLayout.EAST);
    add(west, BorderLayout.WEST);
    add(layerName, BorderLayout.CENTER);
    layer.addComponentListener(this);
  }

  /** Makes the palette button (action command "showPalette"). */
  protected AbstractButton getPaletteButton() {
    AbstractButton b = createPaletteButton();
    b.setActionCommand("showPalette");
    b.addActionListener(this);
    return b;
  }

  protected AbstractButton createPaletteButton() {
    JToggleButton b = new JToggleButton(UIManager.getIcon("FileView.fileIcon"));
    b.setToolTipText("Layer settings");
    return b;
  }

  public Layer getLayer() { return layer; }

  public void setSelected(boolean select) { if (layerName != null) layerName.setSelected(select); }

  public boolean isSelected() { return layerName != null && layerName.isSelected(); }

  public void setPaletteOn(boolean on) { if (paletteButton != null) paletteButton.setSelected(on); }

  protected void showPalette() { layer.showPalette(); }

  protected void hidePalette() { layer.hidePalette(); }

  /** Stops listening to the layer. */
  public void cleanup() {
    if (layer != null) layer.removeComponentListener(this);
    onoffButton.removeActionListener(this);
    paletteButton.removeActionListener(this);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (layer == null) return;
    if (e.getSource() == onoffButton) {
      layerHandler.turnLayerOn(onoffButton.isSelected(), layer);
    } else if ("showPalette".equals(e.getActionCommand())) {
      if (paletteButton.isSelected()) showPalette();
      else hidePalette();
    } else if (e.getSource() == layerName) {
      setSelected(true);
    }
  }

  @Override public void componentShown(ComponentEvent e) { if (onoffButton != null) onoffButton.setSelected(true); }
  @Override public void componentHidden(ComponentEvent e) { if (onoffButton != null) onoffButton.setSelected(false); }
  @Override public void componentResized(ComponentEvent e) { }
  @Override public void componentMoved(ComponentEvent e) { }
}
