package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.fendalia.quakewatch.client.utils.ShakeMapFileManager;
import com.fendalia.quakewatch.client.utils.ShakeMapLayerTask;
import com.fendalia.quakewatch.client.utils.ShakeMapLayerType;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.event.QWEventConstants;
import com.fendalia.quakewatch.event.QWProduct;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.util.ILaunchBrowser;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.IstiMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import org.slf4j.Logger;

/**
 * A panel to display options for a shakemap product.
 */
public class EventProductsPanelShakeMap extends EventProductsPanel
        implements ActionListener, QWEventConstants
{
    /**
     * These labels are both the menu text and the switch keys in actionPerformed, and
     * removeMenuItem finds items by them. Renaming one changes all three uses together.
     */
    private static final String DOWNLOAD_DISPLAY_SHAPE = "Download & Display Intensity on Map";

    private static final String DOWNLOAD_DISPLAY_STATIONS = "Download & Display Stations on Map";

    private static final String DOWNLOAD_SHAPE_FILES = "Download Shape Files";

    /** The logger. */
    private static final Logger logger = LoggerFactory.getLogger(EventProductsPanelShakeMap.class);

    private static final String REMOVE_SHAKEMAP_FROM_DISPLAY = "Remove Intensity from Map";

    private static final String REMOVE_STATIONS_FROM_DISPLAY = "Remove Stations from Map";

    private static final long serialVersionUID = 1L;

    private static final String VIEW_INTENSITY_WEBPAGE = "View Intensity Webpage";

    /**
     * URL of the intensity web page. When null, that menu item is omitted.
     */
    private final String linkStr;

    /**
     * URL of the event's first ShakeMap product. It is used both for the shape-file download and
     * for map display.
     */
    private String shapeLinkStr;

    /**
     * URL of the third ShakeMap product, used for the stations layer. It is null when fewer than
     * three products exist.
     */
    private String stationList;

    /**
     * Construct a ShakeMap products chooser panel.
     *
     * @param eventObj the object for the event we are showing products for.
     * @param launchBrowserObj the object to use for showing pages in a web browser.
     * @param clientObj the object to use for interacting with the server.
     */
    public EventProductsPanelShakeMap(final QWEvent eventObj, final ILaunchBrowser launchBrowserObj,
            final QWClient clientObj)
    {
        super(eventObj, launchBrowserObj, clientObj, "ShakeMap");
        // This is assigned after super(), which is safe only because menu items are built later by
        // initialize(), called from getInstance.
        this.linkStr = clientObj.getShakeMapViewIntensityPageUrlStr(eventObj);
    }

    /**
     * Respond to menu actions.
     *
     * @param e the action object.
     */
    @Override
           public void actionPerformed(ActionEvent e)
    {
        final Object source = e.getSource();
        if (source instanceof IstiMenu)
        {
            final IstiMenu menu = (IstiMenu) source;
            String mlinkStr = menu.getToolTipText();
            // Each item's tooltip holds the URL (or text) it acts on. An item with an empty or
            // null tooltip does nothing.
            if (mlinkStr != null && mlinkStr.length() != 0)
            {
                // Ctrl-click copies "label=tooltip" to the clipboard instead of acting.
                boolean copy = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;
                if (copy)
                {
                    UtilFns.setClipboard(menu.getSelectedValue() + "=" + mlinkStr);
                }
                else
                {
                    final String name = menu.getSelectedValue().toString();
                    switch (name)
                    {
                        case DOWNLOAD_DISPLAY_SHAPE:
                            logger.debug("Downloading ShakeMap via button for event \"{}\"", eventObj.getEventIDKey());
                            ShakeMapFileManager.queueTask(ShakeMapLayerTask.
                                    createAddLayerTask(ShakeMapLayerType.SHAKEMAP, eventObj, eventObj));
                            break;
                        case DOWNLOAD_DISPLAY_STATIONS:
                            logger.debug("Downloading stations via button for event \"{}\"", eventObj.getEventIDKey());
                            ShakeMapFileManager.queueTask(ShakeMapLayerTask.
                                    createAddLayerTask(ShakeMapLayerType.STATIONS, eventObj, eventObj));
                            break;
                        case REMOVE_SHAKEMAP_FROM_DISPLAY:
                            ShakeMapFileManager.queueTask(
                                    ShakeMapLayerTask.createRemoveLayerTask(ShakeMapLayerType.SHAKEMAP, eventObj));
                            break;
                        case REMOVE_STATIONS_FROM_DISPLAY:
                            ShakeMapFileManager.queueTask(
                                    ShakeMapLayerTask.createRemoveLayerTask(ShakeMapLayerType.STATIONS, eventObj));
                            break;
                        // "Download Shape Files", "View Intensity Webpage" and any unknown label
                        // all open the tooltip URL in the browser.
                        case DOWNLOAD_SHAPE_FILES:
                        default:
                            browserShowURL(mlinkStr);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Add menu items for a list of products.
     *
     * @param products the products for which menu items are to be added.
     */
    @Override
           protected void addMenuItems(List<QWProduct> products)
    {
        // Reset the links
        this.shapeLinkStr = null;
        this.stationList = null;
        // Products are taken by position. Index 0 supplies the shape link and index 2 the station
        // list, so with two products no stations option appears.
        int size = products.size();
        if (size > 0)
        {
            this.shapeLinkStr = products.get(0).getUrl();
        }
        if (size > 2)
        {
            this.stationList = products.get(2).getUrl();
        }

        // These fields are reset on every call, so with several types each call sees only its own
        // product list.
        if (this.linkStr != null)
        {
            this.addMenuItem(VIEW_INTENSITY_WEBPAGE, this.linkStr, this);
        }

        if (this.shapeLinkStr != null)
        {
            this.addMenuItem(DOWNLOAD_SHAPE_FILES, this.shapeLinkStr, this);
        }
    }

    /**
     * Update the map layer menu items and show the panel.
     *
     * @param parentComponent the Component to be used as the parent when displaying a popup
     */
    @Override
           public void show(Component parentComponent)
    {

        // See if the instrumented stations layer is already active.
        // If it is, then we should display the option of removing
        // it, otherwise we should display the link to download and
        // display the stations layer.
        Layer layer = ShakeMapStationsLayer.getLayer(this.clientObj, this.eventObj);
        // The add/remove map items are rebuilt on every show, from whether the layer is currently
        // on the map. The remove option and the download option are never both present.
        if (layer instanceof ShakeMapStationsLayer)
        {
            // Already displayed
            removeMenuItem(DOWNLOAD_DISPLAY_STATIONS);
            // The tooltip reads "Remove " plus the layer name. It is non-empty, so actionPerformed
            // acts on it, and Ctrl-click copies that text rather than a URL.
            addMenuItem(REMOVE_STATIONS_FROM_DISPLAY, "Remove " + layer.getName(), this);
        }
        else
        {
            // Not currently displayed
            if (this.stationList != null)
            {
                addMenuItem(DOWNLOAD_DISPLAY_STATIONS, this.stationList, this);
            }
            removeMenuItem(REMOVE_STATIONS_FROM_DISPLAY);
        }

        // See if the shakemap layer is already active.
        // If it is, then we should display the option of removing
        // it, otherwise we should display the link to download and
        // display the shakemap layer.
        layer = ShakeMapLayer.getLayer(this.clientObj, this.eventObj);
        // This is the same swap as for stations, using the shape link for the download entry.
        if (layer instanceof ShakeMapLayer)
        {
            // Already displayed
            removeMenuItem(DOWNLOAD_DISPLAY_SHAPE);
            addMenuItem(REMOVE_SHAKEMAP_FROM_DISPLAY, "Remove " + layer.getName(), this);
        }
        else
        {
            // Not currently displayed
            if (this.shapeLinkStr != null)
            {
                addMenuItem(DOWNLOAD_DISPLAY_SHAPE, this.shapeLinkStr, this);
            }
            removeMenuItem(REMOVE_SHAKEMAP_FROM_DISPLAY);
        }

        // Now continue with the normal menu display
        super.show(parentComponent);
    }
}
