/*
 * Stand-in for the installer runtime's uninstaller (the installer runtime is not served by any
 * registry): a plain program that says what it is; nothing is removed.
 */
package com.install4j.runtime.installer;

public class Uninstaller {
  public static void main(String[] args) {
    System.out.println("Uninstaller stand-in (launcher " + System.getProperty("install4j.launcherId")
        + "): no installer runtime here, nothing was removed");
  }
}
