// Stand-in for the map toolkit's com.bbn.openmap.gui.LayerControlButtonPanel, written from this project's calls.
package com.bbn.openmap.gui;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/** Buttons that move or remove the layer selected in a layers panel, and one that opens the add panel. */
public class LayerControlButtonPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private transient LayerAddPanel addPanel;
  private final JButton add = new JButton("Add");

  public LayerControlButtonPanel(LayersPanel panel) {
    super(new GridLayout(0, 1, 2, 2));
    String[][] cmds = {{"Top", "LayerTopCmd"}, {"Up", "LayerUpCmd"}, {"Down", "LayerDownCmd"},
        {"Bottom", "LayerBottomCmd"}, {"Remove", "LayerRemoveCmd"}};
    for (String[] c : cmds) {
      JButton b = new JButton(c[0]);
      b.setToolTipText(c[0] + " (selected layer)");
      b.addActionListener(e -> panel.moveLayer(panel.getSelectedPane(), c[1]));
      add(b);
    }
    add.setToolTipText("Add a layer");
    add.setVisible(false);
    add.addActionListener(e -> { if (addPanel != null) addPanel.showPanel(); });
    add(add);
  }

  public void setLayerAddPanel(LayerAddPanel lap) {
    addPanel = lap;
    add.setVisible(lap != null);
  }

  public LayerAddPanel getLayerAddPanel() { return addPanel; }
}
