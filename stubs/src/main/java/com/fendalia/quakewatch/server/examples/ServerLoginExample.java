/*
 * Stand-in for the QuakeWatch server (not part of this project) keeping a
 * login: 'QWServerLoginInformation' stores the password encrypted with the
 * host-bound two-way scheme ('QWEncryptDecrypt') and gives it back on the
 * same host.  Usage:  ServerLoginExample username password
 */
package com.fendalia.quakewatch.server.examples;

import com.fendalia.quakewatch.util.QWServerLoginInformation;

public class ServerLoginExample
{
  public static void main(String[] args)
  {
    final QWServerLoginInformation loginObj =
                                    new QWServerLoginInformation(args[0],args[1]);
    System.out.println("two-way encryption:  " + loginObj.setTwoWayEncryptionFlag(true));
    final String encPwdStr = loginObj.getEncryptedPasswordText();
    System.out.println("stored login:  " + loginObj);
    final QWServerLoginInformation readObj =
                             new QWServerLoginInformation(args[0],encPwdStr,true);
    System.out.println("decrypted on load:  " + readObj.setTwoWayEncryptionFlag(true));
    System.out.println("password:  " + readObj.getPasswordText() +
                                  ", encrypted=" + readObj.isEncrypted());
  }
}
