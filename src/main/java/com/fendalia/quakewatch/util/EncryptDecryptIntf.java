package com.fendalia.quakewatch.util;

/**
 * Interface EncryptDecryptIntf defines a two-way (reversible) string
 * encryption scheme.  Implementations are loaded by name and built with
 * two key strings.
 */
public interface EncryptDecryptIntf
{
  /**
   * Encrypts the given string.
   * @param dataStr the clear-text string.
   * @return The encrypted string, or null if the string could not be
   * encrypted.
   */
  public String encrypt(String dataStr);

  /**
   * Decrypts the given string.
   * @param dataStr the encrypted string.
   * @return The clear-text string, or null if the string could not be
   * decrypted.
   */
  public String decrypt(String dataStr);

  /**
   * Determines if the given string has the form of a string encrypted
   * by this scheme.
   * @param dataStr the string to check.
   * @return true if the given string has the form of an encrypted string;
   * false if not.
   */
  public boolean isEncryptStr(String dataStr);
}
