package com.ellato.tan.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ellato.tan.R;

/**
 * Sets up the ad SDK once with the app's id and hands out its TTAdManager.
 */
public class TTAdManagerHolder {

    public static void init(Context context, String appId) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(appId)
                .appName(context.getString(R.string.app_name))
                .build());
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
