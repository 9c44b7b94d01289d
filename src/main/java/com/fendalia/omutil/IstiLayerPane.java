package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.gui.LayerPane;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

/**
 * Holds information about buttons needed for display of a layer.
 */
public class IstiLayerPane extends LayerPane {
    /** Flag set true for modal property-dialog, false for non-modal. */
    protected static final boolean modalFlag = false;
    /** Text colors for un-selected layers. */
    protected static Color defaultFg = null;
    /** Text colors for selected layers. */
    protected static final Color selectedFg = Color.blue;

    /** Button group reference. */
    protected final ButtonGroup buttonGroup;
    /** Layers panel refrence. */
    protected final IstiLayersPanel layersPanel;
    /** Layer property panel object. */
    protected final OMPropertyInspector layerInspector;
    /** Status listener added to the layer, if any. */
    private LayerStatusListener layerStatusListener = null;

    /**
     * @param layer Layer configured by this pane.
     * @param rh Layer handler for the layer
     * @param bg ButtonGroup keeps knowledge of currently selected layer.
     * @param lp Layers panel refrence.
     */
    public IstiLayerPane (final Layer layer, final LayerHandler rh, final ButtonGroup bg,
                          final IstiLayersPanel lp)
    {
        // The button group is kept so that setSelected can recolor every layer name in the group,
        // not just this pane's.
        super (layer, rh, bg);
        this.buttonGroup = bg;
        this.layersPanel = lp;
        // create layer-property-inspector object
        layerInspector = new OMPropertyInspector(layer);
        // set property-dialog close listener (used to hide toggle button)
        layerInspector.setDialogCloseListenerObj(new IstiDialogPopup.CloseListener() {
            public void dialogClosed(Object evtObj) {
                // Closing the property dialog turns the palette-on state off, so the toggle button
                // matches the dialog again.
                setPaletteOn(false);
            }
        });
        // if layer handler is ISTI layer handler object then set default layer
        // properties for property-dialogs defaults button
        if (rh instanceof IstiLayerHandler) {
            layerInspector.setDefaultProperties(
                   ((IstiLayerHandler)rh).getDefaultProperties());
        }
        // set listener in case a property has changed
        layerInspector.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the "ChangeAll" event applies the inspector's values; any other property
                // name returns without touching the layer.
                if(!"ChangeAll".equals(evt.getPropertyName()))
                    return;
                try {
                    // Values are applied under the layer's own prefix, and then a "redrawCmd"
                    // action makes the layer repaint with them. If getProperties returns something
                    // other than a Properties, the cast fails and nothing is applied.
                    layer.setProperties(layer.getPropertyPrefix(),
                            (Properties)layerInspector.getProperties());
                    layer.actionPerformed(new ActionEvent(
                            this, ActionEvent.ACTION_PERFORMED,
                            "redrawCmd"));
                }
                // make sure this is a Properties object, it should be...
                catch(ClassCastException e) {}
                // This runs whether or not the apply step succeeded.
                rh.setLayers();
            }
        });
        // add mouse listener to layer button
        layerName.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // A count of 2 or more opens the dialog; a single press leaves only the button's
                // normal action listener to respond.
                if(e.getClickCount() >= 2)
                    showPalette();
            }
        });
        // add action listener to layer button
        layerName.addActionListener(this);
        // if layer is ISTI layer object then update layer error status
        if (layer instanceof IstiLayerInformation) {
            final IstiLayerInformation li = (IstiLayerInformation)layer;
            // The error is checked once here, so a layer that is already in error is marked before
            // any status event arrives.
            updateErrorStatus (li);    // check for layer error
            // add listener to layer so changes in layer status
            //  update the error indication
            layer.addLayerStatusListener (layerStatusListener = new LayerStatusListener() {
                public void updateLayerStatus (LayerStatusEvent evt) {
                    // Only these two status codes re-check the error string; all other status
                    // events are ignored.
                    if(evt.getStatus() == 8350 ||
                                       evt.getStatus() == 8359)
                        updateErrorStatus (li);
                }
            });
        }
    }

    /**
     * Cleans up buttons.
     */
    @Override
    public void cleanup() {
        // The pane is deselected and the palette hidden while the references are still set; the
        // listeners are removed so the layer and buttons stop calling back into this pane once the
        // fields are nulled.
        if(layerName != null)
            layerName.setSelected(false);
        if(layer != null) {
            layer.setPaletteVisible(false);
            layer.removeComponentListener(this);
            if(layerStatusListener != null)
                layer.removeLayerStatusListener(layerStatusListener);
        }
        if(onoffButton != null)
            onoffButton.removeActionListener(this);
        if(paletteButton != null)
            paletteButton.removeActionListener(this);
        layerName = null;
        layer = null;
        layerHandler = null;
        removeAll();
    }

    /**
     * Create default button for associated Layer, when pressed it turns on
     * the LayerInspector.
     * @return AbstractButton
     */
    @Override
    protected AbstractButton getPaletteButton() {
        AbstractButton paletteButton = createPaletteButton();
        paletteButton.setSelectedIcon(paletteOnIcon);
        paletteButton.setBorderPainted(false);
        paletteButton.setToolTipText("Configure " + layer.getName() + " Layer");
        // Clicks arrive at this pane's actionPerformed with the "showPalette" command.
        paletteButton.setActionCommand("showPalette");
        paletteButton.addActionListener(this);
        return paletteButton;
    }

    /**
     * Displays current OM properties-dialog for this layer.
     */
    protected void showLayerInspector() {
        // The pane is selected first, so this becomes the selected layer in the group and the
        // names are recolored before the dialog opens.
        setSelected(true);
        showPalette();
    }

    /**
     * Brings up a Layer's GUI palette.
     */
    protected void showPalette() {
        try {
            // If the dialog cannot be shown, the palette stays off and an error dialog appears
            // instead. The layer's own error string is preferred over the exception message when
            // the layer reports one.
            layerInspector.showDialog(this, getName(),
                paletteButton.getToolTipText(), modalFlag);
            setPaletteOn(true);
        }
        catch(Exception ex) {
            final Layer layerObj;
            String layerErrStr;
            if((layerObj=getLayer()) instanceof IstiLayerInformation &&
                (layerErrStr=((IstiLayerInformation)layerObj).getErrorString())
                                                 !=null)      //if err str then
                ;                                             // use layer err
            else                                              //    str; else
                layerErrStr = ex.getMessage();                // use ex msg
            IstiDialogPopup.showOptionDialog(this, "Unable to configure layer \"" +
                    layerObj.getName() + "\":  " + layerErrStr, "Error Configuring Layer",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, false, false);
        }
    }

    /**
     * Update indication of layer error, if any.
     * @param li IstiLayerInformation object for updating layer
     */
    protected final void updateErrorStatus (final IstiLayerInformation li) {
        final String errorString;
        // The error color is only applied here, never reset, so the layer name keeps it after the
        // error string becomes null.
        if((errorString=li.getErrorString()) != null) {
            OMPropertyInspector.setErrorColor (this.layerName);
        }
    }

    public void setSelected (boolean select) {
        // After the base class changes the selection, every button in the group is recolored so
        // that exactly the selected ones are blue.
        super.setSelected (select);
        updateLayerNames (buttonGroup);
    }

    /**
     * Update visual indication for selected layers.
     * @param bg group to set color indication for.
     */
    public static void updateLayerNames(ButtonGroup bg) {
        for (Enumeration enumeration = bg.getElements(); enumeration.hasMoreElements();) {
            Object element = enumeration.nextElement();
            if (element instanceof JToggleButton) {
                JToggleButton tb = (JToggleButton)element;
                // record default color so we can revert to it if necessary
                if (defaultFg == null) {
                    defaultFg = tb.getForeground();
                }

                if (tb.isSelected())
                    tb.setForeground(selectedFg);
                else
                    tb.setForeground(defaultFg);
            }
        }
    }
}
