/*
 * Holds a shared empty-string constant that implementing classes use by its bare name.
 */
package com.fendalia.msal4j;

public interface LoginConst {

	public static final String EMPTY_STRING = "";
}
