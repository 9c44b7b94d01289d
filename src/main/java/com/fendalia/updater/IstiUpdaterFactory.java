package com.fendalia.updater;

/**
 * Factory Producer for ISTI Updaters.
 */
public class IstiUpdaterFactory {

    /**
     * The holder's static block runs on the first getInstance call. Class initialization
     * guarantees it runs only once.
     */
    private static class Holder {
        private final static IstiUpdater istiUpdater;
        static {
            IstiUpdater dup = null;
            try {
                String cn = "com.install4j.api.launcher.ApplicationLauncher";
                boolean initialize = false;
                ClassLoader loader = IstiUpdaterFactory.class.getClassLoader();
                // With initialize set to false, this only checks that the install4j class is
                // present, without running its static initializers. If the class is absent, the
                // instance stays null.
                Class.forName(cn, initialize, loader);
                dup = new IstiApplicationLauncher();
            } catch (Exception ignored) {
            }
            istiUpdater = dup;
        }
    }

    /**
     * Returns the ISTI Updater instance if available, else returns null.
     * @return the ISTI Updater instance if available, else returns null.
     */
    public static IstiUpdater getInstance() {
        return Holder.istiUpdater;
    }
}
