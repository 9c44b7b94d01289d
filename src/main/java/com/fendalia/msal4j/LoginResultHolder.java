/*
 * LoginResult that stores a token and a warning, turning null into empty strings so isLoggedIn and
 * toString never meet null. The exception constructor gives an empty token and a warning taken
 * from the exception.
 */
package com.fendalia.msal4j;

public class LoginResultHolder implements LoginConst, LoginResult {

	/**
	 * Uses the message, falling back to toString; a NullPointerException with no message yields
	 * "java.lang.NullPointerException".
	 */
	public static String getWarning(final Exception ex) {

		String warning = ex.getMessage();

		if (warning == null) {

			warning = ex.toString();

			if (warning == null) {

				warning = "Exception";
			}
		}

		return warning;
	}

	private final String token;

	private final String warning;

	public LoginResultHolder(final Exception ex) {

		this(EMPTY_STRING, getWarning(ex));
	}

	public LoginResultHolder(String token, String warning) {

		if (token == null) {

			token = EMPTY_STRING;
		}

		if (warning == null) {

			warning = EMPTY_STRING;
		}

		this.token = token;

		this.warning = warning;
	}

	@Override
	public String getToken() {

		return token;
	}

	@Override
	public String getWarning() {

		return warning;
	}

	@Override
	public String toString() {

		// An empty token prints as not logged in with the warning, otherwise as logged in with the
		// token.
		return token.isEmpty() ? NOT_LOGGED_IN_TEXT + ": " + warning : LOGGED_IN_TEXT + ": " + token;
	}
}
