package com.symetor.sdk.internal;

import android.util.Log;

/**
 * Static logging helpers gated by DebugLog.enabled. A failing Log call is reported through
 * logFailure and never reaches the caller.
 */
public abstract class Logger {

    enum LogLevel {
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR),
        ASSERT(Log.ASSERT);
        /**
         * Android Log priority for this level, used by the level checks.
         */
        private final int level;
        LogLevel(final int level) {
            this.level = level;
        }
    }

    /**
     * With DEBUG as the minimum, every level check below passes, so only DebugLog.enabled decides.
     */
    private static final LogLevel minLevel = LogLevel.DEBUG;
    private static final String tag = Logger.class.getSimpleName();

    /**
     * Enter a debug log message.
     *
     * @param methodName Name of current method.
     * @param message    Trace message.
     */
    public static void debug(final String methodName, final String message) {
        if (DebugLog.enabled && minLevel.level <= LogLevel.DEBUG.level) {
            try {
                Log.d(tagFor(methodName), message);
            } catch (Throwable throwable) {
                logFailure(throwable);
            }
            // recordEntry receives the level name, for example "DEBUG".
            recordEntry(LogLevel.DEBUG.name(), methodName, message, null);
        }
    }

    /**
     * Enter an error log message.
     *
     * @param methodName Name of current method.
     * @param message    Trace message.
     */
    public static void error(final String methodName, final String message) {
        if (DebugLog.enabled && minLevel.level <= LogLevel.ERROR.level) {
            try {
                Log.e(tagFor(methodName), message);
            } catch (Throwable throwable) {
                logFailure(throwable);
            }
            recordEntry(LogLevel.ERROR.name(), methodName, message, null);
        }
    }

    /**
     * Enter an error log message, with exception.
     *
     * @param methodName Name of current method.
     * @param message    Trace message.
     */
    public static void logErrorWithThrowable(final String methodName, final String message, final Throwable throwable) {
        if (DebugLog.enabled && minLevel.level <= LogLevel.ERROR.level) {
            try {
                Log.e(tagFor(methodName), message, throwable);
            } catch (Throwable subThrowable) {
                logFailure(subThrowable);
            }
            recordEntry(LogLevel.ERROR.name(), methodName, message, throwable);
        }
    }

    /**
     * Enter a warning log message.
     *
     * @param methodName Name of current method.
     * @param message    Trace message.
     * @param throwable  Exception to log
     */
    public static void warn(final String methodName, final String message, final Throwable throwable) {
        if (DebugLog.enabled && minLevel.level <= LogLevel.INFO.level) {
            try {
                Log.w(tagFor(methodName), message, throwable);
            } catch (Throwable subThrowable) {
                logFailure(subThrowable);
            }
            recordEntry(LogLevel.WARN.name(), methodName, message, throwable);
        }
    }

    /**
     * Enter an info log message.
     *
     * @param methodName Name of current method.
     * @param message    Trace message.
     */
    public static void info(final String methodName, final String message) {
        if (DebugLog.enabled && minLevel.level <= LogLevel.DEBUG.level) {
            try {
                Log.i(tagFor(methodName), message);
            } catch (Throwable throwable) {
                logFailure(throwable);
            }
            recordEntry(LogLevel.WARN.name(), methodName, message, null);
        }
    }

    /**
     * Logs failure in any of the log methods.
     *
     * @param throwable Throwable
     */
    private static void logFailure(final Throwable throwable) {
        if (minLevel.level <= LogLevel.ERROR.level) {
            // Not gated by DebugLog.enabled itself, but it is only reached from gated methods.
            Log.e(tagFor(tag), "Log failed", throwable);
        }
    }

    /**
     * Returns the full tag for the given method name.
     *
     * @param methodName Calling method name.
     * @return full tag. ex: "CCB_SDK: Client "
     */
    private static String tagFor(final String methodName) {
        // For method "connect" the tag is "CCB_SDK: connect ".
        return "CCB_SDK: " + methodName + " ";
    }

    /**
     * Hook for recording a log entry; currently records nothing.
     *
     * @param type Type of call.
     * @param methodName Name of current method.
     * @param message Trace message.
     * @param throwable Exception to log
     */
    private static void recordEntry(final String type, final String methodName, final String message,
                                    final Throwable throwable) {
        if (DebugLog.enabled) {
        }
    }
}
