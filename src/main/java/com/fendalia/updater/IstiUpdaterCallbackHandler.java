package com.fendalia.updater;

/**
 * ISTI Updater Callback Handler.
 */
public interface IstiUpdaterCallbackHandler {

    /**
     * A callback from the {@link IstiUpdater#update} method.
     * @param updater the ISTI Updater instance that issued this callback.
     * @param reason the reason why the ISTI Updater invoked this callback.
     * @param value the value related to the reason, or zero if not related.
     */
    void callback(IstiUpdater updater, Reason reason, Object value);

    /**
     * Reason why the callback was invoked.
     */
    enum Reason {
        /**
         * The value type depends on the reason: a boxed int exit code for EXITED, the exception
         * for FAILED, and 0 for SHUTDOWN. Handlers must check the type before casting.
         */
        EXITED,    // the updater process has exited. The value is the value returned by the update process.
        FAILED,    // launching the updater failed. The value is the exception.
        SHUTDOWN   // the application should be shutdown so the application launcher can restart
    }

}
