/* Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    static TTAdConfig config;
    private static final TTAdManager manager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        TTAdSdk.config = config;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
