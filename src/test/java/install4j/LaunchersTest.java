/*
 * Runs the main methods of the updater and uninstaller launchers through VersionPrintersTest.run
 * and compares the text returned for each with the expected message.
 */
package install4j;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendalia.VersionPrintersTest;
import org.junit.jupiter.api.Test;

/** The installer launchers start the installer stand-ins. */
class LaunchersTest {
  @Test
  void updaterAndUninstallerLaunchersStart() {
    assertEquals("Updater stand-in (launcher 786): no installer runtime here, nothing was downloaded or installed",
        VersionPrintersTest.run(() -> App4010180237Id786.main(new String[0])));
    assertEquals("Uninstaller stand-in (launcher uninstaller): no installer runtime here, nothing was removed",
        VersionPrintersTest.run(() -> Uninstaller4010180237.main(new String[0])));
  }
}
