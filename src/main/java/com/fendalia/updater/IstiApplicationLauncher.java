/*
 * Adapts the install4j ApplicationLauncher to IstiUpdater: update launches the application with
 * the given id and reports its exit, its shutdown request or a launch failure to the handler as a
 * Reason and value.
 */
package com.fendalia.updater;

import com.install4j.api.launcher.ApplicationLauncher;

import java.util.Objects;

public class IstiApplicationLauncher implements IstiUpdater {

    @Override
    public void update(String id, IstiUpdaterCallbackHandler handler) {
        // A null id or handler throws NullPointerException here, before the try, so it never
        // reaches the handler as FAILED.
        Objects.requireNonNull(id);
        Objects.requireNonNull(handler);
        try {
            ApplicationLauncher.Callback cb = new ApplicationLauncher.Callback() {
                @Override
                public void exited(int exitValue) {
                    handler.callback(IstiApplicationLauncher.this,
                            IstiUpdaterCallbackHandler.Reason.EXITED, exitValue);
                }

                @Override
                public void prepareShutdown() {
                    // The value is 0 because no value goes with this reason.
                    handler.callback(IstiApplicationLauncher.this,
                            IstiUpdaterCallbackHandler.Reason.SHUTDOWN, 0);
                }
            };
            ApplicationLauncher.launchApplication(id, null, false, cb);
        } catch (Exception ex) {
            // Launch exceptions are not rethrown; the caller learns of them only through this
            // FAILED callback.
            handler.callback(this, IstiUpdaterCallbackHandler.Reason.FAILED, ex);
        }
    }
}
