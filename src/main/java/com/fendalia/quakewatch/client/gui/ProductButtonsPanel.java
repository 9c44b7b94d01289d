package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.gui.GuiUtilFns;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Product buttons panel.
 */
public class ProductButtonsPanel extends JPanel implements QWConstants
{
   private static final long serialVersionUID = 1L;

   /**
    * Adds component to a Container in a component with specified size.
    * @param cont the Container.
    * @param comp the Component.
    * @param constraints the constraints to be respected.
    * @param d the size.
    */
   protected static void sizeAndAddComponent(Container cont, JComponent comp, Object constraints,
           Dimension d)
   {
      GuiUtilFns.sizeComponent(comp, d);
      cont.add(comp, constraints);
   }

   /** The client object. */
   protected final QWClient clientObj;

   /** The event earthquake layer object. */
   protected final QWEarthquakeLayer eqLayerObj;

   /** The product buttons. */
   protected final ProductButton[] productButtons;

   /** The font for main info panel buttons, etc. */
   protected final Font infoFont;

   /** List of main info panel buttons (for color changes, etc). */
   protected final Vector panelButtonsColorList;

   /** List of background colors objects (for setting background color) */
   protected final Vector backGroundColorList;

   /** The number of product buttons. */
   protected final int NUM_PRODUCT_BUTTONS;

   /** The selected event (for display). */
   protected QWEvent selectedEventObj;

   /** Flag true to use background color for clicked buttons, false to
    * not use button color. */
   protected final boolean useBackGroundColorOnClickButtonsFlag = false;

   /** Flag true to use a border for clicked buttons, false to
    * not use a border. */
   protected final boolean useBorderOnClickButtonsFlag = true;

   /**
    * Construct a ProductsPanel.
    * @param clientObj the client object.
    * @param panelButtonsColorList List of main info panel buttons.
    * @param backGroundColorList List of background colors objects.
    * @param infoFont The font for main info panel buttons.
    * @param eqLayerObj the earthquake layer object.
    */
   public ProductButtonsPanel(QWClient clientObj, Vector panelButtonsColorList,
                              Vector backGroundColorList, Font infoFont, QWEarthquakeLayer eqLayerObj)
   {
      this.clientObj = clientObj;
      this.panelButtonsColorList = panelButtonsColorList;
      this.backGroundColorList = backGroundColorList;
      this.infoFont = infoFont;
      this.eqLayerObj = eqLayerObj;
      this.selectedEventObj = null;

      // One button is created per configured property, in array order, each on its own grid row.
      final CfgPropItem[] productButtonProductTypeProps = clientObj.getClientConfigManager().productButtonProductTypeProps;

      NUM_PRODUCT_BUTTONS = productButtonProductTypeProps.length;
      productButtons = new ProductButton[NUM_PRODUCT_BUTTONS];
      Dimension maxButtonSize = null;

      for (int i = 0; i < NUM_PRODUCT_BUTTONS; i++)
      {
         CfgPropItem cfgPropItem = productButtonProductTypeProps[i];

         ProductButton productButton = productButtons[i] =
                 createProductButton(cfgPropItem);

         // The first button is measured with "ShakeMap", so the common width is at least that
         // label's width even if every configured label is shorter.
         if (maxButtonSize == null)
         { // first time through
            productButton.setText("ShakeMap");
            maxButtonSize = productButton.getPreferredSize();
         }

         productButton.setText(cfgPropItem.stringValue());

         final Dimension size = productButton.getPreferredSize();
         // The widest preferred size wins, and its height comes with it.
         if (size.width > maxButtonSize.width)
         {
            maxButtonSize = size;
         }
      }

      // increase width of button
      maxButtonSize.width = maxButtonSize.width * 21 / 16;

      // Together with the 21/16 widening above, an 80x26 widest button becomes 105x25.
      maxButtonSize.height--; // decrease height of buttons by one pixel

      // GridBagLayout very kindly sets all the component sizes to the minimum sizes before layout
      // so we need to set the GridBagLayout ipady for each component to force the preferred size
      setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();

      int rightButtonInsetSize = 2;
      // Each button has a 5-pixel right inset and 2 pixels on the other sides.
      c.insets = new Insets(2,2, 2, rightButtonInsetSize + 3);

      // The panel itself is registered so that it takes part in background color changes.
      backGroundColorList.add(this);

      for (int i = 0; i < NUM_PRODUCT_BUTTONS; i++)
      {
         final ProductButton productButton = productButtons[i];

         c.gridx = 0;
         c.gridy = i;
         // ipady pads each button up to the common height. For example, a 25-pixel target with a
         // 22-pixel preferred height gives ipady 3.
         c.ipady = maxButtonSize.height - productButton.getPreferredSize().height;
         sizeAndAddComponent(this, productButton, c, maxButtonSize);

         c.gridx = 1;
         // GridBagLayout skips invisible components. The strut in column 1 keeps each row at full
         // height while its button is hidden.
         add(Box.createVerticalStrut(maxButtonSize.height), c);
      }
   }

   /**
    * Create a product button.
    * @param cfgPropItem the configuration property holding the product type of the button.
    * @return the product button.
    */
   private final ProductButton createProductButton(CfgPropItem cfgPropItem)
   {
      final ProductButton productButton = new ProductButton(clientObj, cfgPropItem);
      panelButtonsColorList.add(productButton);
      productButton.setFont(infoFont);
      {    // call one or both of the following depending on the platform used
         Insets insetsObj;
         // Each side margin is reduced by 2 only when it is larger than 2. For example, 14 becomes
         // 12, while 2 stays 2.
         if ((insetsObj = productButton.getMargin()) != null)
         {    // the following involves issues with a JButton object
            // on some platforms
            if (insetsObj.left > 2)
               insetsObj.left -= 2;
            if (insetsObj.right > 2)
               insetsObj.right -= 2;
            productButton.setMargin(insetsObj);
         }
         productButton.setBorderPainted(true);
         productButton.setFocusPainted(false);
      }

      // The button is visible and has no event yet, so this runs update(null). Every button
      // therefore starts hidden with no tooltip until an event is selected.
      productButton.dataChanged(productButton);

      return productButton;
   }

   /**
    * Update the products.
    * @param selectedEventObj the event to update with.
    */
   public void update(QWEvent selectedEventObj)
   {
      this.selectedEventObj = selectedEventObj;

      // Every button gets the same event, and each one decides its own visibility from its
      // configured type.
      for (int i = 0; i < NUM_PRODUCT_BUTTONS; i++)
      {
         final ProductButton productButton = productButtons[i];

         productButton.update(selectedEventObj);
      }
   }
}
