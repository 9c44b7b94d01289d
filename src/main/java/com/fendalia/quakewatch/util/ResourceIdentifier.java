package com.fendalia.quakewatch.util;

/**
 * A ResourceIdentifier identifies an event-data resource using an
 * identifier string starting with "smi:".  Some helper methods of this
 * class extract the authority, resource, data source and the last
 * "product code" from the identifier string.
 */
public class ResourceIdentifier
{
  /** Source URI string from which resource identifiers are extracted. */
  protected final String sourceURIStr;
  /** Position in source URI string where authority identifier ends. */
  protected final int authorityIDPos;
  /** Position in source URI string where resource identifier ends. */
  protected final int resourceIDPos;
  /** Position in source URI string where resource type ends. */
  protected final int resourceTypePos;
  /** Position in source URI string where data source ends. */
  protected final int dataSourcePos;
  /** True if the last element in source URI string is a
   * "product code" string. */
  protected final boolean productCodeFlag;

  /** Start of smi resource identifier, for internal use only. */
  public static final String SMI_PRE_STR = "smi:";
  /** Length of smi resource identifier prefix, for internal use only. */
  public static final int SMI_STR_LEN = SMI_PRE_STR.length();

  /**
   * Creates this object for the given source URI.
   * @param sourceURIStr the source URI string from which resource identifiers
   * are extracted.
   */
  public ResourceIdentifier(String sourceURIStr)
  {
    this.sourceURIStr = sourceURIStr;
    // For a null or non-"smi:" string all positions are 0 and the flag is false, so every getter
    // except getSourceURIStr() returns null.
    if(sourceURIStr != null && sourceURIStr.startsWith(SMI_PRE_STR))
    {  //source URI is not null and starts with "smi:"
      int p;   //find "/" separating authority-ID from resource ID
      // For example, in "smi:ab/cd#ef_gh_ij" the positions found are 6, 9, 12 and 15. These give
      // authority "ab", resource "cd", type "ef", data source "gh" and product code "ij".
      if((p=sourceURIStr.indexOf('/',SMI_STR_LEN)) > 0)
      {  //separator char found; start of resource ID in calculated pos.
        authorityIDPos = p;   //save position of authority identifier
        if((p=sourceURIStr.indexOf('#',authorityIDPos)) > 0)
        {  //separator char found; start of resource en. in calculated pos.
          resourceIDPos = p;    //save position of resource identifier
          if((p=sourceURIStr.indexOf('_',resourceIDPos)) > 0)
          {  //separator char found; start of data-source in calculated pos.
            resourceTypePos = p;  //save position of resource type
            // The search starts after the first '_', so any later underscores stay in the product
            // code. For example "..._gh_i_j" gives product code "i_j".
            if((p=sourceURIStr.indexOf('_',resourceTypePos+1)) > 0)
            {  //separator char found; start of product code in calculated pos.
              dataSourcePos = p;  //save position of data source
              productCodeFlag = true;
            }
            else
            {  //data-source element extends to end of string
              dataSourcePos = sourceURIStr.length();
              productCodeFlag = false;
            }
          }
          else
          {  //resource-type element extends to end of string
            resourceTypePos = sourceURIStr.length();
            // Positions after the missing separator are set to 0 so that the getters' ordering
            // checks fail and return null.
            dataSourcePos = 0;
            productCodeFlag = false;
          }
        }
        else
        {  //resource-ID element extends to end of string
          resourceIDPos = sourceURIStr.length();
          resourceTypePos = 0;
          dataSourcePos = 0;
          productCodeFlag = false;
        }
      }
      else
      {  //no "/" separator; authority-ID element extends to end of string
        authorityIDPos = sourceURIStr.length();
        resourceIDPos = 0;
        resourceTypePos = 0;
        dataSourcePos = 0;
        productCodeFlag = false;
      }
    }
    else
    {  //source URI is null or does not start with "smi:"
      authorityIDPos = 0;
      resourceIDPos = 0;
      resourceTypePos = 0;
      dataSourcePos = 0;
      productCodeFlag = false;
    }
  }

  /**
   * Returns source URI string from which resource identifiers are extracted.
   * @return Source URI string from which resource identifiers are extracted.
   */
  public String getSourceURIStr()
  {
    return sourceURIStr;
  }

  /**
   * Returns the resource authority identifier extracted from the source URI
   * string.
   * @return the resource authority identifier, or null if none found.
   */
  public String getAuthorityIDStr()
  {
    return ((authorityIDPos > 0) ?
             sourceURIStr.substring(SMI_STR_LEN,authorityIDPos) : null);
  }

  /**
   * Returns the resource identifier extracted from the source URI
   * string.
   * @return the resource identifier, or null if none found.
   */
  public String getResourceIDStr()
  {
    return ((authorityIDPos > 0 && resourceIDPos > authorityIDPos) ?
             sourceURIStr.substring(authorityIDPos+1,resourceIDPos) : null);
  }

  /**
   * Returns the local event identifier extracted from the source URI
   * string (everything after the "#" character).
   * @return the local event identifier, or null if none found.
   */
  public String getLocalIDStr()
  {
    // Returns everything after '#', underscores included. In the example above this is "ef_gh_ij".
    return ((resourceIDPos > 0 && resourceTypePos > resourceIDPos) ?
             sourceURIStr.substring(resourceIDPos+1) : null);
  }

  /**
   * Returns the resource-type extracted from the source URI
   * string.
   * @return the resource-type, or null if none found.
   */
  public String getResourceTypeStr()
  {
    return ((resourceIDPos > 0 && resourceTypePos > resourceIDPos) ?
             sourceURIStr.substring(resourceIDPos+1,resourceTypePos) : null);
  }

  /**
   * Returns the data-source identifier extracted from the source URI
   * string.
   * @return the data-source identifier, or null if none found.
   */
  public String getDataSourceStr()
  {
    return ((resourceTypePos > 0 && dataSourcePos > resourceTypePos) ?
             sourceURIStr.substring(resourceTypePos+1,dataSourcePos) : null);
  }

  /**
   * Returns the last "product code" identifier extracted from the source URI
   * string.
   * @return the last "product code" identifier, or null if none found.
   */
  public String getProductCodeStr()
  {
    // This is non-null only when a second '_' was found after the resource type, and only if that
    // '_' is not the last character.
    return ((productCodeFlag && dataSourcePos > 0 &&
                        dataSourcePos < sourceURIStr.length()-1) ?
         sourceURIStr.substring(dataSourcePos+1) : null);
  }
}
