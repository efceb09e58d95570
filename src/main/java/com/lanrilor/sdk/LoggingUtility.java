/*
 * Keeps one static LoggingUtility for the SDK to read; getInstance returns null until setInstance
 * is called, and passing null clears it.
 */
package com.lanrilor.sdk;

/**
 * Extended by the client app to give its data for the anchor app's diagnostic logs. The client
 * hands its instance in with {@link #setInstance(LoggingUtility)}.
 */
public abstract class LoggingUtility {

    private static LoggingUtility sInstance = null;

    public static LoggingUtility getInstance() {
        return sInstance;
    }

    public static void setInstance(LoggingUtility loggingUtility) {
        sInstance = loggingUtility;
    }

    public abstract String appDataForDiagnosticLogs();
}
