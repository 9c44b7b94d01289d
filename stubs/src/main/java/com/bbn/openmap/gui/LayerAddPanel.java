// Stand-in for the map toolkit's com.bbn.openmap.gui.LayerAddPanel, written from this project's calls.
package com.bbn.openmap.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.PropUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Makes a new layer of one of the types listed (by prefix) in the property
 * "openmap.addableLayers" (each with prefix.class and prefix.prettyName), named from the text
 * field, and adds it at the top of the layer handler's layers.
 */
public class LayerAddPanel extends JPanel implements ActionListener {
  private static final long serialVersionUID = 1L;
  protected transient PropertyHandler propertyHandler;
  protected transient LayerHandler layerHandler;
  protected JTextField prefixTextField;
  protected JComboBox list;
  /** Layer type names mapped to class names. */
  protected Map layerClasses;
  /** The layer being made, or null. */
  protected Object layer;
  private transient WindowSupport windowSupport;

  public LayerAddPanel(PropertyHandler propertyHandler, LayerHandler layerHandler) {
    this.propertyHandler = propertyHandler;
    this.layerHandler = layerHandler;
  }

  /** Builds the panel's fields. */
  public void createPanel() {
    removeAll();
    layerClasses = new HashMap<String, String>();
    Properties props = propertyHandler.getProperties();
    for (String t : PropUtils.parseSpacedMarkers(props.getProperty("openmap.addableLayers"))) {
      if (props.getProperty(t + ".class") != null) layerClasses.put(props.getProperty(t + ".prettyName", t), props.getProperty(t + ".class"));
    }
    list = new JComboBox(layerClasses.keySet().toArray());
    prefixTextField = new JTextField("Layer Name", 20);
    JButton done = new JButton("Add");
    done.setActionCommand("doneCommand");
    done.addActionListener(this);
    add(list);
    add(prefixTextField);
    add(done);
  }

  /** Builds the panel again for the current layers. */
  public void createPanel(Layer[] layers) { createPanel(); }

  public void showPanel() {
    if (list == null) createPanel();
    if (windowSupport == null) windowSupport = new WindowSupport(this, "Add Layer");
    windowSupport.displayInWindow();
  }

  public void hidePanel() {
    Container w = windowSupport == null ? null : windowSupport.getWindow();
    if (w != null) w.setVisible(false);
  }

  public WindowSupport getWindowSupport() { return windowSupport; }

  /** "doneCommand" makes and adds the layer; "cancelCommand" hides the panel. */
  @Override
  public void actionPerformed(ActionEvent e) {
    if ("cancelCommand".equals(e.getActionCommand())) {
      hidePanel();
    } else if ("doneCommand".equals(e.getActionCommand()) && list != null && list.getSelectedItem() != null) {
      String name = prefixTextField.getText().trim();
      String prefix = propertyHandler.getUniquePrefix(name);
      layer = ComponentFactory.create((String) layerClasses.get(list.getSelectedItem()), prefix, propertyHandler.getProperties());
      if (layer instanceof Layer) {
        ((Layer) layer).setName(name);
        layerHandler.addLayer((Layer) layer, 0);
      }
      layer = null;
    }
  }
}
