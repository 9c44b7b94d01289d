/*
 * Holds a check that treats text as an invalid-login message when it ends with "invalid", matched
 * case-sensitively.
 */
package com.fendalia.msal4j;

public class LoginUtils {

	public static boolean isLoginInvalid(final String s) {

		return s.endsWith("invalid");
	}
}
