package com.fendalia.util.gis;

/**
 * Interface IstiRegionMgrIntf is implemented by an object that keeps and
 * shows the regions in use (the main regions, edited by the user, and
 * auxiliary regions supplied by other objects).
 */
public interface IstiRegionMgrIntf
{
  /**
   * Sets the text form of the main regions (see {@link IstiRegion}).
   * @param regionsStr the regions text.
   */
  public void setMainRegionsStr(String regionsStr);

  /**
   * Adds, replaces or (for a null or empty array) removes the auxiliary
   * regions entry for the given key.
   * @param keyObj the key for the entry.
   * @param regionsArr the regions, or null.
   */
  public void updateAuxRegionsEntry(Object keyObj, IstiRegion[] regionsArr);

  /**
   * Returns a region name that is not yet used, made from the given base name.
   * @param baseNameStr the base name.
   * @return the region name.
   */
  public String checkGenerateRegionName(String baseNameStr);
}
