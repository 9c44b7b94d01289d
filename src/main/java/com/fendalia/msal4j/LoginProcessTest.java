/*
 * Command-line entry that builds a LoginProcess from arguments, runs it on a single-thread
 * executor and prints the result's text. The arguments are a username, a password and a quoted
 * props string such as "APP_ID=a AUTHORITY=b SCOPES=c", with -v allowed anywhere.
 */
package com.fendalia.msal4j;

import java.io.PrintStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginProcessTest implements LoginConst {

	public static LoginProcess createLoginProcess(
					final Class<?> pc, final String[] args) {

		String username = null, password = null;

		LoginDetails loginDetails = null;

		// Fewer than three arguments prints usage to stdout and returns null; three arguments that
		// include -v pass this check but then exit with status 1 below.
		if (args.length < 3) {

			printUsage(pc, System.out);

			return null;
		}

		// Retries failed logins every 1000 ms.
		final LoginProcess loginProcess = new LoginProcess(1000);

		for (int argindex = 0; argindex < args.length; argindex++) {

			switch (args[argindex]) {

			case "-v":

				loginProcess.setVerbose(true);

				break;

			default:

				if (username == null) {

					username = args[argindex];

				} else if (password == null) {

					password = args[argindex];

				} else if (loginDetails == null) {

					// Bad props throw IllegalArgumentException, which propagates to main's catch.
					loginDetails = new LoginDetails(username, password.toCharArray(), args[argindex]);

				} else {

					// A fourth positional argument is an error and exits with status 2.
					System.err.printf("Unexpected argument [%d]: %s\n", argindex, args[argindex]);

					printUsage(pc, System.err);

					System.exit(2);
				}
			}
		}

		if (username == null || password == null || loginDetails == null) {

			printUsage(pc, System.err);

			System.exit(1);
		}

		if (loginProcess.isVerbose()) {

			printVersion(System.out);
		}

		loginProcess.setLoginDetails(loginDetails);

		return loginProcess;
	}

	public static void main(String[] args) {

		final ExecutorService es = Executors.newSingleThreadExecutor();

		try {

			LoginProcess loginProcess = createLoginProcess(LoginProcessTest.class, args);

			// usage has already been printed
			if (loginProcess == null) {

				return;
			}

			es.execute(loginProcess);

			// Blocks until the task finishes; failures arrive as a result, not an exception.
			final LoginResult result = loginProcess.get();

			System.out.println(result);

		} catch (final Exception ex) {

			ex.printStackTrace();

		} finally {

			// Shutting down lets the JVM exit once the worker thread finishes.
			es.shutdown();
		}
	}

	public static void printUsage(Class<?> pc, PrintStream out) {

		printVersion(out);

		out.printf("%s username password \"props\"\n", pc.getName());
	}

	public static void printVersion(PrintStream out) {

		out.printf("%s Version %s\n", LoginProcess.getName(), LoginProcess.getVersion());
	}
}
