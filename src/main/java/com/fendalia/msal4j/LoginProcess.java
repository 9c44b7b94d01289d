/*
 * Runs a username/password sign-in as a cancellable background task, exposing RunnableFuture by
 * delegating to an inner FutureTask. The caller sets LoginDetails, and optionally verbose, before
 * handing the object to an executor or calling run. The task reads the details, builds a
 * PublicClientApplication from them, tries a silent token for the cached account and falls back to
 * the username/password flow. Outcomes, failures included, reach callers of get as LoginResult
 * values rather than exceptions.
 */
package com.fendalia.msal4j;

import com.microsoft.aad.msal4j.IAccount;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.MsalException;
import com.microsoft.aad.msal4j.MsalServiceException;
import com.microsoft.aad.msal4j.PublicClientApplication;
import com.microsoft.aad.msal4j.SilentParameters;
import com.microsoft.aad.msal4j.UserNamePasswordParameters;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class LoginProcess implements LoginConst, RunnableFuture<LoginResult> {

	public static String getName() {

		return App.getName();
	}

	public static String getVersion() {

		return App.getVersion();
	}

	private final FutureTask<LoginResult> future;

	/**
	 * Read on the worker thread when the task starts, so it must be set before run.
	 */
	private LoginDetails _loginDetails;

	private boolean verbose = false;

	/**
	 * retryDelay is in milliseconds; a positive value enables the retry loop, while zero or less
	 * makes a single attempt whose exception ends the future.
	 */
	public LoginProcess(final long retryDelay) {

		final Callable<LoginResult> callable = new Callable<LoginResult>() {

			@Override
			public LoginResult call() throws Exception {

				final LoginDetails d = getLoginDetails();

				if (d == null) {

					throw new NullPointerException("login failed, no login details");
				}

				LoginResult result;

				if (retryDelay > 0) {

					// Leaves on success, on interruption, on a cause message containing "invalid",
					// or on cancellation after a sleep; any other failure is retried indefinitely.
					while (true) {

						try {

							result = doInBackground(d);
							break;

						} catch (final InterruptedException ex) {

							result = new LoginResultHolder(ex);
							break;

						} catch (final Exception ex) {

							result = new LoginResultHolder(ex);

							boolean invalid = false;
							String s;

							final Throwable cause = ex.getCause();

							// join wraps failures in a CompletionException, so the service error
							// is found as the cause.
							if (cause instanceof MsalServiceException && (s = cause.getMessage()) != null) {

								invalid = s.contains("invalid");
							}

							if (invalid) {

								break;
							}

							// An interrupt during this sleep throws out of call, so the future
							// completes exceptionally and get turns that into a result.
							Thread.sleep(retryDelay);

							if (isCancelled()) {

								break;
							}
						}
					}

				} else {

					result = doInBackground(d);
				}

				return result;
			}
		};

		// Forwards FutureTask's completion callback to this object's overridable hook.
		future = new FutureTask<LoginResult>(callable) {

			@Override
			protected void done() {

				LoginProcess.this.done();
			}
		};
	}

	/**
	 * Tries a silent token first; only failures whose cause is an MsalException fall back to
	 * username/password, and others are rethrown unchanged.
	 */
	private IAuthenticationResult acquireTokenUsernamePassword(
					final PublicClientApplication pca, final Set<String> scopes,
					final IAccount account, final String username, final char[] password)
							throws Exception {

		IAuthenticationResult result;

		try {

			final SilentParameters silentParameters =
							SilentParameters.builder(scopes).account(account).build();

			result = pca.acquireTokenSilently(silentParameters).join();

			if (verbose) {

				System.out.println("==acquireTokenSilently call succeeded");
			}

		} catch (final Exception ex) {

			if (!(ex.getCause() instanceof MsalException)) {

				throw ex;
			}

			if (verbose) {

				System.out.println("==acquireTokenSilently call failed: " + ex.getCause());
			}

			final UserNamePasswordParameters parameters =
							UserNamePasswordParameters.builder(scopes, username, password).build();

			result = pca.acquireToken(parameters).join();

			if (verbose) {

				System.out.println("==username/password flow succeeded");
			}
		}

		return result;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {

		return future.cancel(mayInterruptIfRunning);
	}

	private LoginResult doInBackground(final LoginDetails d) throws Exception {

		final String username = d.getUsername();

		final char[] password = d.getPassword();

		// Splits the scope value on whitespace; duplicates collapse in the set.
		final Set<String> scopes =
						Arrays.stream(d.getValue(LoginPropKey.SCOPES).split("\\s+")).collect(Collectors.toSet());

		final PublicClientApplication pca =
						PublicClientApplication.builder(d.getValue(LoginPropKey.APP_ID))
							.b2cAuthority(d.getValue(LoginPropKey.AUTHORITY))
							.build();

		Set<IAccount> accountsInCache = pca.getAccounts().join();

		IAccount account = getAccountByUsername(accountsInCache, username);

		IAuthenticationResult result = acquireTokenUsernamePassword(pca, scopes, account, username, password);

		if (verbose) {

			System.out.println("Account username: " + result.account().username());
			System.out.println("Access token:     " + result.accessToken());
			System.out.println("Id token:         " + result.idToken());
			System.out.println();
		}

		// Repeats the lookup once the first token exists, so the now-cached account can be found
		// and verbose output shows whether the silent path worked; only this second token is
		// returned.
		accountsInCache = pca.getAccounts().join();

		account = getAccountByUsername(accountsInCache, username);

		result = acquireTokenUsernamePassword(pca, scopes, account, username, password);

		if (verbose) {

			System.out.println("Account username: " + result.account().username());
			System.out.println("Access token:     " + result.accessToken());
			System.out.println("Id token:         " + result.idToken());
		}

		// Success carries the access token and an empty warning.
		return new LoginResultHolder(result.accessToken(), EMPTY_STRING);
	}

	/**
	 * Hook run once when the task completes normally, fails or is cancelled; does nothing unless
	 * overridden.
	 */
	protected void done() {
	}

	/**
	 * Never throws: interruption, cancellation and task failure each become a result with an empty
	 * token and the exception's message as warning.
	 */
	@Override
	public LoginResult get() {

		try {

			return future.get();

		} catch (final Exception ex) {

			return new LoginResultHolder(ex);
		}
	}

	@Override
	public LoginResult get(long timeout, TimeUnit unit) {

		try {

			return future.get(timeout, unit);

		} catch (final Exception ex) {

			return new LoginResultHolder(ex);
		}
	}

	/**
	 * Returns the first account whose username equals the given one exactly, or null when the
	 * cache is empty or none matches.
	 */
	private IAccount getAccountByUsername(final Set<IAccount> accounts, final String username) {

		if (accounts.isEmpty()) {

			if (verbose) {

				System.out.println("==No accounts in cache");
			}

		} else {

			if (verbose) {

				System.out.println("==Accounts in cache: " + accounts.size());
			}

			for (IAccount account : accounts) {

				if (account.username() != null && account.username().equals(username)) {

					return account;
				}
			}
		}

		return null;
	}

	public LoginDetails getLoginDetails() {

		return _loginDetails;
	}

	@Override
	public boolean isCancelled() {

		return future.isCancelled();
	}

	@Override
	public boolean isDone() {

		return future.isDone();
	}

	public boolean isVerbose() {

		return verbose;
	}

	/**
	 * Delegates to FutureTask, which runs the task at most once.
	 */
	@Override
	public final void run() {

		future.run();
	}

	/**
	 * Blanks the previous details' password array, the same array its caller passed in; setting
	 * the same object again wipes its own password before storing it.
	 */
	public void setLoginDetails(final LoginDetails loginDetails) {

		final LoginDetails oldLoginDetails = _loginDetails;

		if (oldLoginDetails != null) {

			Arrays.fill(oldLoginDetails.getPassword(), '\0');
		}

		_loginDetails = loginDetails;
	}

	public void setVerbose(boolean b) {

		verbose = b;
	}
}
