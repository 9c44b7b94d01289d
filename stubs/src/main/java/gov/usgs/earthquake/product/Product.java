/*
 * Stand-in for the USGS PDL product library (gov.usgs.earthquake.product,
 * not served by any registry here): a product version with its ID, status,
 * properties, links and contents (keyed by path; "" is the inline content).
 */
package gov.usgs.earthquake.product;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Product
{
  private final ProductId id;
  private String status = "UPDATE";
  private final Map<String,String> properties = new HashMap<String,String>();
  private final Map<String,List<URI>> links = new HashMap<String,List<URI>>();
  private final Map<String,Content> contents = new HashMap<String,Content>();

  public Product(ProductId id)
  {
    this.id = id;
  }

  public ProductId getId()
  {
    return id;
  }

  public String getStatus()
  {
    return status;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public Map<String,String> getProperties()
  {
    return properties;
  }

  public Map<String,List<URI>> getLinks()
  {
    return links;
  }

  public Map<String,Content> getContents()
  {
    return contents;
  }

  /** @return the "eventsource" property, or null. */
  public String getEventSource()
  {
    return properties.get("eventsource");
  }

  /** @return the "eventsourcecode" property, or null. */
  public String getEventSourceCode()
  {
    return properties.get("eventsourcecode");
  }

  /** @return the event source and code run together (e.g. "us7000abcd"),
   * or null if either is missing. */
  public String getEventId()
  {
    final String srcStr = getEventSource(), codeStr = getEventSourceCode();
    return (srcStr != null && codeStr != null) ? (srcStr + codeStr) : null;
  }
}
