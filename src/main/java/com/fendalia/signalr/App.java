package com.fendalia.signalr;

/**
 * Prints the application name and version.
 */
public class App {

    /**
     * Application entry point.
     * @param args the command line arguments.
     */
    public static void main(String[] args) {
        // Prints "null" as the version when neither the jar manifest nor the resource supplies
        // one.
        System.out.printf("%s Version %s\n", Version.getName(), Version.getVersion());
    }
}
