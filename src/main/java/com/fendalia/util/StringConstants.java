package com.fendalia.util;

/**
 * Interface StringConstants holds string constants; classes implement it
 * to use the names unqualified.
 */
public interface StringConstants
{
  /** The empty string. */
  public static final String EMPTY_STRING = "";
  /** An empty array of strings. */
  public static final String[] EMPTY_STRINGS = new String[0];
}
