/*
 * Status texts for the login display, plus the length of the longer failure text, which a display
 * can use to fit either failure message.
 */
package com.fendalia.quakewatch.login;

public interface QWLoginConst {
    /* login status text */
    static final String LOGGED_IN_TEXT = "Logged in";
    static final String NOT_LOGGED_IN_TEXT = "Not logged in";
    static final String LOGIN_IN_PROGRESS_TEXT = "Login in progress";
    static final String LOGIN_FAILURE_INVALID_TEXT = "Login failed, the username or password is invalid";
    static final String LOGIN_FAILURE_TEXT = "Login failed, see log file for details";
    /**
     * Computed from the texts so it stays correct if either text changes: 49 for the
     * invalid-credentials text against 38 for the other, giving 49.
     */
    static final int LOGIN_FAILURE_TEXT_MAX_LENGTH = Math
            .max(LOGIN_FAILURE_INVALID_TEXT.length(),
                    LOGIN_FAILURE_TEXT.length());
    static final String LOGIN_STATUS_TEXT = "Login Status";

}
