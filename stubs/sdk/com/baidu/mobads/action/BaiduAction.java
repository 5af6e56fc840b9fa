/* Stand-in for Baidu's action SDK (com.baidu.mobads.action), which no registry serves: only the members the app calls. */
package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

/** Keeps the app's ids and logs each action that the real SDK would report. */
public final class BaiduAction {
    private static long appId;
    private static String appKey;

    public static void init(Context context, long appId, String appKey) {
        BaiduAction.appId = appId;
        BaiduAction.appKey = appKey;
    }

    public static void logAction(String action) {
        Log.d("BaiduAction", "action " + action + " for app " + appId + " (key " + appKey + ")");
    }
}
