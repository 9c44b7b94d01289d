/*
 * Stand-in for the installer runtime's updater application (the installer runtime is not served
 * by any registry): a plain program that says what it is; it has no update server to ask.
 */
package com.install4j.runtime.installer;

public class Application {
  public static void main(String[] args) {
    System.out.println("Updater stand-in (launcher " + System.getProperty("install4j.launcherId")
        + "): no installer runtime here, nothing was downloaded or installed");
  }
}
