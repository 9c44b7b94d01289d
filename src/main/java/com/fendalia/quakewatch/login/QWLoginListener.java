package com.fendalia.quakewatch.login;

import java.util.EventListener;

/**
 * This listener detects login process changes.
 */
@FunctionalInterface
public interface QWLoginListener extends EventListener {
    /**
     * Update login state.
     * 
     * @param status Login status.
     */
    public void loginChange(String status);
}
