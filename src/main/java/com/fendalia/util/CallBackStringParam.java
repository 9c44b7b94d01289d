package com.fendalia.util;

/**
 * Interface CallBackStringParam is a call-back taking a string.
 */
public interface CallBackStringParam
{
  /**
   * The call-back method.
   * @param str the string parameter.
   */
  public void callBackMethod(String str);
}
