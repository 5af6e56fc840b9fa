/*
 * Writes debug messages with their throwables to the Android log under the AppLog tag, but only
 * while enabled is set.
 */
package com.bytedance.applog.util;

import android.util.Log;

/**
 * AppLog's debug log: writes to android.util.Log while enabled.
 */
public class DebugLog {
    private static final String TAG = "AppLog";
    public static volatile boolean enabled;

    public static void log(String msg, Throwable t) {
        if (enabled) {
            Log.d(TAG, msg, t);
        }
    }

    public static void logThrowable(Throwable t) {
        // t must not be null, even while logging is off.
        log(t.toString(), t);
    }
}
