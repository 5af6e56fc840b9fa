/* Stand-in for the Gism attribution SDK, which no registry serves: only the members the app calls. */
package com.elsavia.sdk;

import android.app.Application;

import com.elsavia.service.detect.ActivityTimeTracker;
import com.elsavia.service.detect.SessionSummary;
import com.elsavia.tool.GismLog;

/**
 * Starts the app's ActivityTimeTracker and logs, through GismLog, each report that the real SDK
 * would upload: the launch, foreground time records and session changes.
 */
public final class GismSDK {
    private static GismConfig config;
    /** The tracker that init started. */
    public static ActivityTimeTracker tracker;

    public static void init(GismConfig config) {
        GismSDK.config = config;
        tracker = new ActivityTimeTracker((Application) config.context.getApplicationContext());
        tracker.listener = new SessionSummary() {
            @Override
            public void record(long duration, long sessionStart, String log) {
                GismLog.log("duration " + duration + " ms of session " + sessionStart + ": " + log);
            }

            @Override
            public void recordSession(long time, boolean changed, boolean isNew) {
                GismLog.log("session " + time + " changed=" + changed + " new=" + isNew);
            }
        };
    }

    public static void onLaunchApp() {
        GismLog.log("launch app " + config.appID + " " + config.appName + " channel " + config.appChannel);
    }
}
