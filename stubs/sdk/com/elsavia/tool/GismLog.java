/* Stand-in for the Gism attribution SDK, which no registry serves: only the members the app calls. */
package com.elsavia.tool;

import android.util.Log;

public final class GismLog {
    public static void log(String msg) {
        logTag("GismSDK", msg);
    }

    public static void logTag(String tag, String msg) {
        Log.d(tag, msg);
    }
}
