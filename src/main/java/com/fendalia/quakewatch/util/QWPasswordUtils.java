package com.fendalia.quakewatch.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * Class QWPasswordUtils creates the password strings used by
 * 'QWServerLoginInformation':  the standard password (a digest of the
 * username and password), the memory-encryption key (a digest of the
 * local host name and IP) and the memory-encrypted form of the standard
 * password, which is turned back into the standard password for transfer.
 */
public class QWPasswordUtils
{
  /**
   * Private constructor; this class holds only static methods.
   */
  private QWPasswordUtils()
  {
  }

  /**
   * Creates the standard password string for the given login.
   * @param userStr the username.
   * @param pwdStr the clear-text password.
   * @return The standard password string (hex digest).
   */
  public static String createStandardPwd(String userStr,String pwdStr)
  {
    return HexFormat.of().formatHex(digest(userStr + ':' + pwdStr));
  }

  /**
   * Creates the memory-encryption key string for the given host.
   * @param hostNameStr the local host name.
   * @param hostIPStr the local host IP string.
   * @return The memory-encryption key string (hex digest).
   */
  public static String createMemEncKey(String hostNameStr,String hostIPStr)
  {
    return HexFormat.of().formatHex(digest(hostNameStr + '/' + hostIPStr));
  }

  /**
   * Encrypts a standard password with a memory-encryption key.
   * @param memEncKeyStr the memory-encryption key string.
   * @param standardPwdStr the standard password string.
   * @return The encrypted password string (hex).
   */
  public static String createEncPwd(String memEncKeyStr,String standardPwdStr)
  {
    return HexFormat.of().formatHex(maskBytes(memEncKeyStr,
                          standardPwdStr.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * Creates the password string for transfer from an encrypted password:
   * the standard password it was made from.
   * @param memEncKeyStr the memory-encryption key string used to encrypt it.
   * @param encPwdStr the encrypted password string.
   * @return The standard password string, or an empty string if the
   * encrypted password is not in the expected form.
   */
  public static String createTransEncPwd(String memEncKeyStr,String encPwdStr)
  {
    try
    {
      return new String(maskBytes(memEncKeyStr,HexFormat.of().parseHex(
                                       encPwdStr)),StandardCharsets.UTF_8);
    }
    catch(IllegalArgumentException ex)
    {  //not a hex string
      return "";
    }
  }

  /**
   * XORs the given bytes with a key stream made of chained digests of the key.
   * @param keyStr the key string.
   * @param dataBytes the data bytes (changed in place).
   * @return The given data bytes.
   */
  private static byte[] maskBytes(String keyStr,byte[] dataBytes)
  {
    byte[] blockBytes = digest(keyStr);
    for(int i = 0;i < dataBytes.length;++i)
    {
      if(i > 0 && i % blockBytes.length == 0)     //if block used up then
        blockBytes = digest(keyStr + HexFormat.of().formatHex(blockBytes));
      dataBytes[i] ^= blockBytes[i % blockBytes.length];
    }
    return dataBytes;
  }

  /**
   * Returns the SHA-256 digest of the given string.
   * @param str the string to use.
   * @return The digest bytes.
   */
  private static byte[] digest(String str)
  {
    try
    {
      return MessageDigest.getInstance("SHA-256").digest(
                                       str.getBytes(StandardCharsets.UTF_8));
    }
    catch(java.security.NoSuchAlgorithmException ex)
    {  //every Java platform has SHA-256
      throw new IllegalStateException(ex);
    }
  }
}
