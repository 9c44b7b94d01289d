package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.event.QWProduct;
import com.fendalia.quakewatch.event.QWProductType;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.util.ILaunchBrowser;
import com.fendalia.util.gui.IstiMenuPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

/**
 * A panel to allow the selection of a product from a menu.
 */
public class EventProductsPanel extends IstiMenuPanel
        implements QWConstants
{
    private static final long serialVersionUID = 1L;

    /** The logger. */
    private static final Logger logger = LoggerFactory.getLogger(EventProductsPanel.class);

    /**
     * Get an instance of an EventProducts panel.
     *
     * @param eventObj the event for which the panel is to be displayed.
     * @param launchBrowserObj an object that will launch a web browser to show a product.
     * @param clientObj the client object for current client.
     * @param productTypeText optional name for product type of products to include (<code>null</code> implies all products).
     *
     * @return an EventProducts panel
     */
    public static EventProductsPanel getInstance(final QWEvent eventObj,
            final ILaunchBrowser launchBrowserObj, final QWClient clientObj,
            final String productTypeText)
    {
        EventProductsPanel eventProductsPanel;
        // Only the exact, case-sensitive names "ShakeMap" and "Tsunami" get special panels. Any
        // other text, including null, gets the generic panel filtered to that type.
        if ("ShakeMap".equals(productTypeText))
        {
            eventProductsPanel = new EventProductsPanelShakeMap(eventObj, launchBrowserObj, clientObj);
        }
        else if ("Tsunami".equals(productTypeText))
        {
            eventProductsPanel = new EventProductsPanelTsunami(eventObj, launchBrowserObj, clientObj);
        }
        else
        {
            eventProductsPanel = new EventProductsPanel(eventObj, launchBrowserObj, clientObj,
                    productTypeText);
        }
        // This runs only after the subclass constructor has finished. Subclass fields read by
        // overridden addMenuItems, such as the ShakeMap intensity link, are assigned after super()
        // returns, so they would still be null if menu items were built during construction.
        eventProductsPanel.initialize();
        return eventProductsPanel;
    }

    /**
     * Get the title to use for a given event and products panel.
     *
     * @param eventObj the event for which the panel is to be displayed.
     * @param productTypeText name of product type selected for "show" or <code>null</code>.
     *
     * @return the title to use for the given event and products to display.
     */
    private static String getTitle(final QWEvent eventObj,
            final String productTypeText)
    {
        // With no type, the title names the event. With a type, the type name alone is the title.
        if (productTypeText == null)
        {
            return "Products for " + eventObj.getEventIDKey();
        }
        else
        {
            return productTypeText;
        }
    }

    /** The object for the event we are showing products for. */
    protected final QWEvent eventObj;

    /** The object to use for showing pages in a web browser. */
    private final ILaunchBrowser launchBrowserObj;

    /** The object to use for interacting with the server. */
    protected final QWClient clientObj;

    /** The number of products in the display or 0 if none. */
    private int numProducts;

    /** The product type for the product to show or <code>null</code> for all products. */
    private final QWProductType productType;

    /** The collection of product types to look for. */
    private Collection<QWProductType> productTypes;

    /** The name of the product type for the product to show, or <code>null</code> for all products. */
    private final String productTypeText;

    /**
     * Construct an ProductsPanel.
     *
     * @param eventObj the object for the event we are showing products for.
     * @param launchBrowserObj the object to use for showing pages in a web browser.
     * @param clientObj the object to use for interacting with the server.
     * @param productTypeText name of QWProductType selected for "show" or <code>null</code>.
     */
    protected EventProductsPanel(final QWEvent eventObj, final ILaunchBrowser launchBrowserObj,
            final QWClient clientObj, final String productTypeText)
    {
        super(getTitle(eventObj, productTypeText));

        this.productTypeText = productTypeText;

        this.eventObj = eventObj;
        this.launchBrowserObj = launchBrowserObj;
        this.clientObj = clientObj;

        if (productTypeText != null)
        {
            // A named type narrows both the types walked in initialize and the filter in
            // shouldIgnoreProduct to this single type.
            this.productType = QWProductType.getProductType(productTypeText, /* doAdd */ true);
            this.productTypes = Collections.singletonList(this.productType);
        }
        else
        {
            this.productType = null;
            // With no type, every type the event holds at construction time is listed. Types added
            // to the event later are not picked up by this panel.
            this.productTypes = this.eventObj.getProductTypes();
        }
    }

    /**
     * Add a menu item for a specified product.
     *
     * @param product the product for which a menu item is to be added.
     */
    protected void addMenuItem(final QWProduct product)
    {
        if (shouldIgnoreProduct(product))
        {
            // ignore
            return;
        }

        final ActionListener actionObj = createActionListener(product);
        final String tipStr = product.getToolTipString();

        addMenuItem(product.getName(), tipStr, actionObj);
    }

    /**
     * Add menu items for a list of products.
     *
     * @param products the products for which menu items are to be added.
     */
    protected void addMenuItems(final List<QWProduct> products)
    {
        for (QWProduct product : products)
        {
            addMenuItem(product);
        }
    }

    /**
     * Show the specified web page in the browser.
     *
     * @param urlStr the product's URL.
     */
    protected void browserShowURL(final String urlStr)
    {
        // A failed launch is reported to the log, with the URL, and by popup. Nothing is thrown to
        // the menu caller.
        if (!launchBrowserObj.showURL(urlStr))
        {
            final String errStr = "Unable to launch browser to show page";
            logger.warn(errStr + ":  " + urlStr);
            QWClient.popupErrorMessage(errStr,
                    "Show-Page Error", false);
        }
    }

    /**
     * Create an action listener for the menu item for a given product.
     *
     * @param product the product object.
     *
     * @return an action listener for the menu item for the given product.
     */
    protected ActionListener createActionListener(final QWProduct product)
    {
        // The listener captures this product, so each menu item opens its own product's URL.
        return new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                showProduct(product);
            }
        };
    }

    /**
     * Get the number of products in the display of 0 if none.
     *
     * @return the number of products in the display or 0 if none
     */
    public int getNumProducts()
    {
        return this.numProducts;
    }

    /**
     * Get the name of product type for the product to show, or <code>null</code> for all products.
     *
     * @return the name of product type for the product to show, or <code>null</code> for all products.
     */
    protected String getProductTypeText()
    {
        return productTypeText;
    }

    /**
     * Initialize the page (call after sub-class constructor).
     */
    protected void initialize()
    {
        // add USGS event page (if available)
        if (productType == null)
        {
            // The USGS event page entry is offered only on the all-products panel, and only when
            // the client supplies a URL for it.
            final String evtPgUrlStr = clientObj.getUSGSEventPageUrlStr(eventObj);
            if (evtPgUrlStr != null)
            {
                final ActionListener actionObj = new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        showProduct(evtPgUrlStr);
                    }
                };

                final String tipStr = "Display the USGS Event Page for \"" +
                        eventObj.getEventIDKey() + "\"";
                addMenuItem("USGS Event Page", tipStr, actionObj);
            }
        }

        // Menu items are grouped by type, in the order of productTypes.
        for (QWProductType productType : this.productTypes)
        {
            addMenuItems(eventObj.getProducts(productType));
        }

        // This counts menu items, not products, so the USGS page entry counts as one. It is taken
        // before the placeholder below is added, so an empty panel reports 0.
        numProducts = getNumMenuItems();

        if (numProducts == 0)
        {
            // The placeholder has no listener. Because numProducts stays 0, ProductButton discards
            // the panel instead of showing it.
            addMenuItem("No products available for this event", "No products available for this event", null);
        }
    }

    /**
     * Should a given product be ignored in the list.
     *
     * @param product the product object.
     *
     * @return true if the product should be excluded from the list; false otherwise.
     */
    protected boolean shouldIgnoreProduct(final QWProduct product)
    {
        // A null type accepts every product. Otherwise only products whose type equals this one
        // are kept.
        return this.productType != null && ! this.productType.equals(product.getProductType());
    }

    /**
     * Show the panel or show the selected product if only one product.
     *
     * @param parentComponent the Component to be used as the parent when displaying a popup.
     * @param launchFlag true if OK to launch a selected product instead of displaying menu.
     */
    public void show(final Component parentComponent, final boolean launchFlag)
    {
        // Direct launch applies only to single-type panels with exactly one menu entry. The type's
        // products are fetched again, and the first one is opened instead of showing the menu.
        if (launchFlag && this.productType != null && this.numProducts == 1)
        {
            List<QWProduct> list = this.eventObj.getProducts(this.productType);
            if ( ! list.isEmpty())
            {
                showProduct(list.get(0));
                return;
            }
        }
        show(parentComponent);
    }

    /**
     * Show a product for the event.
     *
     * @param product the product to be shown.
     */
    private void showProduct(final QWProduct product)
    {
        showProduct(product.getUrl());
    }

    /**
     * Show a product for the event.
     *
     * @param valueStr the URL to be shown.
     */
    private void showProduct(final String valueStr)
    {
        // Unlike browserShowURL, this message names the event rather than the URL.
        if (!launchBrowserObj.showURL(valueStr))
        {
            final String errStr = "Unable to launch browser to show product " +
                    "page for event " + eventObj.getEventIDKey();
            logger.warn(errStr);
            QWClient.popupErrorMessage(errStr, "Show-Product Error", false);
        }
    }
}
