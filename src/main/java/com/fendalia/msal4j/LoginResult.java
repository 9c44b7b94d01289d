/*
 * Outcome of a login as a token and warning text, where a non-empty token means logged in.
 */
package com.fendalia.msal4j;

public interface LoginResult {

	public static final String LOGGED_IN_TEXT = "Logged in";

	public static final String NOT_LOGGED_IN_TEXT = "Not logged in";

	public String getToken();

	public String getWarning();

	/**
	 * A null token would throw NullPointerException here.
	 */
	public default boolean isLoggedIn() {

		return !getToken().isEmpty();
	}
}
