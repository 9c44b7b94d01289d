/*
 * Command-line driver that reads option flags and positional arguments, opens a MailSession from a
 * properties file and sends one message built from them. Option letters may be bundled after one
 * dash, and each letter that takes a value consumes the next argument in turn. The first
 * non-option argument is the recipient, and all later ones are joined with newlines into the body.
 * Without a body it prints usage instead of sending.
 */
package com.fendalia.mail.test;

import com.fendalia.mail.MailConstants;
import com.fendalia.mail.MailMessage;
import com.fendalia.mail.MailSession;

import java.io.File;
import java.util.Properties;

public class MailSendTest implements MailConstants {

	public MailSendTest() {
	}

	public static void main(String[] args) {

		String from = null;
		String cc = null;
		String bcc = null;
		String to = null;
		String subject = null;
		String text = null;

		Properties props = new Properties();
		// Defaults to test/mail.props relative to the working directory; -p replaces it.
		File propsFile = new File("test", "mail.props");
		boolean verbose = false;

		for (int argIndex = 0; argIndex < args.length; argIndex++) {

			String arg = args[argIndex];

			if (arg.length() > 0 && arg.charAt(0) == '-') {

				// Every letter after the dash is handled, so "-fs a b" sets from to "a" and
				// subject to "b".
				for (int i = 1, n = arg.length(); i < n; i++) {

					switch (arg.charAt(i)) {

					case 'b':
						bcc = args[++argIndex];
						break;

					case 'c':
						cc = args[++argIndex];
						break;

					case 'f':
						from = args[++argIndex];
						break;

					case 'p':
						propsFile = new File(args[++argIndex]);
						break;

					case 's':
						subject = args[++argIndex];
						break;

					case 'v':
						verbose = true;
						break;

					// Unknown option letters are ignored.
					default:
					}
				}

			} else if (to == null) {

				to = arg;

			} else if (text == null) {

				text = arg;

			} else {

				text += "\n" + arg;
			}
		}

		// Covers both no arguments at all and a recipient with no text line.
		if (text == null) {
			
			System.out.println("Usage: MailTest [options] to-addr text-line ...\n\n" + "Where:\n" + "to-addr    is the to address\n"
					+ "text-line  is one or more text lines\n\n" + "The following options are available:\n\n"
					+ "-b addr    the blind carbon copy address\n" + "-c addr    the carbon copy address\n"
					+ "-f addr    the from address\n" + "-p props   to specify the mail properties file\n"
					+ "-s subect  the subject\n" + "-v         for verbose mode");

		} else {

			// Try-with-resources closes the session even when building or sending the message
			// throws.
			try (final MailSession mailSession = new MailSession(propsFile, props)) {

				if (verbose) {

					mailSession.setDebug(true);
				}

				final MailMessage mailMessage = mailSession.createMailMessage();

				mailMessage.setAddressesTo(to);
				mailMessage.setText(text);

				if (bcc != null) {

					mailMessage.setAddressesBcc(bcc);
				}

				if (cc != null) {

					mailMessage.setAddressesCc(cc);
				}

				if (from != null) {

					mailMessage.setAddressesFrom(from);
				}

				if (subject != null) {

					mailMessage.setSubject(subject);
				}

				mailMessage.send();

			} catch (final Exception exception) {

				// Any failure is only printed, so the program still ends normally.
				exception.printStackTrace();
			}
		}
	}
}
