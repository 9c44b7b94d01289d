package com.fendalia.quakewatch.event;

import com.fendalia.util.StringConstants;

/**
 * Information about a product for an earthquake event.
 */

public class QWProductBase implements QWProduct, StringConstants {

  /** Product type of this product. */
  private final QWProductType productType;

  /** Text for use in buttons. */
  private final String text;

  /** Url of this product. */
  private final String url;

  /** Version of this product, if available. */
  private final String version;

  /**
   * Construct product.
   * 
   * @param productType the product type.
   * @param url the URL.
   * @param text the text for display in buttons.
   * @param version the version if available.
   * 
   * @throws NullPointerException if product type is null.
   */
  public QWProductBase(QWProductType productType, String url, String text,
      String version) throws NullPointerException {
    // Initialize product type
    if (productType == null) {
      // The type is required because missing text falls back to its display text.
      throw new NullPointerException();
    }

    // Initialize url
    if (url == null || url.isEmpty()) {
      // A null url is stored as an empty string, so getUrl never returns null here.
      url = "";
    }

    // Initialize text
    if (text == null || text.isEmpty()) {
      // Null or empty text uses the type's text, e.g. "ShakeMap" for the shakemap type.
      text = productType.toString();
    }

    this.productType = productType;
    this.url = url;
    this.text = text;
    // The version is kept as given and may be null.
    this.version = version;
  }

  // Javadocs are inherited
  @Override
  public QWProductType getProductType() {
    return productType;
  }

  // Javadocs are inherited
  @Override
  public String getText() {
    return text;
  }

  // Javadocs are inherited
  @Override
  public String getUrl() {
    return url;
  }

  // Javadocs are inherited
  @Override
  public String getVersion() {
    return version;
  }

  /**
   * Gets a string representing this product.
   * <p>This method is overridden to return the text.</p>
   * 
   * @return a string representing this product.
   */
  public String toString() {
    return text;
  }

}
