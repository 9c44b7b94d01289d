package com.fendalia.util;

/**
 * Interface Archivable marks objects that can be written to and rebuilt
 * from an archived string form.
 */
public interface Archivable
{
  /**
   * Dummy parameter type for constructors that build an object from its
   * archived string, so that they do not clash with other constructors
   * taking one string.
   */
  public static class Marker
  {
    /**
     * Creates a marker object.
     */
    public Marker()
    {
    }
  }
}
