package com.fendalia.quakewatch.logging;

/**
 * This enum is used to specify which logger level should be used.
 */
public enum LevelName {
    DEBUG, ERROR, INFO, OFF, TRACE, WARN;

    /**
     * Returns obj only when it is already a LevelName; null or any other type, including a String,
     * gives the default.
     */
    public static LevelName valueOf(Object obj, LevelName defaultLevelName) {
        LevelName levelName = null;

        if (obj != null && obj instanceof LevelName) {
            levelName = (LevelName) obj;
        }

        if (levelName == null) {
            levelName = defaultLevelName;
        }

        return levelName;
    }
}
