/* Stand-in for the AppLog analytics SDK (com.bytedance.applog), which no registry serves: only the members the app calls. */
package com.bytedance.applog.event;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent {
    private final String event;
    private final JSONObject params;

    protected BaseEvent(String event, JSONObject params) {
        this.event = event;
        this.params = params;
    }

    /** The params, with the event's name under "event". */
    public JSONObject toJson() {
        try {
            JSONObject json = params == null ? new JSONObject() : new JSONObject(params.toString());
            return json.put("event", event);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
