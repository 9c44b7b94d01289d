package com.fendalia.util;

import java.nio.charset.StandardCharsets;

/**
 * Interface EncryptFactory encrypts and decrypts byte arrays.
 */
public interface EncryptFactory
{
  /** Empty byte array (returned when an operation fails). */
  public static final byte[] EMPTY_BYTES = new byte[0];

  /**
   * Encrypts the bytes.
   * @param bytes the bytes to encrypt.
   * @return the encrypted bytes, or empty bytes if an error occurred.
   */
  public byte[] encryptBytes(byte[] bytes);

  /**
   * Decrypts the text.
   * @param text the encrypted text.
   * @return the decrypted bytes, or empty bytes if an error occurred.
   */
  public byte[] decryptBytes(String text);

  /**
   * Returns the UTF-8 bytes of the text.
   * @param text the text, or null.
   * @return the bytes of the text, or null if the text is null.
   */
  public default byte[] getBytes(String text)
  {
    return (text != null) ? text.getBytes(StandardCharsets.UTF_8) : null;
  }
}
