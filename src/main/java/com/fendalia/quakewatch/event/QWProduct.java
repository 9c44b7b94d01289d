package com.fendalia.quakewatch.event;

import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.UtilFns;

/**
 * Interface for a product.
 */

public interface QWProduct {

  /**
   * Get the name of this product.
   * 
   * @return the name.
   */
  public default String getName() {
    // The name defaults to the button text.
    return getText();
  }

  /**
   * Get the product type of this product.
   * 
   * @return the product type.
   */
  public QWProductType getProductType();

  /**
   * Get the text for use in buttons.
   * 
   * @return the button text.
   */
  public String getText();

  /**
   * Get text to show as title when viewing.
   * 
   * @return the title.
   */
  public default String getTitle() {
    // The title defaults to the product type's display text, which is what its toString returns.
    return getProductType().toString();
  }
  
  /**
   * Get text to show as pop-up tool tip when hovering over button.
   * 
   * @return the tool tip text.
   */
  public default String getToolTipString() {
    // The tool tip is derived from the URL, with escaped codes converted and whitespace normalized
    // and trimmed.
    String text = getUrl();
    // Convert any escaped codes
    text = IstiXmlUtils.convertFromEscapedCodes(text, 0);
    // Normalize whitespace
    text = UtilFns.normalizeString(text).trim();
    return text;
  }
  
  /**
   * Get the URL of this product.
   * 
   * @return the URL.
   */
  public String getUrl();
  
  /**
   * Get the version of this product, if available.
   * 
   * @return the version.
   */
  public String getVersion();

}
