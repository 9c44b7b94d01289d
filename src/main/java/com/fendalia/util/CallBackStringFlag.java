package com.fendalia.util;

/**
 * Interface CallBackStringFlag is a call-back taking a string and
 * returning a flag.
 */
public interface CallBackStringFlag
{
  /**
   * The call-back method.
   * @param str the string parameter.
   * @return the result flag.
   */
  public boolean callBackFlagMethod(String str);
}
