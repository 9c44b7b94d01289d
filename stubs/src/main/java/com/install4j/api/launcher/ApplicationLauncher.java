/*
 * Stand-in for the installer runtime's API to launch an installer application such as the
 * updater (the installer runtime is not served by any registry): runs the updater stand-in
 * with the given launcher id and reports its exit to the callback.
 */
package com.install4j.api.launcher;

import com.install4j.runtime.installer.Application;

public class ApplicationLauncher {
  public interface Callback {
    void exited(int exitValue);

    void prepareShutdown();
  }

  public static void launchApplication(String launcherId, String[] args, boolean blocking,
      Callback callback) {
    Runnable run = () -> {
      System.setProperty("install4j.launcherId", launcherId);
      Application.main(args == null ? new String[0] : args);
      if (callback != null) {
        callback.exited(0);
      }
    };
    if (blocking) {
      run.run();
    } else {
      new Thread(run, "ApplicationLauncher-" + launcherId).start();
    }
  }
}
