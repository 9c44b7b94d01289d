package com.fendalia.quakewatch.logging;

import com.fendalia.util.LogFile;

import org.slf4j.Logger;

/**
 * <p>
 * Bridge for {@link LogFile} logging to slf4j.
 */
public class LogFileLogger {
    /**
     * Holder class delays creating the instance until getLogFile is first called, and Java class
     * initialization creates it only once.
     */
    private static class LogFileHolder {
        /**
         * Instance of this class. Only one instance is ever needed.
         */
        private static final LogFile INSTANCE = new LogFile(null, 999, 999) {
            /**
             * Slf4j logger used for all logging.
             */
            private final Logger logger;
            {
                LogFile.initGlobalLogObj(this);
                // The logger is set in the initializer, after the LogFile constructor has run.
                logger = LoggerFactory.getLogger(LogFileLogger.class);
            }

            @Override
            public boolean logMessage(int level, String msg, Throwable throwable) {
                // map the log file levels to the slf4j levels
                switch (level) {
                // Levels -4 to -1 all go to trace. Any level above 3 or below -4 is dropped, yet
                // true is still returned.
                case -4:
                case -3:
                case -2:
                case -1:
                    logger.trace(msg, throwable);
                    break;
                case 0:
                    logger.debug(msg, throwable);
                    break;
                case 1:
                    logger.info(msg, throwable);
                    break;
                case 2:
                    logger.warn(msg, throwable);
                    break;
                case 3:
                    logger.error(msg, throwable);
                    break;
                default:
                    break;
                }
                return true;
            }
        };
    }

    /**
     * Get the static instance log file (automatically initialized) associated
     * with this class.
     * 
     * @return Static instance log file associated with this class.
     */
    public static LogFile getLogFile() {
        return LogFileHolder.INSTANCE;
    }

    // hidden
    private LogFileLogger() {
    }
}
