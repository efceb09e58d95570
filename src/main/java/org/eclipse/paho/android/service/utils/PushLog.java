/*
 * A switchable logger: a(boolean, String) sets the on flag and the tag, and a or b write info or
 * error lines only while it is on.
 */
package org.eclipse.paho.android.service.utils;

import android.util.Log;

/**
 * Push's log, through android.util.Log under the tag that {@link #a(boolean, String)} sets.
 */
public final class PushLog {

    private static boolean enabled = false;
    /**
     * Used until a(boolean, String) replaces it; logging starts off.
     */
    private static String tag = "Push";

    private PushLog() {
    }

    /**
     * Turns logging on or off under the given tag.
     */
    public static void a(boolean enable, String logTag) {
        enabled = enable;
        tag = logTag;
    }

    /**
     * Logs an info message.
     */
    public static void a(String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * Logs an error message.
     */
    public static void b(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
