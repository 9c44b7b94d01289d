package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.event.QWProduct;
import com.fendalia.util.ILaunchBrowser;

/**
 * A panel to show only the tsunami-related products.
 */
public class EventProductsPanelTsunami extends EventProductsPanel
{
    private static final long serialVersionUID = 1L;


    /**
     * Construct an ProductsPanel.
     *
     * @param eventObj the object for the event we are showing products for.
     * @param launchBrowserObj the object to use for showing pages in a web browser.
     * @param clientObj the object to use for interacting with the server.
     */
    public EventProductsPanelTsunami (final QWEvent eventObj, final ILaunchBrowser launchBrowserObj,
            final QWClient clientObj)
    {
        super(eventObj, launchBrowserObj, clientObj, "Tsunami");
    }

    /**
     * Should a given product be ignored in the list.
     *
     * @param product the product object.
     *
     * @return true if the product should be excluded from the list; false otherwise.
     */
    @Override
           protected boolean shouldIgnoreProduct(final QWProduct product)
    {
        // The type filter from the base class applies first.
        if (super.shouldIgnoreProduct(product)) return true;

        // Within the Tsunami type, a product is listed only if its text contains "tsunami" in any
        // letter case. For example, "Tsunami Message" is kept.
        if ("Tsunami".equals(getProductTypeText()) &&
                ! product.getText().toLowerCase().contains("tsunami"))
        {
            return true;
        }

        return false;
    }
}
