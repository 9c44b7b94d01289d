package com.fendalia.util;

/**
 * Class ErrorMessageMgr holds an error-message string; it is a base class
 * for classes that report errors through 'getErrorMessageString()'.
 */
public class ErrorMessageMgr
{
  private String errorMessageString = null;

  /**
   * @return the current error-message string, or null if none.
   */
  public synchronized String getErrorMessageString()
  {
    return errorMessageString;
  }

  /**
   * Sets the current error-message string.
   * @param str the error-message string, or null for none.
   */
  public synchronized void setErrorMessageString(String str)
  {
    errorMessageString = str;
  }
}
