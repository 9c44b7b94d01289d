package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.gui.LayersMenu;
import com.bbn.openmap.util.Debug;
import com.fendalia.util.VectorSet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Custom version of class <code>LayersMenu</code> that adds separators
 * between layer groups in <code>createMenuItems()</code>.
 */
public class IstiLayersMenu extends LayersMenu {
    /** 
     * Set the layers for this menu from a LayerHandler. This should
     * pick out the layers in the LayerHandler that are supposed to show up
     * in the menu, create a menu item for that layer (a JCheckBoxMenuItem is
     * basic), and add them.
     * @param inLayers Layer[]
     */
    public void setLayers(Layer[] inLayers) {

        // The existing items are cleared first, so calling this again rebuilds the menu rather
        // than appending duplicates.
        Component[] oldItems = getMenuComponents();
        for (int i = 0; i < oldItems.length; i++) {
            if (oldItems[i] instanceof LayerCheckBoxMenuItem) {
                LayerCheckBoxMenuItem oldItem = (LayerCheckBoxMenuItem) oldItems[i];
                oldItem.layer.removeComponentListener(oldItem);
            }
        }
        removeAll();

        //Create a single item for the layers on the map
        addAll(createMenuItems(inLayers));
    }

    /**
     * Default routine for handling a collection of menu items derived from LayerList and adding them to
     * the LayersMenu when they are retrieved from the LayerHandler.
     */
    protected void addAll(Collection menuItems) {
        for (Iterator menuItemsIterator = menuItems.iterator(); menuItemsIterator.hasNext();) {
            Object menuItem = menuItemsIterator.next();
            // Entries that are not Components are skipped silently.
            if (menuItem instanceof Component){
                add((Component) menuItem);
            }
        }
    }

    /**
     * Utility method to put menu items for the given layers into the Collection,
     * with a separator between layers of different groups.  If the collection is
     * an ordered set, the resulting Component collection should be in the order
     * of the Layers.
     *
     * The menu items are created by createMenuItem.
     *
     * @param inLayers Layer[]
     * @param menuItems
     * @see #createMenuItem
     */
    protected void createLayerMenuItems(Layer[] inLayers, Collection menuItems) {
        // A separator goes only between consecutive layers whose groups differ, compared by
        // identity. There is never one before the first layer. For example, groups A,A,B,A give
        // L1, L2, separator, L3, separator, L4.
        LayerGroup lastLayerGroup = null;

        for (int i = 0; i < inLayers.length; i++) {
            Layer aLayer = inLayers[i];
            LayerGroup layerGroup = LayerGroup.getLayerGroup(aLayer);

            // add separator line
            if (lastLayerGroup != null && lastLayerGroup != layerGroup) {
                menuItems.add(new JSeparator());
            }

            lastLayerGroup = layerGroup;

            menuItems.add(createMenuItem(aLayer));
        }
    }

    /**
     * The primary source for item creation of menu items that represent layers.  The type of JMenuItem
     * that is returned determines how the menu acts.
     *
     * @see #createLayerMenuItems
     */
    protected JMenuItem createMenuItem(Layer aLayer) {
        return new LayerCheckBoxMenuItem(aLayer);
    }

    /**
     * The primary source for collection creation.  A subclass might want to
     * use a specific type of collection here.
     */
    protected Collection createMenuItemCollection() {
        return (Collection) new VectorSet();
    }

    /**
     * Create Component representing the layers in the inLayers array.  This method
     * just calls createMenuItems(inLayers, createMenuItemCollection()).  The
     * createMenuItems(Layer[], Collection) method is the one that should be
     * overridden in custom cases.
     *
     * @param inLayers Layer[]
     */
    protected Collection createMenuItems(Layer[] inLayers) {
        return createMenuItems(inLayers, createMenuItemCollection());
    }

    /**
     * The comprehensive method for Component creation.  Default
     * implementation takes createLayerMenuItems and the edit and add
     * menuItems into account.  The menuItems collection is returned.
     *
     * @param inLayers Layer[]
     * @param menuItems
     * @see #createMenuItem
     */
    protected Collection createMenuItems(Layer[] inLayers, Collection menuItems) {
        // Create the basic menuItems required.
        if (inLayers == null) {
            // With null layers, no layer items are made; only the edit and add items, if present,
            // end up in the menu.
            if (Debug.debugging("layersmenu")) {
                Debug.error("LayersMenu.createMenuItems(): Layers are null.");
            }
        } else {
            createLayerMenuItems(inLayers, menuItems);
        }

        // The edit item gets its own separator, but the add item does not. If edit is null, add
        // follows the layers directly.
        if (edit != null) {
            menuItems.add(new JSeparator());
            menuItems.add(edit);
        }

        if (add != null) {
            menuItems.add(add);
        }

        return menuItems;
    }

    protected boolean turnLayerOn(boolean setting, Layer layer) {
        return layerHandler.turnLayerOn(setting, layer);
    }

    /**
     * The LayerCheckBoxMenuItem, which controls and watches a
     * layer that is added to the LayersMenu.
     */
    private class LayerCheckBoxMenuItem extends JCheckBoxMenuItem implements ActionListener,
                                                                             ComponentListener {

        private final Layer layer;

        /**
         * Create a JCheckBoxMenuItem that controls the given layer.
         */
        LayerCheckBoxMenuItem(Layer aLayer) {
            // A null layer is rejected here because the name, the state and the listener below all
            // dereference it.
            if (aLayer == null) {
                throw new IllegalArgumentException("null Layer");
            }

            layer = aLayer;
            setText(layer.getName());
            setState(layer.isVisible());
            addActionListener(this);
            // The item listens to the layer so that its check mark follows the layer being shown
            // or hidden from anywhere, not just from this menu.
            layer.addComponentListener(this);
        }

        protected void showPalette() {
            layer.showPalette();
        }

        protected void hidePalette() {
            layer.hidePalette();
        }

        public void componentResized(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
        }

        public void componentShown(ComponentEvent e) {
            // For the layer itself, the state changes only when it differs; a palette event always
            // sets the state.
            if (e.getComponent() == layer) {
                if (!getState()) {
                    setState(true);
                    if (Debug.debugging("layersmenu")) {
                        Debug.output("layersmenu.LCBMI: layer " + layer.getName() + " is now visible.");
                    }
                }
            } else if (e.getComponent() == layer.getPalette()) {
                setState(true);
            }
        }

        public void componentHidden(ComponentEvent e) {
            if (e.getComponent() == layer) {
                if (getState()) {
                    setState(false);
                    if (Debug.debugging("layersmenu")) {
                        Debug.output("layersmenu.LCBMI: layer " + layer.getName() + " is now hidden.");
                    }
                }
            } else if (e.getComponent() == layer.getPalette()) {
                setState(false);
            }
        }

        public void actionPerformed(ActionEvent e) {
            // A mismatched source is only logged, and the action still goes ahead.
            if (!equals(e.getSource())) {
                Debug.error("Wiring is hopelessly wrong in LayersMenu");
            }

            // For menuType 1, the check state turns the layer on or off through the handler. For
            // menuType 2, it shows or hides the palette. Any other value only prints a message.
            switch (menuType) {
                case 1:
                    turnLayerOn(getState(), layer);
                    break;
                case 2:
                    if (getState()) {
                        showPalette();
                    } else {
                        hidePalette();
                    }
                    break;
                default:
                    System.err.println("LayersMenu: unknown menuType!");
            }
        }
    }
}
