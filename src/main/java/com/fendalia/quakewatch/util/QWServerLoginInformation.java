package com.fendalia.quakewatch.util;

import com.fendalia.util.UtilFns;
import com.fendalia.util.propertyeditor.LoginInformation;

import java.lang.reflect.Constructor;
import java.net.InetAddress;

/**
 * Class QWServerLoginInformation contains a username and password
 * for use with requesting a server connection.  The 'isEncrypted' flag
 * can be set, indicating that the password is encrypted.
 * When the 'isEncrypted()' method returns 'true', the method
 * 'getEncryptedPasswordText()' can be used to obtain a password
 * string which is encrypted in an application-dependent way.
 */
public class QWServerLoginInformation extends LoginInformation
{
  private String localHostNameString = "";
  private String localHostIPString = "";
  private EncryptDecryptIntf twoWayEncryptDecryptObj = null;
  private boolean twoWayEncryptionFlag = false;
  /**
   * Memory encryption key last built from the local host name and IP, or null once host values
   * change or two-way encryption is turned off.
   */
  private String memEncKeyStr = null;
  private String standEncPwdStr = null;
  /**
   * Cached result of getTransEncPwd(). A non-null value means a transfer password was already
   * built from the current host strings.
   */
  private String transEncPwdStr = null;
  /**
   * Set once by every constructor. It is true only when the constructor was handed a
   * standard-encrypted password, and then getTransEncPwd() returns its cached value without
   * re-checking the local host.
   */
  private final boolean standEncPwdGivenFlag;
  private final StringBuffer localHostAddrInfoBuff = new StringBuffer();

  /**
   * Constructor that accepts no arguments.
   */
  public QWServerLoginInformation()
  {
    super();
    // Host name and IP must be known before any key is derived, since both the memory key and the
    // two-way object are built from them.
    setupLocalHostStrings();
    standEncPwdGivenFlag = false;
  }

  /**
   * Constructor that accepts an initial login information text string.
   * (Only applicable when 'isEncrypted' is 'false'.)
   * @param loginInfoText a single string to be set into the
   * login information.
   */
  public QWServerLoginInformation(String loginInfoText)
  {
    super(loginInfoText);
    setupLocalHostStrings();
    standEncPwdGivenFlag = false;
  }

  /**
   * Constructor that accepts an initial username and password for
   * this login information.
   * @param usernameText a string to be set into the login information
   * as the username.
   * @param passwordText a string to be set into the login information
   * as the password.
   */
  public QWServerLoginInformation(String usernameText, String passwordText)
  {
    super(usernameText,passwordText);
    setupLocalHostStrings();
    standEncPwdGivenFlag = false;
  }

  /**
   * Constructor that accepts an initial username, password and
   * 'isEncrypted' state for this login information.
   * @param usernameText a string to be set into the login information
   * as the username.
   * @param passwordText a string to be set into the login information
   * as the password.
   * @param isEncryptedFlag true for an encrypted password; false for
   * a clear-text password.
   */
  public QWServerLoginInformation(String usernameText, String passwordText,
                                                      boolean isEncryptedFlag)
  {
    super(usernameText,passwordText,isEncryptedFlag);
    setupLocalHostStrings();
    standEncPwdGivenFlag = false;
  }

  /**
   * Constructor that accepts an initial username, encrypted-password
   * flag and password for this login information.
   * @param usernameText a string to be set into the login information
   * as the username.
   * @param standEncPwdFlag true for a standard-encrypted password;
   * false for a clear-text password.
   * @param passwordText a string to be set into the login information
   * as the password.
   */
  public QWServerLoginInformation(String usernameText, boolean standEncPwdFlag,
                                                            String passwordText)
  {
    // A standard-encrypted password is kept out of the superclass, which gets an empty clear-text
    // password. The given string goes to standEncPwdStr, which createEncryptedPassword() then uses
    // instead of deriving one from the username and password.
    super(usernameText,(standEncPwdFlag?"":passwordText),false);
    setupLocalHostStrings();
    if(standEncPwdFlag)
    {  //standard-encrypted password was given
      standEncPwdStr = passwordText;
      standEncPwdGivenFlag = true;
    }
    else    //clear-text password given
      standEncPwdGivenFlag = false;
  }

  /**
   * Sets the two-way encryption flag.  Calling this method with a 'true'
   * argument value to change the state from 'false' to 'true'
   * causes any encrypted password to be decrypted using the two-way
   * scheme, and causes the two-way encryption/decryption object
   * to be created for later use.  If the two-way encryption/decryption
   * object cannot be created then the two-way encryption flag will
   * remain at 'false'.  If the 2-way encryption flag is
   * true upon calling this method with a 'true' argument value, then
   * the call has no effect.  If the 2-way encryption flag is 'true'
   * then calling this method with a 'false' argument value causes
   * any stored encrypted password to be cleared (so the standard
   * scheme will be used), and causes the two-way encryption/decryption
   * object to be nulled.  If the 2-way encryption flag is 'false' upon
   * calling this method with a 'false' argument value, then only the
   * two-way encryption/decryption object is nulled.  When the 2-way
   * encryption flag is 'true' the password in clear-text form will be
   * stored internally, only being encrypted when needed via the 2-way
   * encryption/decryption object.
   * @param flgVal true to turn on 2-way encryption; false to turn
   * off 2-way encryption.
   * @return true if successful; false if not.
   */
  public boolean setTwoWayEncryptionFlag(boolean flgVal)
  {
    if(flgVal)
    {  //setting 2way encryption flag
      try
      {  //encapsulate method calls to catch classloading problems
        if(twoWayEncryptionFlag)   //if already set then
          return true;       //no change needed
        // Drop the cached transfer password so that the next getTransEncPwd() rebuilds it under
        // the two-way scheme.
        transEncPwdStr = null;
  //see if 2-way encrypt/decrypt object can be successfully created
        if(!createTwoWayEncryptDecryptObj(localHostNameString,
                                            localHostIPString))  //if failure
          return false;   //failure; do not set 2-way flag
        // createEncryptedPassword() chooses its scheme from this flag, so it is on before the
        // password is stored again below.
        twoWayEncryptionFlag = true;    //indicate 2-way encryption active
        final String pwdStr;        //convert any encrypted passowrd
        // Only a password flagged as encrypted that the two-way object recognises is decrypted.
        // Any other text is kept as the clear-text password.
        if(isEncrypted() && twoWayEncryptDecryptObj.isEncryptStr(    //to clear
                                               (pwdStr=getPasswordText())))
        {  //password is encrypted; clear text
          final String retStr;   //see if password can be decrypted
          if((retStr=twoWayEncryptDecryptObj.decrypt(pwdStr)) != null)
          {  //able to decrypt password
            // The cached encrypted and login-text forms were built under the standard scheme, so
            // they are cleared to be regenerated from the clear text.
            clearEncryptedPassword();    //clear older stored encrypted pwd
            clearLoginInfoText();        //clear login info string
            setPasswordText(retStr,false);    //store password; not encrypted
            return true;
          }
          // On a decryption failure false is returned, but the two-way flag and object set above
          // stay in place.
          return false;   //decryption error; return failure
        }
//password not encrypted; make sure there is no encrypted password
        clearEncryptedPassword();    //clear any stored encrypted password
        clearLoginInfoText();        //clear login info string
        return true;
      }
      catch(Throwable ex)
      {  //some sort of Java problem; return failure
        // Throwable is caught so that errors raised while using the reflectively loaded class end
        // in a false result rather than propagating.
        ex.printStackTrace();
      }
      return false;
    }
//if we get here then removing 2-way encryption flag
    twoWayEncryptDecryptObj = null;     //null 2-way object
    if(twoWayEncryptionFlag)
    {  //2-way encryption flag is set to true
      twoWayEncryptionFlag = false;   //indicate 2-way encryption inactive
      // The key and transfer password were built under the two-way state, so they are dropped to
      // be rebuilt with the standard scheme.
      memEncKeyStr = null;            //null memory encryption key string
      transEncPwdStr = null;          //null transfer-encrypted password
      clearEncryptedPassword();    //clear any stored encrypted password
      clearLoginInfoText();        //clear login info string
    }
    return true;
  }

  /**
   * Gets the two-way encryption flag.
   * @return The two-way encryption flag.
   */
  public boolean getTwoWayEncryptionFlag()
  {
    return twoWayEncryptionFlag;
  }

  /**
   * Sets up local-host string values.
   */
  private void setupLocalHostStrings()
  {
    // The lookup appends to this buffer, so it is emptied first to hold only the current
    // description.
    localHostAddrInfoBuff.setLength(0);   //clear addr info buffer
    try
    {
      final InetAddress addrObj =      //get local host IP address
              UtilFns.getLocalHostAddrObj(true,localHostAddrInfoBuff);
      localHostNameString = UtilFns.getLocalHostName(addrObj);  //get name
      localHostIPString = getFixedLocalHostIPStr(addrObj);      //get IP
    }
    catch(Throwable ex)
    {  //some sort of Java problem; show error message
      // On failure the name and IP strings keep their previous values (initially empty) and
      // construction still completes.
      System.err.println("QWSErverLoginInformation error setting up local " +
                                                        "host strings:  "+ex);
      ex.printStackTrace();    //send stack trace to 'stderr'
    }
  }

  /**
   * Gets a "fixed" local-host address-IP string value.
   * @param addrObj the address object.
   * @return the local-host address-IP string value, or "(local)" if
   * the address is null, site-local or a fake address.
   */
  private String getFixedLocalHostIPStr(InetAddress addrObj)
  {
    final String str;
    return((addrObj == null || addrObj.isSiteLocalAddress() ||
           UtilFns.isFakeIPAddress((str=UtilFns.getLocalHostIP(addrObj)))) ?
                                                         "(local)" : str);
  }

  /**
   * Gets the IP string of the local host.
   * @return the IP string of the local host.
   */
  public String getLocalHostIPString()
  {
    return localHostIPString;
  }

  /**
   * Gets the name string of the local host.
   * @return the name string of the local host.
   */
  public String getLocalHostNameString()
  {
    return localHostNameString;
  }

  /**
   * Gets a string with information on how the local-host IP address was
   * obtained.
   * @return a string with information on how the local-host IP address
   * was obtained.
   */
  public String getLocalHostAddrInfoStr()
  {
    return localHostAddrInfoBuff.toString();
  }

  /**
   * Returns the password string encrypted for transfer.
   * @return A password string encrypted for transfer.
   */
  public String getTransEncPwd()
  {
    if(transEncPwdStr != null)
    {  //local host name & IP strings have previously been used
      // For a password flagged as encrypted, or one given pre-encrypted to the constructor, the
      // cached value is returned and the host lookup is skipped.
      if(isEncrypted() || standEncPwdGivenFlag)
        return transEncPwdStr;
      final StringBuffer iBuff = new StringBuffer();
//get current local host address info:
      final InetAddress addrObj =      //get local host IP address
              UtilFns.getLocalHostAddrObj(true,iBuff);
      final String hstNameStr = UtilFns.getLocalHostName(addrObj); //get name
      final String hstIPStr = getFixedLocalHostIPStr(addrObj);     //get IP
      // Rebuild only when the name or IP has changed and the new IP string is non-empty. Otherwise
      // the cached value stands.
      if( (!hstNameStr.equals(localHostNameString) ||
                              !hstIPStr.equals(localHostIPString)) &&
                                                     hstIPStr.length() > 0)
      {  //new local host name or IP values found; re-create stored strings
        localHostNameString = hstNameStr;
        localHostIPString = hstIPStr;
        localHostAddrInfoBuff.setLength(0);
        localHostAddrInfoBuff.append(iBuff);
        // The key, encrypted password and login text all derive from the old host values, so each
        // is invalidated.
        memEncKeyStr = null;          //null out memory encryption key-string
        clearEncryptedPassword();    //clear any stored encrypted password
        clearLoginInfoText();        //clear login info string
        // The return value is ignored. On failure the previous two-way object, built from the old
        // host values, stays in use.
        if(twoWayEncryptionFlag)
          createTwoWayEncryptDecryptObj(localHostNameString,localHostIPString);
      }
      else    //local host values unchanged; use previous value
        return transEncPwdStr;
    }
    // Under two-way encryption the transfer password is the stored clear text. Otherwise it
    // combines a fresh memory key with the encrypted password text.
    transEncPwdStr = (twoWayEncryptionFlag) ? getPasswordText() :
                    QWPasswordUtils.createTransEncPwd(         //encr. pwd.
                                  createMemEncKey(),getEncryptedPasswordText());
    return transEncPwdStr;
  }

  /**
   * Creates the memory encryption key string.
   * @return An application-dependant memory encryption key string.
   */
  protected String createMemEncKey()
  {
    // The key is also kept in memEncKeyStr.
    memEncKeyStr = QWPasswordUtils.createMemEncKey(localHostNameString,
                                                      localHostIPString);
    return memEncKeyStr;
  }

  /**
   * Creates a password-encrypted string using current password text.
   * Unless two-way encryption is active, this is implemented using the
   * local host name and IP strings to create the memory encryption key
   * (to customize it to the machine).
   * @return A password string encrypted for this class.
   */
  @Override
  protected String createEncryptedPassword()
  {
    if(!twoWayEncryptionFlag)
    {  //encrypt password using standard scheme
      // Computed only when absent, so a value given to the constructor or computed earlier is
      // reused.
      if(standEncPwdStr == null)
        standEncPwdStr = QWPasswordUtils.createStandardPwd(
                         getUsernameText(),getPasswordText());    //std. pwd.
      return QWPasswordUtils.createEncPwd(createMemEncKey(),standEncPwdStr);
    }
//if we get here then encrypt using 2-way scheme
    final String retStr;
    // A null result from the two-way object is returned as an empty string.
    return ((retStr=twoWayEncryptDecryptObj.encrypt(getPasswordText())) !=
                                                        null) ? retStr : "";
  }

  /**
   * Copies login-information resource parameters from a specified object
   * to this object.
   * @param srcInfoObj LoginInformation object from which parameters will
   * be copied.
   */
  @Override
  public void copyLoginInfoResources(LoginInformation srcInfoObj)
  {
    if(srcInfoObj instanceof QWServerLoginInformation)     //if source object
    {  //is also a 'QWServerLoginInformation' then check 2-way encryption flag
      // The flag is matched before the superclass copy because switching it clears the stored
      // encrypted password and login text. Switching it afterwards would discard what was just
      // copied.
      setTwoWayEncryptionFlag(
                       ((QWServerLoginInformation)srcInfoObj).twoWayEncryptionFlag);
    }
    super.copyLoginInfoResources(srcInfoObj);    //call superclass method
  }

  /**
   * Creates the two-way encryption/decryption object.
   * @param key1Str the internal key #1 string value.
   * @param key2Str the internal key #2 string value.
   * @return true if successful; false if not.
   */
  private boolean createTwoWayEncryptDecryptObj(String key1Str,String key2Str)
  {
    final Class encryptDecryptClassObj;
    try
    {
      // Loading the class by name makes it optional at runtime. If it is absent, false is returned
      // and two-way encryption stays off.
      encryptDecryptClassObj =
                 Class.forName("com.fendalia.quakewatch.encryptdecrypt.QWEncryptDecrypt");
    }
    catch(ClassNotFoundException ex)
    {  //error creating encryption/decryption class instance
      System.err.println("QWServerLoginInformation:  Unable to load needed " +
                                                   "class for two-way encryption");
      return false;
    }
    catch(Throwable ex)
    {  //some sort of Java problem; return false
      ex.printStackTrace();
      return false;
    }
    try
    {
      // The class needs a public (String,String) constructor and must implement
      // EncryptDecryptIntf. Any failure, including a failed cast, is caught and yields false, and
      // the field is assigned only on success.
      final Constructor constObj = encryptDecryptClassObj.getConstructor(
                                                  new Class[] {String.class,
                                                                String.class});
      twoWayEncryptDecryptObj = (EncryptDecryptIntf)
                        constObj.newInstance(new Object[] {key1Str,key2Str});
      return true;
    }
    catch(Throwable ex)
    {  //some sort of Java problem; return false
      ex.printStackTrace();
    }
    return false;
  }
}
