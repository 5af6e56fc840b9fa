/* Stand-in for the AppLog analytics SDK (com.bytedance.applog), which no registry serves: only the members the app calls. */
package com.bytedance.applog;

import android.content.Context;

import com.bytedance.applog.event.BaseEvent;
import com.bytedance.applog.event.V3Event;
import com.bytedance.applog.util.DebugLog;
import com.bytedance.applog.util.EventSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps what init was given for the header and hands each event on to EventSender.
 */
public final class AppLog {
    private static Context context;
    private static InitConfig config;
    private static final NetClient netClient = new NetClient();

    public static void init(Context context, InitConfig config) {
        AppLog.context = context.getApplicationContext();
        AppLog.config = config;
    }

    public static void setEnableLog(boolean enable) {
        DebugLog.enabled = enable;
    }

    public static void onEventV3(String event, JSONObject params) {
        BaseEvent v3 = new V3Event(event, params);
        EventSender.getInstance().send(v3.toJson(), EventSender.getEventVersion(v3));
    }

    /** Page views are not reported by this stand-in. */
    public static void onActivityResumed(String page, int hash) {
    }

    public static void onActivityPause() {
    }

    public static JSONObject getHeader() {
        JSONObject header = new JSONObject();
        try {
            header.put("aid", config.aid);
            header.put("channel", config.channel);
            header.put("package", context.getPackageName());
        } catch (JSONException e) {
            DebugLog.logThrowable(e);
        }
        return header;
    }

    public static NetClient getNetClient() {
        return netClient;
    }
}
