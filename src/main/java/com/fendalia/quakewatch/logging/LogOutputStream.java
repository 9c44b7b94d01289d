package com.fendalia.quakewatch.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.slf4j.Logger;

/**
 * This handles the stderr and stdout.
 * <p>
 * The intent is route the message to the logging system.
 * <p>
 * Example:
 * <p>
 * <code>PrintStream ps = LogOutputStream.logStandardOut();</code>
 * <p>
 * This causes stdout to be logged via slf4j.
 */
public abstract class LogOutputStream extends ByteArrayOutputStream {
    private static final Logger logger = LoggerFactory
            .getLogger(LogOutputStream.class);

    /**
     * Create a print stream with AutoFlush set to true.
     * 
     * @param logOutputStream Output stream to print to.
     * @return Generated print stream.
     */
    public static PrintStream createPrintStream(
            final LogOutputStream logOutputStream) {
        // With autoflush, println and byte-array writes call flush, so each printed line becomes
        // one log message.
        return new PrintStream(logOutputStream, true);
    }

    /**
     * <p>
     * Set stderr to be handled by a new log message generator instance.
     * <p>
     * Set by calling {@link System#setErr(PrintStream)}
     * 
     * @return Old stderr.
     */
    public static PrintStream logStandardErr() {
        final PrintStream ps = System.err;
        System.setErr(LogOutputStream.createPrintStream(new LogOutputStream() {
            @Override
            protected void log(String msg) {
                logger.warn("{} {}", "STDERR", msg);
            }
        }));
        // The previous stream is returned, not closed, so the caller can restore it.
        return ps;
    }

    /**
     * <p>
     * Set stdout to be handled by a new log message generator instance.
     * <p>
     * Set by calling {@link System#setOut(PrintStream)}
     * 
     * @return Old stdout.
     */
    public static PrintStream logStandardOut() {
        PrintStream ps = System.out;
        System.setOut(LogOutputStream.createPrintStream(new LogOutputStream() {
            @Override
            protected void log(String msg) {
                logger.info("{} {}", "STDOUT", msg);
            }
        }));
        return ps;
    }

    /**
     * Generate a message from the buffered data if it is not blank and reset
     * the buffer.
     * 
     * @see java.io.ByteArrayOutputStream#flush()
     */
    @Override
    public synchronized void flush() throws IOException {
        super.flush();
        // The text is taken and the buffer reset before log runs, so anything written during
        // logging starts a fresh buffer. Trim drops the println line ending, and whitespace-only
        // output logs nothing. toString decodes with the platform default charset.
        String msg = this.toString().trim();
        super.reset();
        if (msg.length() == 0) {
            // nothing to log
            return;
        }
        // stdout messages go out at INFO and stderr at WARN, so a root level of ERROR or OFF drops
        // stdout text, and OFF drops both.
        log(msg);
    }

    /**
     * The output stream message data is passed to this method.
     * 
     * @param msg Message from stream.
     */
    protected abstract void log(String msg);
}
