/*
 * Entry point matching the launcher with id 786 except for its launcherId, 921: it sets two system
 * properties, then passes the same fixed settings and the command-line arguments to
 * UnixLauncher.start.
 */
package install4j;

import com.install4j.runtime.launcher.UnixLauncher;

public final class App4010180237Id921 {
    
    private App4010180237Id921() {
    }

    public static void main(String[] args) {
        // This id is the only value that differs from the 786 launcher.
        System.setProperty("install4j.launcherId", "921");
System.setProperty("install4j.swt", "false");
UnixLauncher.start("com.install4j.runtime.installer.Application", "launch", "c67b37b5", getProperties(), args);
    }

    private static java.util.Properties getProperties() {
        java.util.Properties res = new java.util.Properties();
res.setProperty("10005", "0");
res.setProperty("10011", "1");
res.setProperty("102", "0");
res.setProperty("104", "0");
res.setProperty("106", "1");
res.setProperty("125", "1");
res.setProperty("148", "0");
res.setProperty("158", "0");
res.setProperty("162", "1");
res.setProperty("164", "1");
res.setProperty("169", "0");
// The path is relative, not absolute.
res.setProperty("executablePath", ".install4j/automaticUpdater");
return res;

    }
}
