package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.gui.LayerAddPanel;
import com.bbn.openmap.gui.LayerControlButtonPanel;
import com.bbn.openmap.gui.LayerPane;
import com.bbn.openmap.gui.LayersPanel;
import com.bbn.openmap.gui.WindowSupport;
import com.fendalia.util.gui.FocusUtils;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A LayersPanel is a GUI for controlling layers.  It contains a list
 * of layers, and a radio button next to each one that turns the
 * layer on or off.
 * <P>
 * This is an instance of OpenMap's <code>LayersPanel</code> class,
 * extended to include 'Close' and 'Defaults' buttons.
 */
public class IstiLayersPanel extends LayersPanel {
    private static final long serialVersionUID = 1L;

    /** JLayersPanel window bounds. */
    public static final Rectangle panelBounds = new Rectangle(2, 2, 375, 615);
    /** Panel holding the bottom buttons. */
    protected final JPanel bottomPanel;
    /** Button to activate layer defaults. */
    protected final JButton defaultsButton;
    /** Allows closing of the LayersPanel window. */
    protected final JButton closeButton;
    /** Entity to control layer information. */
    private final IstiLayerHandler istiLayerHandlerObj;

    /**
     * Constructor takes an istiLayerHandlerObj, and builds a GUI to
     * offer the user to change attributes of a layer, make that
     * layer selected, or turn the layer on and off.
     */
    public IstiLayersPanel(IstiLayerHandler l) {
        // Hold onto the istiLayerHandlerObj.
        istiLayerHandlerObj = l;

        // Set the panel gap and border.
        setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 10));
        // create bottom panel
        bottomPanel = new JPanel();
        // add defaults button
        defaultsButton = new JButton("Defaults");
        defaultsButton.setToolTipText("Restore defaults for all layers");
        defaultsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Only an explicit Yes goes on; choosing No or dismissing the dialog leaves the
                // layers unchanged.
                if (IstiDialogPopup.showOptionDialog(IstiLayersPanel.this,
                        "This will remove all layer changes and restore the defaults. Are you sure?",
                        "Confirm Defaults Restore",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                    layerHandler.setLayers(null);
                }
            }
        });
        // add close button
        closeButton = new JButton("Close");
        closeButton.setToolTipText("Close the Layers panel");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The window is hidden rather than disposed, so it can be shown again with its
                // state intact.
                getWindow().setVisible(false);
            }
        });

        bottomPanel.add(defaultsButton);
        bottomPanel.add(closeButton);
        add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Get the action listener for the object, creating it if needed.
     */
    public ActionListener getActionListener() {
        // The listener is created once and reused, so its one-time setup flag applies to this
        // panel as a whole.
        if (actionListener == null){
            actionListener = createActionListener();
        }
        return actionListener;

    }

    /**
     * Method called to create the default ActionListener.
     */
    protected ActionListener createActionListener() {
        // This wraps the base listener. The base action always runs first. Only on the first
        // action is the window sized to panelBounds and placed relative to the map; later actions
        // keep any size or position the user has set.
        final ActionListener al = createDefaultActionListener();
        return new ActionListener() {
            private boolean setupFlag = false;

            public void actionPerformed(ActionEvent ae) {
                al.actionPerformed(ae);
                if (!setupFlag) {
                    Container c = getWindow();
                    c.setBounds(panelBounds);
                    c.invalidate();
                    // Position the window relative to the map component.
                    Component map = istiLayerHandlerObj.getComponent();
                    // Placement is skipped when there is no map, or when getWindow returned this
                    // panel because there is no window support.
                    if (c instanceof Window && map != null) {
                        ((Window) c).setLocationRelativeTo(map);
                    }
                    setupFlag = true;
                }
            }
        };
    }

    /** Obtain the default listener added to the LayersPanel. */
    protected ActionListener createDefaultActionListener() {
        return super.getActionListener();
    }

    /**
     * Method called to create the panel for each layer. If you add more
     * buttons to the LayerPane, you need to override this method
     * to create your own LayerPane component with the right widgets
     * included.
     */
    protected LayerPane createLayerPaneForLayer(Layer layer, LayerHandler layerHandler, ButtonGroup bg) {
        LayerPane layerPane = new IstiLayerPane(layer, layerHandler, bg, this);
        // A null background lets the pane show the panel's background.
        layerPane.setBackground(null);
        return layerPane;
    }

    public void createPanel(Layer[] inLayers) {
        super.createPanel(inLayers);
        // Names are recolored after the base class has built the panes, so new buttons get the
        // selected and unselected colors.
        IstiLayerPane.updateLayerNames(bg);
        FocusUtils.disableFocusComponents(this, closeButton);
    }

    /** Get the window this layers window is in. */
    protected Container getWindow() {
        WindowSupport ws = getWindowSupport();
        if (ws != null) {
            return ws.getWindow();
        } else {
            return this;
        }
    }

    /**
     * Add a LayerAddPanel that you want added, if the
     * LayerControlPanel isn't created already, it will create one to
     * be the bottom bar, otherwise, the current bottom bar will be
     * used.
     * @param lap the LayerAddPanel to add to the LayersPanel.
     */
    public void setLayerAddPanel(LayerAddPanel lap) {
        LayerControlButtonPanel lcbp = getControls();

        if (lcbp == null) {
            // The control panel is created on first use and then reused by later calls.
            lcbp = new LayerControlButtonPanel(this);
            setControls(lcbp);
        }

        lcbp.setLayerAddPanel(lap);
    }

    /**
     * Return the LayerAddPanel that was added to the LayersPanel.
     * @return the LayerAddPanel that was added to the LayersPanel.
     */
    public LayerAddPanel getLayerAddPanel() {
        LayerControlButtonPanel lcbp = getControls();
        if (lcbp != null) {
            return lcbp.getLayerAddPanel();
        } else {
            return null;
        }
    }

    /**
     * Give the option to cancel a remove function
     * @param lp
     * @param command
     */
    protected void moveLayer(LayerPane lp, String command) {
        // Only "LayerRemoveCmd" is intercepted; all other commands go straight to the base class.
        if(lp != null && command.equals("LayerRemoveCmd")) {
            String str = "Remove selected layer";
            Layer layer = lp.getLayer();
            // First check istiLayerHandlerObj for removable flag
            if (istiLayerHandlerObj != null) {
                // The handler's removable check comes before the confirmation dialog, so the user
                // is never asked about a layer that cannot be removed. Either refusal returns
                // without calling super.
                if(!istiLayerHandlerObj.isLayerRemovable(layer)) {
                    IstiDialogPopup.showMessageDialog(lp,
                            "The selected layer \"" + layer.getName() + "\" may not be removed.", str);
                    return;
                }
            }
            // Check if Layer requires OK for removal
            if (layer != null && layer.removeConfirmed()) {
                if (IstiDialogPopup.showOptionDialog(this,
                        "This will remove the selected layer \"" +
                        layer.getName() + "\". Are you sure?",
                        str,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                        return;
            }
        }
        super.moveLayer(lp, command);
    }

    /**
     * Called from the EDT, sets the current layers on the LayersPanel.
     */
    protected void setLayersFromEDT(Layer[] inLayers) {
        // Use an empty array when no layers are given.
        if (inLayers == null)
            inLayers = new Layer[]{};

        // Filter the panes.  inLayers is what should be shown.  paneLookUp contains what is
        // shown.  Remove things from the display that are not in the input array.
        List<LayerPane> oldPanes = panes; // keep in case we delete
        // If any shown layer is missing from the input, all old panes are deleted before
        // rebuilding. For example, shown {A,B} with input {A} deletes both panes. With input
        // {A,B,C}, nothing is missing, and super runs with panes already set to null. A null input
        // became an empty array above, so every shown layer counts as missing.
        if (oldPanes != null) {
            panes = null;
            List<Layer> layerList = Arrays.asList(inLayers);
            for (Iterator<Map.Entry<Layer, LayerPane>> it = paneLookUp.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Layer, LayerPane> lpe = it.next();
                if (!layerList.contains(lpe.getKey())) {
                    deletePanes(oldPanes);
                    super.setLayersFromEDT(inLayers);
                    return;
                }
            }
        } else {
            // When there are no panes yet, the lookup map is emptied so super starts from nothing.
            paneLookUp.clear();
        }

        super.setLayersFromEDT(inLayers);
    }
}
