/*
 * Adds an encrypted login item to a fresh CfgProperties, types a user name and password into the
 * sheet's two fields and presses OK. It then stores the properties as text and loads that text
 * into a second CfgProperties. The stored text must name the user but not contain the password,
 * and the reloaded item must give back both.
 */
package com.fendalia.util.propertyeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Server login entered in the settings sheet is stored encrypted and read back. */
class PropEditorLoginTest
{
  private static CfgPropItem addLogin(CfgProperties props)
  {
    // Used for both property sets, so the name, value type and group match when the stored text is
    // loaded into the second.
    return props.add("serverLogin", EncryptedLoginInformation.getEncryptedLoginInformation()).
                                                                  setGroupSelObj("Config");
  }

  @Test
  void loginEnteredInSheetIsStoredEncryptedAndReloaded() throws Exception
  {
    final CfgProperties props = new CfgProperties();
    final CfgPropItem loginProp = addLogin(props);
    final CfgPropertyInspector[] insp = new CfgPropertyInspector[1];
    // All the steps run in one event-thread task, so OK has committed before invokeAndWait
    // returns.
    SwingUtilities.invokeAndWait(() -> {
      insp[0] = new CfgPropertyInspector(props);
      insp[0].showDialog(null, "settings", "Settings", false, false);
      final List<JTextField> fields = PropEditorUi.findAll(insp[0], JTextField.class);
      // The first field is the user name; the second is the JPasswordField holding the password.
      fields.get(0).setText("user@example.org");
      ((JPasswordField)fields.get(1)).setText("s3cret");
      PropEditorUi.findButton(insp[0], "OK").doClick();
    });
    final EncryptedLoginInformation info = (EncryptedLoginInformation)loginProp.getValue();
    assertEquals("user@example.org", info.getUserName());
    assertEquals("s3cret", info.getPasswordChars().toString());

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    props.store(out, null, false, false, false);
    final String text = out.toString();
    // The user name is stored in clear, followed by a comma and the rest of the value.
    assertTrue(text.contains("serverLogin = user@example.org,"), text);
    assertFalse(text.contains("s3cret"), text);

    final CfgProperties props2 = new CfgProperties();
    final CfgPropItem loginProp2 = addLogin(props2);
    // load reports failure as false, and the reason from getErrorMessage becomes the assertion
    // message.
    assertTrue(props2.load(text), props2.getErrorMessage());
    final EncryptedLoginInformation info2 = (EncryptedLoginInformation)loginProp2.getValue();
    assertEquals("user@example.org", info2.getUserName());
    assertEquals("s3cret", info2.getPasswordChars().toString());
  }
}
