package com.fendalia.util;

/**
 * Class TwoStringBlock holds two strings.
 */
public class TwoStringBlock
{
  /** The first string. */
  public final String string1;
  /** The second string. */
  public final String string2;

  /**
   * Creates a block.
   * @param string1 the first string.
   * @param string2 the second string.
   */
  public TwoStringBlock(String string1, String string2)
  {
    this.string1 = string1;
    this.string2 = string2;
  }
}
