/* Stand-in for the AppLog analytics SDK (com.bytedance.applog), which no registry serves: only the members the app calls. */
package com.bytedance.applog.event;

import org.json.JSONObject;

public class MiscEvent extends BaseEvent {
    public MiscEvent(String event, JSONObject params) {
        super(event, params);
    }
}
