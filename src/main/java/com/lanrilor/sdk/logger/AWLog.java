/*
 * A static logger: every call goes to android.util.Log under one tag, and while timed logging is
 * on it also appends to a file in the app's files directory. getApplicationLogs hands that file
 * out read-only. init must run first to name the file; until then only logcat gets messages.
 */
package com.lanrilor.sdk.logger;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The SDK's logger. It logs through android.util.Log and, while timed logging is on, also
 * appends to the app's log file, which {@link #getApplicationLogs()} hands to the anchor app.
 */
public final class AWLog {

    private static final String TAG = "AWLog";
    private static final String LOG_FILE_NAME = "lanrilor_sdk.log";

    private static File sLogFile = null;
    private static boolean sTimedLogging = false;

    private AWLog() {
    }

    public static void init(Context context) {
        // Only names the file; nothing exists on disk until a write happens.
        sLogFile = new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    public static void i(String message, Throwable throwable) {
        Log.i(TAG, message, throwable);
        if (sTimedLogging && sLogFile != null) {
            // Opens the file in append mode on each call and closes it when the try ends, so every
            // message is flushed; a failed write is logged, never thrown.
            try (PrintWriter writer = new PrintWriter(new FileWriter(sLogFile, true))) {
                writer.println(message);
                if (throwable != null) {
                    throwable.printStackTrace(writer);
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not write to the log file", e);
            }
        }
    }

    public static boolean isTimedLogging() {
        return sTimedLogging;
    }

    public static void setTimedLogging(boolean timedLogging) {
        sTimedLogging = timedLogging;
    }

    /**
     * @return a read-only descriptor of the log file, or null when there is none
     */
    public static ParcelFileDescriptor getApplicationLogs() {
        // There is no file until something has been written with timed logging on.
        if (sLogFile == null || !sLogFile.exists()) {
            return null;
        }
        try {
            return ParcelFileDescriptor.open(sLogFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Could not open the log file", e);
            return null;
        }
    }
}
