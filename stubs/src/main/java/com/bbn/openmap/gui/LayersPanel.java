// Stand-in for the map toolkit's com.bbn.openmap.gui.LayersPanel, written from this project's calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Lists the layer handler's layers, one {@link LayerPane} each (top layer first), with the
 * control buttons (move, remove, add) beside them.
 */
public class LayersPanel extends JPanel implements LayerListener {
  private static final long serialVersionUID = 1L;
  protected transient LayerHandler layerHandler;
  protected transient ActionListener actionListener;
  protected ButtonGroup bg = new ButtonGroup();
  protected List<LayerPane> panes;
  protected Map<Layer, LayerPane> paneLookUp = new HashMap<>();
  private LayerControlButtonPanel controls;
  private transient WindowSupport windowSupport;
  private final JPanel panesPanel = new JPanel();

  public LayersPanel() {
    super(new BorderLayout());
    panesPanel.setLayout(new BoxLayout(panesPanel, BoxLayout.Y_AXIS));
    JPanel top = new JPanel(new BorderLayout());
    top.add(panesPanel, BorderLayout.NORTH);
    add(new JScrollPane(top), BorderLayout.CENTER);
  }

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
    if (SwingUtilities.isEventDispatchThread()) setLayersFromEDT(ls);
    else SwingUtilities.invokeLater(() -> setLayersFromEDT(ls));
  }

  /** Shows the given layers, making panes for those that have none yet. */
  protected void setLayersFromEDT(Layer[] inLayers) { createPanel(inLayers); }

  public void createPanel(Layer[] inLayers) {
    if (inLayers == null) inLayers = new Layer[0];
    List<LayerPane> now = new ArrayList<>();
    for (Layer l : inLayers) {
      LayerPane lp = paneLookUp.get(l);
      if (lp == null) paneLookUp.put(l, lp = createLayerPaneForLayer(l, layerHandler, bg));
      now.add(lp);
    }
    List<LayerPane> gone = new ArrayList<>(paneLookUp.values());
    gone.removeAll(now);
    deletePanes(gone);
    panes = now;
    panesPanel.removeAll();
    for (LayerPane lp : now) panesPanel.add(lp);
    revalidate();
    repaint();
  }

  protected LayerPane createLayerPaneForLayer(Layer layer, LayerHandler lh, ButtonGroup group) {
    return new LayerPane(layer, lh, group);
  }

  /** Drops the panes (and their buttons from the group). */
  public void deletePanes(List<LayerPane> old) {
    if (old == null) return;
    for (LayerPane lp : new ArrayList<>(old)) {
      if (lp.layerName != null) bg.remove(lp.layerName);
      paneLookUp.values().remove(lp);
      lp.cleanup();
    }
  }

  LayerPane getSelectedPane() {
    List<LayerPane> ps = panes;
    if (ps != null) for (LayerPane lp : ps) if (lp.isSelected()) return lp;
    return null;
  }

  /** Acts on a pane's layer: LayerTopCmd, LayerUpCmd, LayerDownCmd, LayerBottomCmd, LayerRemoveCmd. */
  protected void moveLayer(LayerPane lp, String command) {
    if (lp == null || lp.getLayer() == null || layerHandler == null) return;
    Layer layer = lp.getLayer();
    List<Layer> all = Arrays.asList(layerHandler.getLayers());
    int i = all.indexOf(layer), last = all.size() - 1;
    switch (command) {
      case "LayerRemoveCmd": layerHandler.removeLayer(layer); break;
      case "LayerTopCmd": layerHandler.moveLayer(layer, 0); break;
      case "LayerUpCmd": layerHandler.moveLayer(layer, Math.max(0, i - 1)); break;
      case "LayerDownCmd": layerHandler.moveLayer(layer, Math.min(last, i + 1)); break;
      case "LayerBottomCmd": layerHandler.moveLayer(layer, last); break;
      default: break;
    }
  }

  /** The listener that shows this panel in its window. */
  public ActionListener getActionListener() {
    if (actionListener == null) {
      actionListener = e -> {
        if (windowSupport == null) windowSupport = new WindowSupport(this, "Layers");
        windowSupport.displayInWindow();
      };
    }
    return actionListener;
  }

  public WindowSupport getWindowSupport() { return windowSupport; }

  public LayerControlButtonPanel getControls() { return controls; }

  public void setControls(LayerControlButtonPanel lcbp) {
    if (controls != null) remove(controls);
    controls = lcbp;
    if (lcbp != null) add(lcbp, BorderLayout.EAST);
    revalidate();
  }
}
