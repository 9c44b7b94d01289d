package com.fendalia.util.propertyeditor;

/**
 * Class LoginInformation holds a username and password, usable as the
 * value of a configuration property.  When 'isEncrypted()' is 'true' the
 * password text is already encrypted; otherwise it is clear text and
 * 'getEncryptedPasswordText()' encrypts it via the subclass method
 * 'createEncryptedPassword()'.  The login-information text form (returned
 * by 'toString()' and accepted by the single-string constructor) is the
 * username and the encrypted password separated by a comma.
 */
public abstract class LoginInformation
{
  /** Separator between username and encrypted password in the text form. */
  public static final char SEPARATOR_CHAR = ',';
  private String usernameText = "";
  private String passwordText = "";
  private boolean encryptedFlag = false;
  private String encryptedPasswordText = null;
  private String loginInfoText = null;

  /**
   * Constructor that accepts no arguments.
   */
  public LoginInformation()
  {
  }

  /**
   * Constructor that accepts a login information text string (username
   * and encrypted password separated by a comma, as made by 'toString()').
   * @param loginInfoText a single string to be set into the
   * login information.
   */
  public LoginInformation(String loginInfoText)
  {
    final int pos;
    if(loginInfoText != null)
    {
      if((pos=loginInfoText.lastIndexOf(SEPARATOR_CHAR)) >= 0)
      {  //separator found; split username and encrypted password
        usernameText = loginInfoText.substring(0,pos);
        passwordText = loginInfoText.substring(pos+1);
        encryptedFlag = true;
      }
      else
        usernameText = loginInfoText;
    }
  }

  /**
   * Constructor that accepts an initial username and clear-text password.
   * @param usernameText the username.
   * @param passwordText the clear-text password.
   */
  public LoginInformation(String usernameText, String passwordText)
  {
    this(usernameText,passwordText,false);
  }

  /**
   * Constructor that accepts an initial username, password and
   * 'isEncrypted' state.
   * @param usernameText the username.
   * @param passwordText the password.
   * @param isEncryptedFlag true for an encrypted password; false for
   * a clear-text password.
   */
  public LoginInformation(String usernameText, String passwordText,
                                                      boolean isEncryptedFlag)
  {
    this.usernameText = (usernameText != null) ? usernameText : "";
    setPasswordText(passwordText,isEncryptedFlag);
  }

  /**
   * Returns the 'isEncrypted' flag.
   * @return true if the password text is encrypted; false if clear text.
   */
  public boolean isEncrypted()
  {
    return encryptedFlag;
  }

  /**
   * Returns the username.
   * @return The username text.
   */
  public String getUsernameText()
  {
    return usernameText;
  }

  /**
   * Returns the password text (encrypted if 'isEncrypted()' is true).
   * @return The password text.
   */
  public String getPasswordText()
  {
    return passwordText;
  }

  /**
   * Sets the password text.
   * @param passwordText the password text.
   * @param isEncryptedFlag true if the given text is encrypted; false for
   * clear text.
   */
  public void setPasswordText(String passwordText, boolean isEncryptedFlag)
  {
    this.passwordText = (passwordText != null) ? passwordText : "";
    encryptedFlag = isEncryptedFlag;
    clearEncryptedPassword();
    clearLoginInfoText();
  }

  /**
   * Returns the encrypted password, creating it (once) from the clear text
   * if needed.
   * @return The encrypted password text.
   */
  public String getEncryptedPasswordText()
  {
    if(encryptedFlag)
      return passwordText;
    if(encryptedPasswordText == null)
      encryptedPasswordText = createEncryptedPassword();
    return encryptedPasswordText;
  }

  /**
   * Clears the stored encrypted password, so it is created again when
   * next needed.
   */
  public void clearEncryptedPassword()
  {
    encryptedPasswordText = null;
  }

  /**
   * Clears the stored login information text, so it is created again when
   * next needed.
   */
  public void clearLoginInfoText()
  {
    loginInfoText = null;
  }

  /**
   * Returns the login information text:  the username and the encrypted
   * password separated by a comma.
   * @return The login information text.
   */
  public String toString()
  {
    if(loginInfoText == null)
      loginInfoText = usernameText + SEPARATOR_CHAR + getEncryptedPasswordText();
    return loginInfoText;
  }

  /**
   * Copies login-information resource parameters from a specified object
   * to this object.
   * @param srcInfoObj LoginInformation object from which parameters will
   * be copied.
   */
  protected void copyLoginInfoResources(LoginInformation srcInfoObj)
  {
    usernameText = srcInfoObj.usernameText;
    passwordText = srcInfoObj.passwordText;
    encryptedFlag = srcInfoObj.encryptedFlag;
    encryptedPasswordText = srcInfoObj.encryptedPasswordText;
    loginInfoText = srcInfoObj.loginInfoText;
  }

  /**
   * Creates the encrypted form of the current clear-text password.
   * @return A password string encrypted in an application-dependent way.
   */
  protected abstract String createEncryptedPassword();
}
