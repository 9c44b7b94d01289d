/*
 * Checks that QWServerLoginInformation turns a plain password into encrypted text through
 * setTwoWayEncryptionFlag. It also checks that a login built from encrypted text (third argument
 * true) gets the plain password back only when that text was made with this host's name and IP.
 */
package com.fendalia.quakewatch.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.quakewatch.encryptdecrypt.QWEncryptDecrypt;
import com.fendalia.quakewatch.util.QWServerLoginInformation;

import org.junit.jupiter.api.Test;

/** The password is kept encrypted with the host-bound two-way scheme. */
class ServerLoginInformationTest
{
  @Test
  void twoWayEncryptedPasswordComesBackOnSameHost()
  {
    final QWServerLoginInformation login = new QWServerLoginInformation("alice", "s3cret");
    // The call is expected to return true when the conversion succeeds.
    assertTrue(login.setTwoWayEncryptionFlag(true));
    final String enc = login.getEncryptedPasswordText();
    assertNotEquals("s3cret", enc);
    // The third argument marks the given text as already encrypted.
    final QWServerLoginInformation loaded = new QWServerLoginInformation("alice", enc, true);
    assertTrue(loaded.isEncrypted());
    assertTrue(loaded.setTwoWayEncryptionFlag(true));
    assertEquals("s3cret", loaded.getPasswordText());
    assertFalse(loaded.isEncrypted());
    assertEquals("s3cret", loaded.getTransEncPwd());
  }

  @Test
  void passwordEncryptedOnOtherHostIsNotDecrypted()
  {
    final QWServerLoginInformation local = new QWServerLoginInformation();
    // The text is encrypted with a changed host name but this host's IP, so only the name differs
    // from what decryption uses.
    final String enc = new QWEncryptDecrypt("other-" + local.getLocalHostNameString(),
                                            local.getLocalHostIPString()).encrypt("s3cret");
    final QWServerLoginInformation loaded = new QWServerLoginInformation("alice", enc, true);
    // Decryption is expected to fail and leave the stored text unchanged rather than replace it.
    assertFalse(loaded.setTwoWayEncryptionFlag(true));
    assertEquals(enc, loaded.getPasswordText());
  }
}
