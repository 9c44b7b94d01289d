package com.fendalia.omutil;

import java.util.Date;

/**
 * A LayerDate is a Layer class that is capable of returning a
 * Date object.
 */
public interface IstiLayerDate {

  /** Property flag string to set date layer was created. */
  public static final String DateCreatedProperty = "dateCreated";

  /**
   * Gets the Java Date object that describes when this Layer
   * was created.
   * 
   * @return the date when the Layer was created.
   */
  public Date getDateCreated();

  /** Description of the date-created property. */
  public static final String DateCreatedPropertyInfo =
                                            "The date this layer was created.";
}
