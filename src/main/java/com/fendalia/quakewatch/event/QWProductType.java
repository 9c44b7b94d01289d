package com.fendalia.quakewatch.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Earthquake product type.
 */
public class QWProductType implements Comparable<QWProductType>, 
    QWEventConstants {
  
  /** Cache of product types. */
  private static final Map<String, QWProductType> EVENT_PRODUCT_TYPES_CACHE;
  
  /** Known product types. */
  public static QWProductType PRODUCT_TYPE_DYFI = new QWProductType("dyfi", "Did You Feel It?");
  /** @see #PRODUCT_TYPE_DYFI */
  public static QWProductType PRODUCT_TYPE_IMPACT_LINK = new QWProductType("impact-link", "Impact-Link");
  /** @see #PRODUCT_TYPE_DYFI */
  public static QWProductType PRODUCT_TYPE_LOSS_PAGER_LINK = new QWProductType("losspager", "Pager");
  /** @see #PRODUCT_TYPE_DYFI */
  public static QWProductType PRODUCT_TYPE_MOMENT_TENSOR = new QWProductType("moment-tensor", null);
  /** @see #PRODUCT_TYPE_DYFI */
  public static QWProductType PRODUCT_TYPE_OAF = new QWProductType("oaf", "Operational Aftershock Forecast");
  /** @see #PRODUCT_TYPE_DYFI */
  public static QWProductType PRODUCT_TYPE_ORIGIN = new QWProductType("Origin", null);
  /** @see #PRODUCT_TYPE_DYFI */
  public static QWProductType PRODUCT_TYPE_SHAKEMAP = new QWProductType("shakemap", "ShakeMap");
  
  static {
    // Initialize cache
    EVENT_PRODUCT_TYPES_CACHE = new HashMap<>();
    
    // Add types that are defined above
    EVENT_PRODUCT_TYPES_CACHE.put(PRODUCT_TYPE_DYFI.key(), PRODUCT_TYPE_DYFI);
    // Keys are lowercased by the constructor, so PRODUCT_TYPE_ORIGIN is cached under "origin". The
    // constants are built before this block creates the cache, so the constructor must not touch
    // it.
    EVENT_PRODUCT_TYPES_CACHE.put(PRODUCT_TYPE_IMPACT_LINK.key(), PRODUCT_TYPE_IMPACT_LINK);
    EVENT_PRODUCT_TYPES_CACHE.put(PRODUCT_TYPE_LOSS_PAGER_LINK.key(), PRODUCT_TYPE_LOSS_PAGER_LINK);
    EVENT_PRODUCT_TYPES_CACHE.put(PRODUCT_TYPE_MOMENT_TENSOR.key(), PRODUCT_TYPE_MOMENT_TENSOR);
    EVENT_PRODUCT_TYPES_CACHE.put(PRODUCT_TYPE_OAF.key(), PRODUCT_TYPE_OAF);
    EVENT_PRODUCT_TYPES_CACHE.put(PRODUCT_TYPE_ORIGIN.key(), PRODUCT_TYPE_ORIGIN);
    EVENT_PRODUCT_TYPES_CACHE.put(PRODUCT_TYPE_SHAKEMAP.key(), PRODUCT_TYPE_SHAKEMAP);
  }
  
  /**
   * Gets a product type with the specified key value (no auto-create).
   * 
   * @param key the key for the product type.
   * 
   * @return the product type.
   * 
   * @throws NullPointerException if key is null.
   * 
   * @see #getProductType(String, boolean)
   */
  public static QWProductType getProductType(String key) {
    return getProductType(key, false);
  }
  
  /**
   * Gets a product type with the specified key value.
   * 
   * @param key the key for the product type.
   * @param createIfNeeded true to auto create product type if needed.
   * 
   * @return the product type.
   * 
   * @throws NullPointerException if key is null.
   */
  public static QWProductType getProductType(String key, boolean createIfNeeded) {
    // Normalize key
    key = key.trim();
    
    // Check if we need to translate key
    if ("Tsunami".equalsIgnoreCase(key)) {
      // Tsunami maps to impact link
      return PRODUCT_TYPE_IMPACT_LINK;
    }
    // Like "Tsunami" above, these aliases match case-insensitively and return built-in types
    // without touching the cache.
    if ("feelit".equalsIgnoreCase(key)) {
      // Feelit maps to DYFI
      return PRODUCT_TYPE_DYFI;
    }
    
    // Normalize key
    key = key.toLowerCase();
    
    QWProductType productType = null;
    // Lookup and insert happen under one lock, so concurrent callers with a new key all get the
    // same instance.
    synchronized(EVENT_PRODUCT_TYPES_CACHE) {
      // Attempt to retrieve existing product type
      productType = EVENT_PRODUCT_TYPES_CACHE.get(key);
      // Without createIfNeeded, an unknown key yields null.
      if (productType == null && createIfNeeded) {
        // Could not find existing product type, create new one
        productType = new QWProductType(key, null);
        // Add to cache
        EVENT_PRODUCT_TYPES_CACHE.put(key, productType);
      }
    }
    return productType;
  }
  
  /**
   * @param key the map key for a product type.
   * 
   * @return the product type text with dashes replaced with spaces, each word capitalized.
   */
  private static String getProductTypeText(String key) {
    // "moment-tensor" becomes "Moment Tensor". A digit leaves sep set, so "3d-map" becomes "3D
    // Map". Only lowercase letters are changed.
    boolean sep = true;
    StringBuilder sb = new StringBuilder(key);
    for (int i = 0; i < sb.length(); i++) {
      char ch = sb.charAt(i);
      if (ch == '-') {
        ch = ' ';
        sb.setCharAt(i, ch);
      }
      if (ch == ' ') {
        sep = true;
      } else {
        if (sep && Character.isLowerCase(ch)) {
          ch = Character.toUpperCase(ch);
          sb.setCharAt(i, ch);
          sep = false;
        }
      }
    }
    
    return sb.toString();
  }
  
  /**
   * Debug method.
   * 
   * @param args command-line arguments.
   */
  public static void main(String[] args) {
    // Sample keys are used when no arguments are given. Unknown ones are created, which shows
    // their derived text.
    if (args.length == 0) {
      args = new String[] {
          "shakemap", "scitech-link", "impact-link", 
          "dyfi", "focal-mechanism", "ground-failure",
          "moment-tensor", "nearby-cities", "oaf", "origin",
          "losspager", "phase-data"
      };
    }
    for (int i = 0; i < args.length; i++) {
      System.out.printf("%s -> %s\n", args[i], getProductType(args[i], true));
    }
  }
  
  /** Text description of this product type. */
  private final String text;
  
  /** Map string key for this product type. */
  private final String key;
  
  /**
   * Construct product type.
   * 
   * @param key the map key for this type.
   * @param text the text for this type.
   */
  protected QWProductType(String key, String text) {
    // The key is trimmed and lowercased. Equality, hashing and ordering use the key alone, so the
    // text never affects identity.
    key = key.trim().toLowerCase();
    // Blank text is derived from the key, e.g. null text for "moment-tensor" gives "Moment
    // Tensor".
    if (text == null || (text = text.trim()).isEmpty()) {
      text = getProductTypeText(key);
    }
    this.key = key;
    this.text = text;
  }

  // Javadocs are inherited
  public int compareTo(QWProductType other) {
    return key().compareTo(other.key());
  }

  // Javadocs are inherited
  public boolean equals(Object other) {
    // Two instances with the same key are equal even if their texts differ.
    return (other instanceof QWProductType) && key().equals(((QWProductType) other).key());
  }

  /**
   * @return the text description for this product type.
   */
  public String getText() {
    return text;
  }

  // Javadocs are inherited
  public int hashCode() {
    return key().hashCode();
  }

  /**
   * @return map string key for this product type.
   */
  public String key() {
    return key;
  }
  
  // Javadocs are inherited
  public String toString() {
    return text;
  }
}
