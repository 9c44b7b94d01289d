package com.fendalia.quakewatch.event;

import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.logging.LoggerFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;

/**
 * Helper class for reading earthquake products from a message.
 */
public class QWProductReader implements QWEventConstants {
  
  /** If true, only the product with the highest preferred weight is used. */
  private static boolean onlyOneProductPerType = false;
  
  /** Log for this class. */
  private static final Logger logger = LoggerFactory.getLogger(QWProductReader.class);
  
  /**
   * Adds a product to an event object.
   * 
   * @param event the event.
   * @param productType the product type.
   * @param product the list of products.
   * @param productMap the product map.
   */
  private static void addProduct(QWEvent event, QWProductType productType, List<?> product, Map<?, ?> productMap) {
    Map<?, ?> properties = QWEventUtils.getMap(productMap.get("properties"));
    String version = QWEventUtils.getString(properties.get("version"));
    // Only the first "_ciim.jpg" entry that has a url becomes a product, in the map's iteration
    // order. A product-level version takes precedence over the entry's version.
    if (QWProductType.PRODUCT_TYPE_DYFI.equals(productType)) {
      // DYFI: add a product for the first combined intensity map with a URL
      Map<?, ?> contents = QWEventUtils.getMap(productMap.get("contents"));
      Iterator<?> iter = contents.entrySet().iterator();
      while (iter.hasNext()) {
        Entry<?, ?> entry = (Entry<?, ?>) iter.next();
        String key = QWEventUtils.getString(entry.getKey());
        if (key == null) {
          continue;
        }
        if (key.endsWith("_ciim.jpg")) {
          properties = QWEventUtils.getMap(entry.getValue());
          if (version == null) {
            version = QWEventUtils.getString(properties.get("version"));
          }
          String url = QWEventUtils.getString(properties.get("url"));
          if (url != null) {
            String text = QWEventUtils.getString(properties.get("text"));
            QWProduct product1 = new QWProductBase(productType, url, text, version);
            event.addProduct(product1);
            // All done with this product
            break;
          }
        }
      }
      // All done with dyfi products
      return;
    }
    
    if (QWProductType.PRODUCT_TYPE_SHAKEMAP.equals(productType)) {
      // Shakemap with multiple content files: add one product for shape, intensity, and station list if available
      Map<?, ?> contents = QWEventUtils.getMap(productMap.get("contents"));
      // Slots hold shape, intensity and station list, in the order they are added. A later key
      // with the same suffix replaces an earlier one.
      QWProduct[] products = {null, null, null};
      Iterator<?> iter = contents.entrySet().iterator();
      while (iter.hasNext()) {
        Entry<?, ?> entry = (Entry<?, ?>) iter.next();
        String key = QWEventUtils.getString(entry.getKey());
        if (key == null) {
          continue;
        }
        if (key.endsWith("shape.zip")) {
          // Shape file
          String text = "ShakeMap Shape Files";
          String url = QWEventUtils.getString(QWEventUtils.getMap(entry.getValue()).get("url"));
          products[0] = new QWProductBase(productType, url, text, version);
        } else if (key.endsWith("intensity.jpg")) {
          // Intensity image
          String text = "ShakeMap Intensity";
          String url = QWEventUtils.getString(QWEventUtils.getMap(entry.getValue()).get("url"));
          products[1] = new QWProductBase(productType, url, text, version);
        } else if (key.endsWith("stationlist.json")) {
          String text = "ShakeMap Station List";
          String url = QWEventUtils.getString(QWEventUtils.getMap(entry.getValue()).get("url"));
          products[2] = new QWProductBase(productType, url, text, version);
        }
      }
      
      // Determine if we have anything to show
      int count = 0;
      for (int i = 0; i < products.length; i++) {
        QWProduct p = products[i];
        if (p != null) {
          count++;
        }
      }
      // All three or none: a partial set is only logged and never added.
      if (count == products.length) {
        // We have one of each product, add them
        for (int i = 0; i < count; i++) {
          QWProduct p = products[i];
          event.addProduct(p);
        }
      } else if (count != 0) {
        // Partial products found
        logger.warn("QWProductReader: could not find all ShakeMap products ({})", Arrays.asList(products));
      } else {
        // No products found
        logger.info("QWProductReader: could not find any ShakeMap products");
      }
      
      // All done adding shakemap products
      return;
    }
    
    // A missing url or text still yields a product. The constructor turns them into an empty url
    // and the type's text.
    if (QWProductType.PRODUCT_TYPE_IMPACT_LINK.equals(productType)) {
      // Impact link: use the url and text properties
      String url = QWEventUtils.getString(properties.get("url"));
      String text = QWEventUtils.getString(properties.get("text"));
      QWProduct product2 = new QWProductBase(productType, url, text, version);
      event.addProduct(product2);
      // All done with impact link
      return;
    }
    
    // Handle other products
    String url = QWEventUtils.getUrlText(product);
    if (url == null) {
      logger.trace("QWProductReader: no URL for product " + productType + ": " + event.getEventIDKey());
    } else {
      QWProduct product2 = new QWProductBase(productType, url, "", version);
      event.addProduct(product2);
    }
  }
  
  /**
   * Parse products from message map and add to event object.
   * 
   * @param event the event object to add to.
   * @param properties the map of properties from the message.
   */
  public static void addProducts(QWEvent event, Map<?, ?> properties) {
    // Without "types" nothing is added and the tsunami flag is left unchanged.
    Object types = properties.get("types");
    if (types == null) {
      return;
    }
    
    // Splits on commas and absorbs the spaces around them, e.g. "dyfi , shakemap" gives "dyfi" and
    // "shakemap". Empty entries from ",," are skipped below.
    String[] strs = types.toString().split(" *, *");
    Map<?, ?> products = QWEventUtils.getMap(properties.get("products"));
    for (int i = 0; i < strs.length; i++) {
      String typeStr = strs[i];
      if (typeStr.length() == 0) {
        continue;
      }
      
      // Map product type to key in products lists
      QWProductType productType = QWProductType.getProductType(typeStr, true);
      List<?> product = QWEventUtils.getList(products.get(typeStr));
      
      // Look up URL template from configuration
      String url = ClientConfigManager.getUsgsUrl(productType);
      if (! url.isEmpty()) {
        // Format into functional url
        url = String.format(url, event.getEventIDKey());
        QWProduct product2 = new QWProductBase(productType, url, null, null);
        event.addProduct(product2);
        continue;
      }

      // A type listed without product entries is still recorded on the event.
      if (product.isEmpty()) {
        event.addProductType(productType);
        continue;
      }
      
      // This flag is never set to true in this class, so every entry of the list is passed to
      // addProduct.
      if (onlyOneProductPerType) {
        // Only one product per product type
        Map<?, ?> productMap = getProductMap(product);
        addProduct(event, productType, product, productMap);
      } else {
        // Try to add a product for every type found
        Iterator<?> iter = product.iterator();
        while (iter.hasNext()) {
          Map<?, ?> productMap = QWEventUtils.getMap(iter.next());
          addProduct(event, productType, product, productMap);
        }
      }
    }
    
    // Any nonzero number counts as a tsunami product. A missing value counts as none.
    Number tsunami = QWEventUtils.getNumber(properties.get("tsunami"));
    boolean tsunamiProduct = (tsunami != null && tsunami.doubleValue() != 0.0);
    event.setTsunamiProduct(tsunamiProduct);
  }
  
  /**
   * Gets the product map with the highest preferred weight, or else the first one.
   * 
   * @param productMaps list of product maps.
   * @return the product map to use.
   */
  private static Map<?, ?> getProductMap(List<?> productMaps) {
    // An empty list yields an empty map.
    Map<?, ?> productMap = Collections.emptyMap();
    if (! productMaps.isEmpty()) {
      if (productMaps.size() > 1) {
        Number productWeight = null;
        Map<?, ?> weightProductMap = null;
        for (int i = 0; i < productMaps.size(); i++) {
          // Find object with the highest preferred weight, if any
          productMap = QWEventUtils.getMap(productMaps.get(i));
          Number preferredWeight = QWEventUtils.getNumber(productMap.get("preferredWeight"));
          if (preferredWeight != null) {
            // The comparison is strictly greater, so among equal weights the earliest wins.
            // Entries without a weight are skipped.
            if (productWeight == null || 
                preferredWeight.doubleValue() > productWeight.doubleValue()) {
              productWeight = preferredWeight;
              weightProductMap = productMap;
            }
          }
        }
        
        // If no entry has a weight, the first entry is used.
        if (weightProductMap != null) {
          // Found a weighted product, use it.
          productMap = weightProductMap;
        } else {
          // Use the first one
          productMap = QWEventUtils.getMap(productMaps.get(0));
        }
      } else {
        // Only one, use it
        productMap = QWEventUtils.getMap(productMaps.get(0));
      }
    }
    return productMap;
  }
}
