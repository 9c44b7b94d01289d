// Stand-in for the map toolkit's com.bbn.openmap.gui.LayersMenu, written from this project's calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * A menu with an item per layer (menuType 1: the item turns the layer on and off; 2: it shows
 * the layer's palette) and, when set up, "Edit Layers..." and "Add Layers..." items.
 */
public class LayersMenu extends JMenu implements LayerListener {
  private static final long serialVersionUID = 1L;
  protected transient LayerHandler layerHandler;
  protected JMenuItem edit, add;
  protected int menuType = 1;
  private transient Layer[] layers = new Layer[0];

  public LayersMenu() { super("Layers"); }

  public void setLayerHandler(LayerHandler lh) {
    if (layerHandler != null) layerHandler.removeLayerListener(this);
    layerHandler = lh;
    lh.addLayerListener(this);
  }

  /** Takes the ALL events of the layer handler. */
  @Override
  public void setLayers(LayerEvent e) {
    if (e.getType() != LayerEvent.ALL) return;
    Layer[] ls = e.getLayers();
    layers = ls;     // kept for the rebuild when the edit and add items are set up
    if (SwingUtilities.isEventDispatchThread()) setLayers(ls);
    else SwingUtilities.invokeLater(() -> setLayers(ls));
  }

  /** Rebuilds the menu for the layers. */
  public void setLayers(Layer[] inLayers) {
    layers = inLayers == null ? new Layer[0] : inLayers;
    removeAll();
    for (Layer l : layers) {
      JCheckBoxMenuItem item = new JCheckBoxMenuItem(l.getName(), l.isVisible());
      item.addActionListener(ev -> {
        if (menuType == 2) l.setPaletteVisible(item.getState());
        else layerHandler.turnLayerOn(item.getState(), l);
      });
      add(item);
    }
    if (edit != null) {
      addSeparator();
      add(edit);
    }
    if (add != null) add(add);
  }

  public JMenuItem getEdit() { return edit; }

  public void setupEditLayersButton(LayersPanel panel) {
    edit = new JMenuItem("Edit Layers...");
    edit.addActionListener(panel.getActionListener());
    setLayers(layers);
  }

  public void setupLayerAddButton(LayerAddPanel panel) {
    add = new JMenuItem("Add Layers...");
    add.addActionListener(e -> panel.showPanel());
    setLayers(layers);
  }
}
