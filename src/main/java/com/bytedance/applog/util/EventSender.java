/*
 * Sends analytics events to an HTTP endpoint from one background HandlerThread owned by a lazily
 * created singleton. send tags the caller's JSONObject with its type on the calling thread, then
 * queues a Runnable. That Runnable checks url, percent-encodes url-like values that hold a query,
 * wraps the event with AppLog's header and posts it through AppLog's net client, only logging the
 * outcome. Whatever that outcome, the enabled flag then decides whether a short time-and-name
 * record is appended to a file on external storage. getEventVersion maps an event subclass to a
 * version label.
 */
package com.bytedance.applog.util;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.event.BaseEvent;
import com.bytedance.applog.event.MiscEvent;
import com.bytedance.applog.event.V1Event;
import com.bytedance.applog.event.V3Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that posts JSON events to the configured url on a background thread and, when enabled,
 * also appends a short record of each event to a file on external storage.
 */
public class EventSender {

    private final List<String> pendingEvents = new ArrayList<>();

    /**
     * volatile so the double-checked lock in getInstance cannot hand another thread a partly built
     * instance.
     */
    private static volatile EventSender instance;

    /**
     * Read on the handler thread when each queued event runs; when true, a record of that event is
     * appended to tt_event.log.
     */
    public boolean enabled = false;

    /**
     * Read when a queued event runs, not when send is called; a null or empty value, or one not
     * starting with "http", drops that event without a request.
     */
    public String url;

    /**
     * Bound to the EventSender thread's looper, so queued sends run one at a time in the order
     * posted.
     */
    public Handler handler;

    /**
     * The lock is taken only while the instance is still null, and the second check stops two
     * racing threads from each starting a HandlerThread.
     */
    public static EventSender getInstance() {
        if (instance == null) {
            synchronized (EventSender.class) {
                if (instance == null) {
                    instance = new EventSender();
                }
            }
        }
        return instance;
    }

    private EventSender() {
        // The thread is started and never quit, so it lives as long as the process.
        HandlerThread thread = new HandlerThread("EventSender");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Returns "v1", "v3" or "misc" for the matching subclass, and null for any other BaseEvent or
     * a null argument.
     */
    public static String getEventVersion(BaseEvent event){
        String version=null;
        if (event instanceof V1Event){
            version="v1";
        }else if (event instanceof V3Event){
            version="v3";
        }else if (event instanceof MiscEvent){
            version="misc";
        }
        return version;
    }

    //在后台线程把事件提交到配置的地址，开启时再追加写入本地日志文件
    public final void send(@NonNull final JSONObject event,String type) {
        try {
            // Mutates the caller's object on the calling thread before queuing, so the type is
            // present in the request and stays in the caller's object afterwards.
            event.put("et_event_type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isValidUrl = !TextUtils.isEmpty(url) && url.startsWith("http");
                    if (!isValidUrl) {
                        return;
                    }
                    // Rebuilding through Uri.Builder adds no parameters; finalUrl is the parsed
                    // url turned back into a string.
                    String finalUrl = Uri.parse(url).buildUpon().toString();
                    String value = null;
                    Iterator<String> it = event.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // value is assigned inside the condition; a missing value reads as "" and
                        // is skipped.
                        if (!TextUtils.isEmpty(key) && key.contains("url") && !TextUtils.isEmpty(value = event.optString(key)) && value.contains("?")) {
                            if (DebugLog.enabled) {
                                DebugLog.log("original value = " + value, null);
                            }
                            // Uri.encode escapes the separators too, e.g. "a.com/p?x=1" becomes
                            // "a.com%2Fp%3Fx%3D1"; the result has no "?", so the same object sent
                            // again is not encoded twice.
                            value = Uri.encode(value);
                            if (DebugLog.enabled) {
                                DebugLog.log("encode value = " + value, null);
                            }
                            // Replaces the value in the caller's JSONObject itself.
                            event.put(key, value);
                        }
                    }

                    try {
                        JSONObject json = new JSONObject();
                        json.put("parameter", event);
                        json.put("header", AppLog.getHeader());
                        // getBytes uses the platform default charset, which on Android is UTF-8,
                        // matching the declared content type.
                        byte[] requestData = json.toString().getBytes();
                        String resJson = AppLog.getNetClient().post(finalUrl, requestData, "application/json; charset=utf-8");
                        JSONObject resObj = new JSONObject(resJson);
                        Object data = resObj.opt("data");
                        // Success means the response's "data" field is the string "success"; a
                        // non-JSON response throws into the Throwable catch, and nothing is
                        // retried.
                        if ("success".equals(data)) {
                            DebugLog.log("EventSendersend success event = " + event.toString() + " resJson = " + resJson, null);
                        } else {
                            DebugLog.log("EventSendersend fail event = " + event.toString() + " resJson = " + resJson, null);
                        }
                    } catch (Throwable e) {
                        DebugLog.log("EventSendersend exception event = " + event.toString(), e);
                    }

                    // Reached after the request whatever its outcome, since the block above
                    // catches every Throwable.
                    if (enabled) {
                        JSONObject logObj = new JSONObject();
                        try {
                            logObj.put("time", System.currentTimeMillis());
                            // tag wins over event; with neither, the record holds only the time.
                            if (event.has("tag")) {
                                logObj.put("event", event.opt("tag"));
                            } else if (event.has("event")) {
                                logObj.put("event", event.opt("event"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String write = logObj.toString();
                        FileOutputStream fileOutputStream = null;
                        try {
                            String sdCardPath = Environment.getExternalStorageDirectory().getPath();
                            File writeFile = new File(sdCardPath, "tt_event.log");
                            // true opens in append mode, so records pile up across events and
                            // runs.
                            fileOutputStream = new FileOutputStream(writeFile, true);
                            fileOutputStream.write(write.getBytes());
                            // Each record ends with ", \r\n", e.g. {"time":5,"event":"click"} then
                            // a comma and line break, so the file reads as a comma-separated list
                            // rather than one JSON document.
                            fileOutputStream.write(", \r\n".getBytes());
                        } catch (IOException e) {
                            DebugLog.logThrowable(e);
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches anything else thrown in the Runnable so it does not escape onto the
                    // EventSender thread.
                    e.printStackTrace();
                }
            }
        });

    }

}
