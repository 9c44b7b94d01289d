package com.fendalia.quakewatch.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.spi.FilterReply;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.LogFile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * <p>
 * Provides slf4j loggers and sets up the Logback rolling log file for the
 * client.
 */
public class LoggerFactory {

    /**
     * Default level name.
     */
    private static final LevelName DEFAULT_LEVEL_NAME = LevelName.DEBUG;

    /**
     * Default filename for the client log file.
     */
    public static final String LOG_FILE_DEFAULT = "log/QWClient_%d{yyyyMMdd}.log";

    /**
     * Default log files max age. This is expressed as in whole positive number
     * of days.
     */
    public static final Integer LOG_FILES_MAX_AGE_IN_DAYS_DEFAULT = 30;

    /**
     * Default level name.
     * 
     * @return The default level name: {@link #DEFAULT_LEVEL_NAME}.
     */
    public static LevelName getDefaultLevelName() {
        return DEFAULT_LEVEL_NAME;
    }

    /**
     * Get the level names.
     * 
     * @return An array of level names.
     */
    public static LevelName[] getLevelNames() {
        return LevelName.values();
    }

    /**
     * Get the {@link LogFile} object associated with this implementation of the
     * {@link Logger} interface.
     * 
     * @return {@link LogFile} object.
     */
    public static LogFile getLogFile() {
        return LogFileLogger.getLogFile();
    }

    /**
     * Return a logger named corresponding to the class passed as parameter.
     * This is the equivalent of calling
     * {@link org.slf4j.LoggerFactory#getLogger(Class)}.
     * 
     * @param clazz Class to get the name from.
     * @return Logger.
     */
    public static Logger getLogger(Class<?> clazz) {
        return org.slf4j.LoggerFactory.getLogger(clazz);
    }

    /**
     * Set up the logger from the client configuration.
     * 
     * @param cfgObj Client configuration or null for the defaults.
     * @return stderr or stdout or both text, empty if neither generated
     */
    public static String setupLogger(ClientConfigManager cfgObj) {
        String logFile = LOG_FILE_DEFAULT;
        LevelName levelName = null;
        Number logFilesMaxAgeInDays = null;
        boolean filterSignalrEvents = true;
        
        if (cfgObj != null) {
            logFile = cfgObj.clientLogFileNameProp.stringValue();
            // A name without "_%d{" is replaced and written back to the configuration. For
            // example, "log/client.log" becomes LOG_FILE_DEFAULT.
            if (logFile == null || logFile.isEmpty()
                    || logFile.indexOf("_%d{") == -1) {
                /*
                 * Ensure that daily rollup is not turned off which leads to
                 * multiple and large files.
                 */
                logFile = LOG_FILE_DEFAULT;
                cfgObj.clientLogFileNameProp.setValue(logFile);
            }
            // A stored value that is not a LevelName falls back to DEBUG.
            levelName = LevelName.valueOf(cfgObj.clientLogFileLevelProp.getValue(),
                    DEFAULT_LEVEL_NAME);
            logFilesMaxAgeInDays = QWUtils
                    .getNumber(cfgObj.logFilesMaxAgeInDaysProp.getValue());
            filterSignalrEvents = cfgObj.filterSignalrEventsProp.booleanValue();
        }

        // stdout and stderr are captured during setup, so any text printed while configuring is
        // returned to the caller instead of shown.
        final PrintStream saveout = System.out;
        final PrintStream saveerr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        System.setErr(new PrintStream(err));
        try {
            setupLogger(logFile, levelName, logFilesMaxAgeInDays, filterSignalrEvents);
        } catch (Exception ex) {
            // The stack trace goes into the captured stderr, so a setup failure is reported
            // through the returned text.
            ex.printStackTrace();
        }
        String errorMsg = err.toString();
        if (!errorMsg.isEmpty()) {
            // Example: err "E" and out "O" combine to "E\nO".
            errorMsg = errorMsg + "\n";
        }
        errorMsg = errorMsg + out.toString();
        // The original streams are restored only when something was captured. Otherwise System.out
        // and System.err stay as the logging streams installed by the inner setupLogger.
        if (!errorMsg.isEmpty()) {
            System.setOut(saveout);
            System.setErr(saveerr);
        }
        return errorMsg;
    }

    /**
     * Installs the bridge, then builds the encoder, rolling policy and file appender, sets the
     * root level, and only then redirects stdout and stderr.
     */
    private static void setupLogger(String logFile, LevelName levelName,
            Number logFilesMaxAgeInDays, boolean filterSignalrEvents) {
        /*
         * Use the SLF4J bridge to redirect messages involving java.util.Logging.
         */
        SLF4JBridgeHandler.install();

        logFile = QWClient.fromBaseDir(logFile);

        if (levelName == null) {
            levelName = DEFAULT_LEVEL_NAME;
        }

        // A missing max age defaults to 30 rollover periods.
        if (logFilesMaxAgeInDays == null) {
            logFilesMaxAgeInDays = LOG_FILES_MAX_AGE_IN_DAYS_DEFAULT;
        }

        LoggerContext logCtx = (LoggerContext) org.slf4j.LoggerFactory
                .getILoggerFactory();

        PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
        logEncoder.setContext(logCtx);
        logEncoder.setPattern("%date{ISO8601}: [%level] %msg%n");
        // Each Logback component must be started after its setters run, and before the component
        // that uses it is started.
        logEncoder.start();

        RollingFileAppender logFileAppender = new RollingFileAppender<>();
        logFileAppender.setContext(logCtx);
        logFileAppender.setName("logFile");
        logFileAppender.setEncoder(logEncoder);
        logFileAppender.setAppend(true);

        TimeBasedRollingPolicy logFilePolicy = new TimeBasedRollingPolicy<>();
        logFilePolicy.setContext(logCtx);
        // The policy needs its parent appender before it starts, and the appender needs the
        // started policy before its own start. No file is set on the appender, so the current file
        // name comes from the %d pattern.
        logFilePolicy.setParent(logFileAppender);
        logFilePolicy.setFileNamePattern(logFile);
        // maxHistory counts rollover periods. With the daily pattern, 30 keeps about 30 days of
        // files.
        logFilePolicy.setMaxHistory(logFilesMaxAgeInDays.intValue());
        logFilePolicy.start();

        logFileAppender.setRollingPolicy(logFilePolicy);
        logFileAppender.start();

        ch.qos.logback.classic.Logger log = logCtx
                .getLogger(Logger.ROOT_LOGGER_NAME);
        // Removing the console appender and additivity leaves the root logger writing only to this
        // file.
        log.detachAppender("console");
        log.setAdditive(false);
        switch (levelName) {
        case DEBUG:
            log.setLevel(Level.DEBUG);
            break;
        case ERROR:
            log.setLevel(Level.ERROR);
            break;
        case INFO:
            log.setLevel(Level.INFO);
            break;
        case OFF:
            log.setLevel(Level.OFF);
            break;
        case TRACE:
            log.setLevel(Level.TRACE);
            break;
        case WARN:
            log.setLevel(Level.WARN);
            break;
        // Reached only if a LevelName constant is added without a case here.
        default:
            log.setLevel(Level.INFO);
            break;
        }
        if (filterSignalrEvents) {
            final String signalr = "com.microsoft.signalr";
            // This filter applies only to this file appender. Events with no logger name or no
            // message are dropped. Other loggers pass. signalr events pass unless their text
            // mentions a closed or stopped WebSocket, a server timeout, PING or INVOCATION.
            logFileAppender.addFilter(new Filter<ILoggingEvent>() {
                @Override
                public FilterReply decide(ILoggingEvent event) {
                    String loggerName = event.getLoggerName();
                    if (loggerName == null) {
                        return FilterReply.DENY;
                    }
                    if (!loggerName.startsWith(signalr)) {
                        return FilterReply.ACCEPT;
                    }
                    String msg = event.getFormattedMessage();
                    if (msg == null) {
                        return FilterReply.DENY;
                    }
                    if (msg.contains("WebSocket closed from an error")
                            || msg.contains("WebSocket connection stopped")) {
                        return FilterReply.DENY;
                    }
                    if (msg.contains("Server timeout") || msg.contains("PING")) {
                        return FilterReply.DENY;
                    }
                    if (msg.contains("INVOCATION")
                           ) {
                        return FilterReply.DENY;
                    }
                    return FilterReply.ACCEPT;
                }

            });
        }
        // Attached after the filter is added, so no event reaches the file unfiltered.
        log.addAppender(logFileAppender);

        // Redirected last, once the appender is attached. The returned old streams are the capture
        // streams from the public setupLogger and are discarded.
        LogOutputStream.logStandardOut();
        LogOutputStream.logStandardErr();
    }
}
