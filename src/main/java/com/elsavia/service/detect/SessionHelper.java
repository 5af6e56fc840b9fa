package com.elsavia.service.detect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last session's start in the app's preferences and tells its listener whether this is
 * the app's first start and whether the session differs from the one kept last.
 */
public class SessionHelper {
    public interface SessionListener {
        void onSessionChanged(long time, boolean changed, boolean isNew);
    }

    private final SharedPreferences prefs;

    public SessionHelper(Context context) {
        prefs = context.getSharedPreferences("gism_session", Context.MODE_PRIVATE);
    }

    public void start(long sessionStart, SessionListener listener) {
        boolean isNew = !prefs.contains("session");
        boolean changed = prefs.getLong("session", 0) != sessionStart;
        prefs.edit().putLong("session", sessionStart).apply();
        listener.onSessionChanged(sessionStart, changed, isNew);
    }
}
