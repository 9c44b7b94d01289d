/*
 * Bundles a username, a password array and one string per LoginPropKey, parsed from a
 * whitespace-separated key=value string. The constructor rejects any missing, empty or malformed
 * part with IllegalArgumentException, so a built object has a value for every key.
 */
package com.fendalia.msal4j;

public class LoginDetails {

	private final char[] password;

	private final String username;

	/**
	 * One slot per key, indexed by the key's ordinal.
	 */
	private final String[] values = new String[LoginPropKey.values().length];

	public LoginDetails(final String username, final char[] password, final String props) {

		if (username == null) {

			throw new IllegalArgumentException("User name must not be null");
		}

		if (username.length() == 0) {

			throw new IllegalArgumentException("User name must not be empty");
		}

		if (password == null) {

			throw new IllegalArgumentException("Password must not be null");
		}

		if (password.length == 0) {

			throw new IllegalArgumentException("Password must not be empty");
		}

		if (props == null) {

			throw new IllegalArgumentException("props must not be null");
		}

		// For "APP_ID=a AUTHORITY=b SCOPES=c" this gives three tokens; leading whitespace yields
		// an empty first token, which has no '=' and is rejected.
		final String[] sa = props.split("\\s+");

		for (String s : sa) {

			// Splits at the first '=', so "SCOPES=x=y" gives the value "x=y"; "APP_ID=" gives an
			// empty value, which is accepted, and a repeated key overwrites the earlier value.
			final int index = s.indexOf('=');

			if (index == -1) {

				throw new IllegalArgumentException("Property must contain '=': " + s);
			}

			final String value = s.substring(index + 1);

			LoginPropKey key;

			try {

				// The token is cut down to its key part so the error names only the key; the
				// lookup is case-sensitive.
				key = LoginPropKey.valueOf((s = s.substring(0, index)));

			} catch (final Exception exception) {

				throw new IllegalArgumentException("Invalid property key: " + s);
			}

			setValue(key, value);
		}

		// All keys are required; a key that never appeared still has a null slot.
		for (LoginPropKey key : LoginPropKey.values()) {

			if (getValue(key) == null) {

				throw new IllegalArgumentException("No property value: " + key);
			}
		}

		this.username = username;

		this.password = password;
	}

	/**
	 * Returns the stored array itself, which setLoginDetails in LoginProcess later fills with
	 * '\0'.
	 */
	public char[] getPassword() {

		return password;
	}

	public String getUsername() {

		return username;
	}

	public String getValue(final LoginPropKey key) {

		return values[key.ordinal()];
	}

	private void setValue(final LoginPropKey key, final String value) {

		if (value == null) {

			throw new IllegalArgumentException(key + " property value must not be null");
		}

		values[key.ordinal()] = value;
	}
}
