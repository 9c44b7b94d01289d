package com.fendalia.util.propertyeditor;

import com.fendalia.util.AbstractEncryptFactory;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Class EncryptedLoginInformation is login information whose password is
 * kept encrypted (AES, via 'AbstractEncryptFactory') in its text form, so
 * it can be stored in a configuration file.  The key is derived from a
 * passphrase and salt of this class plus the name of the OS user.
 */
public class EncryptedLoginInformation extends LoginInformation
{
  /** Encryptor for passwords. */
  private static final AbstractEncryptFactory encryptFactoryObj =
                                                     new LoginEncryptFactory();

  /**
   * Creates login information with an empty username and password.
   * @return A new EncryptedLoginInformation object.
   */
  public static EncryptedLoginInformation getEncryptedLoginInformation()
  {
    return new EncryptedLoginInformation();
  }

  /**
   * Constructor that accepts no arguments.
   */
  public EncryptedLoginInformation()
  {
  }

  /**
   * Constructor that accepts a login information text string (as made by
   * 'toString()').
   * @param loginInfoText the username and encrypted password separated by
   * a comma.
   */
  public EncryptedLoginInformation(String loginInfoText)
  {
    super(loginInfoText);
  }

  /**
   * Constructor that accepts a username and clear-text password.
   * @param usernameText the username.
   * @param passwordText the clear-text password.
   */
  public EncryptedLoginInformation(String usernameText, String passwordText)
  {
    super(usernameText,passwordText);
  }

  /**
   * Returns the username.
   * @return The username.
   */
  public String getUserName()
  {
    return getUsernameText();
  }

  /**
   * Returns the clear-text password.
   * @return The password characters (empty if decryption failed).
   */
  public CharSequence getPasswordChars()
  {
    final String str = getPasswordText();
    if(!isEncrypted() || str.isEmpty())
      return str;
    return StandardCharsets.UTF_8.decode(
                               ByteBuffer.wrap(encryptFactoryObj.decryptBytes(str)));
  }

  /**
   * Creates the encrypted form of the current clear-text password.
   * @return The encrypted password text ("" for an empty password).
   */
  protected String createEncryptedPassword()
  {
    final String str = getPasswordText();
    if(str.isEmpty())
      return str;
    return new String(encryptFactoryObj.encryptBytes(
              encryptFactoryObj.getBytes(str)),StandardCharsets.UTF_8);
  }

  /**
   * Encryptor with the key material of this class.
   */
  private static class LoginEncryptFactory extends AbstractEncryptFactory
  {
    LoginEncryptFactory()
    {
      setAddUserName(true);       //key differs per OS user
    }

    protected char[] getPw()
    {
      return "QuakeWatch client server-login password".toCharArray();
    }

    protected byte[] getSalt()
    {
      return getBytes("com.fendalia.util.propertyeditor.EncryptedLoginInformation");
    }
  }
}
