/*
 * Stand-in for the USGS PDL product library (gov.usgs.earthquake.product,
 * not served by any registry here): the ID of one product version,
 * written as "urn:usgs-product:SOURCE:TYPE:CODE:UPDATETIMEMS".
 */
package gov.usgs.earthquake.product;

import java.util.Date;

public class ProductId
{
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
    return "urn:usgs-product:" + source + ":" + type + ":" + code + ":" +
                                                          updateTime.getTime();
  }
}
