/*
 * Stand-in for the USGS PDL product library (gov.usgs.earthquake.product,
 * not served by any registry here): the ID of one product version,
 * written as "urn:usgs-product:SOURCE:TYPE:CODE:UPDATETIMEMS".
 */
package gov.usgs.earthquake.product;

import java.util.Date;

public class ProductId
{
  private static final String URN_PREFIX = "urn:usgs-product:";

  private final String source;
  private final String type;
  private final String code;
  private final Date updateTime;

  public ProductId(String source,String type,String code,Date updateTime)
  {
    this.source = source;
    this.type = type;
    this.code = code;
    this.updateTime = updateTime;
  }

  /**
   * Parses an ID in the form that 'toString()' gives.
   * @param idStr the ID string.
   * @return the product ID.
   * @throws IllegalArgumentException if the string is not a product ID.
   */
  public static ProductId parse(String idStr)
  {
    final String[] parts;
    if(idStr == null || !idStr.startsWith(URN_PREFIX) ||
             (parts=idStr.substring(URN_PREFIX.length()).split(":",-1)).length != 4)
      throw new IllegalArgumentException("Not a product ID:  " + idStr);
    return new ProductId(parts[0],parts[1],parts[2],
                                            new Date(Long.parseLong(parts[3])));
  }

  public String getSource()
  {
    return source;
  }

  public String getType()
  {
    return type;
  }

  public String getCode()
  {
    return code;
  }

  public Date getUpdateTime()
  {
    return updateTime;
  }

  public String toString()
  {
    return URN_PREFIX + source + ":" + type + ":" + code + ":" +
                                                          updateTime.getTime();
  }
}
