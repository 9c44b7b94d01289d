package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.event.QWProductType;
import com.fendalia.quakewatch.util.ProductDownloader;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.gui.HandJButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Product button object.
 */
public class ProductButton extends HandJButton
      implements ActionListener, DataChangedListener, QWConstants
{
   private static final long serialVersionUID = 1L;

   /** The configuration property holding the product type of the button. */
   private final CfgPropItem cfgPropItem;

   /** The client object. */
   private final QWClient clientObj;

   /** The event products panel. */
   private EventProductsPanel eventProductsPanelObj = null;

   /** The currently selected event. */
   private QWEvent selectedEventObj = null;

   /**
    * Construct a ProductButton object.
    * @param clientObj the client object.
    * @param cfgPropItem the configuration property holding the product type of the button.
    */
   public ProductButton(final QWClient clientObj, final CfgPropItem cfgPropItem)
   {
      this.clientObj = clientObj;
      this.cfgPropItem = cfgPropItem;
      this.addActionListener(this);
      // A change to the configured product type re-runs update, so the button's text and
      // visibility follow the setting.
      cfgPropItem.addDataChangedListener(this);
   }

   /**
    * Button clicked.
    *
    * @param e the event object.
    */
   public void actionPerformed(ActionEvent e)
   {
      if (selectedEventObj != null)
      {
         // Event details are downloaded first. The panel is built in the callback, after the
         // download has finished.
         ProductDownloader.downloadDetails(selectedEventObj, new Runnable()
        {
           /**
            * Called when the event details have been downloaded.
            */
           public void run()
           {
              // dialog title
              String text = getText();
              boolean launchFlag = true;
              // "Products" means all types. It uses a null type, which gives the event-ID title,
              // and it never launches a single product directly.
              if (text.equals("Products"))
              {
                 text = null;
                 launchFlag = false;
              }
              eventProductsPanelObj = EventProductsPanel.getInstance(
                      selectedEventObj, clientObj.getLaunchBrowserObj(),
                        clientObj, text);
              // A panel with no entries is dropped, so clicking the button shows nothing.
              if (eventProductsPanelObj.getNumProducts() == 0)
              {
                 eventProductsPanelObj = null;
              }
              if (eventProductsPanelObj != null)
              {
                 // Show the panel or show the selected product if only one product.
                 eventProductsPanelObj.show(ProductButton.this, launchFlag);
              }
           }
        });

      }
   }

   /**
    * Invoked to inform all listeners that data has changed.
    * @param sourceObj object which represents the source of the
    * change (or null).
    */
   @Override
          public void dataChanged(Object sourceObj)
   {
      // A hidden button with no event is not refreshed on a configuration change; it has nothing
      // to show.
      if (!isVisible() && selectedEventObj == null)
         return;
      update(this.selectedEventObj);
   }

   /**
    * Update the button.
    * @param selectedEventObj the currently selected event.
    */
   public void update(QWEvent selectedEventObj)
   {
      this.selectedEventObj = selectedEventObj;
      // Any panel built earlier is discarded whenever the selected event changes.
      this.eventProductsPanelObj = null;
      if (selectedEventObj == null)
      {
         setToolTipText(null);
         setVisible(false);
         return;
      }

      // update text for activated panel:
      final String text = cfgPropItem.stringValue();
      if (!text.equals(getText()))        // if not already displayed then
      {                                   //   display new text
         setText(text);
      }

      // When no type matches the text and no named branch applies, visibility is left as it was.
      QWProductType productType = QWProductType.getProductType(text);

      if (text.equals("Products"))
      {
         // With the USGS page prefix set, the panel always has at least the event page entry, so
         // the button is shown even when the event has no products.
         if (clientObj.isUSGSPagePrefixSet())
         {
            setVisible(true);
         }
         else
            setVisible(selectedEventObj.getProductTypeCount() > 0);
      }
      else if (text.equals("Tsunami"))
      {
         if (selectedEventObj.containsTsunamiProduct())
         {
            setVisible(true);
         }
         else
         {
            setVisible(false);
         }
      }
      else if (text.equals("ShakeMap"))
      {
         if (selectedEventObj.containsShakeMapProduct())
         {
            setVisible(true);
         }
         else
         {
            setVisible(false);
            // Clearing the event here makes a later click do nothing until update is called again.
            this.selectedEventObj = null;
         }
      }
      else if (text.equals("<none>"))
      {
         this.eventProductsPanelObj = null;
         setVisible(false);
      }
      else if (productType != null)
      {
         if (selectedEventObj.containsProduct(productType))
         {
            setVisible(true);
         }
         else
            setVisible(false);
      }

      // A tooltip is kept only while the button is visible. Otherwise any tooltip is removed.
      if (selectedEventObj != null && isVisible())
      {
         final String toolTipText;
         if (text.equals("Products"))
         {
            toolTipText = "Show all products for event";
         }
         else
         {
            toolTipText = "Show " + text + " products for event";
         }
         // The tooltip is reset only when the text differs.
         if (!toolTipText.equals(getToolTipText()))
         {  // if not already set then
            // update tool-tip text
            setToolTipText(toolTipText);
         }
      }
      else if (getToolTipText() != null)
      {                   // tool tip text set but not showing
         setToolTipText(null);    // remove tool tip text
      }
      repaint();
   }
}
