/*
 * Measures how long the app's activities stay resumed and reports the time in batches. Lifecycle
 * callbacks keep one record per resumed activity, keyed by its hash code. A pause, or each timer
 * tick for the current activity, adds the time since that record's last mark to totalDuration and
 * appends an entry to durationLog. flush, run on every tick and on stop, hands the totals to
 * listener and clears the buffer. The first created activity starts a session through
 * SessionHelper, whose changes are forwarded to listener; when the last one is destroyed, stop
 * flushes and resets everything.
 */
package com.elsavia.service.detect;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;

import com.elsavia.tool.GismLog;

public final class ActivityTimeTracker implements Application.ActivityLifecycleCallbacks, SessionHelper.SessionListener, TimerHandler.TimerCallback {
    /**
     * 总时间
     */
    private long totalDuration;
    /**
     * 时间记录
     */
    private StringBuffer durationLog;
    /**
     * 当前活跃的Activity
     */
    private SparseArray<ActivityRecord> activities;
    /**
     * 当前session
     */
    private long sessionStart = 0;
    /**
     * 定时更新
     */
    public TimerHandler timerHandler;
    /**
     * Receives flushed durations and forwarded session changes; while null, both are dropped.
     */
    public SessionSummary listener;
    /**
     * 当前Activity
     */
    public volatile int currentActivityId;
    /**
     * app中Activity的数量
     */
    public int activityCount = 0;
    private Context appContext;
    /**
     * Started at most once per session by start, and reports back through onSessionChanged.
     */
    private SessionHelper sessionHelper;
    /**
     * True once sessionHelper.start has run for the current session; cleared by reset.
     */
    private volatile boolean started = false;

    /**
     * Registers for lifecycle callbacks of every activity in the app; activities created before
     * this are not counted in activityCount.
     */
    public ActivityTimeTracker(Application app) {
        currentActivityId = 0;
        this.activities = new SparseArray<>();
        this.appContext = app.getApplicationContext();
        this.sessionHelper = new SessionHelper(this.appContext);
        // The timer runs on the main looper, the same thread as the lifecycle callbacks, so all
        // state here is touched from that one thread.
        this.timerHandler = new TimerHandler(Looper.getMainLooper(), this);
        app.registerActivityLifecycleCallbacks(this);
        reset();
    }

    /**
     * Returns to the pre-session state; clearing sessionStart and started lets the next first
     * activity begin a new session.
     */
    private void reset() {
        this.currentActivityId = 0;
        this.activities.clear();
        resetBuffer();
        this.started = false;
        this.sessionStart = 0;
    }

    private void resetBuffer() {
        this.totalDuration = 0;
        this.durationLog = new StringBuffer();
    }

    private void flush() {
        // accumulate adds only entries with a positive duration, so totalDuration is 0 exactly
        // when the log is empty; the buffer is cleared either way.
        if (this.listener != null && this.totalDuration > 0) {
            this.listener.record(this.totalDuration, this.sessionStart, this.durationLog.toString());
        }
        resetBuffer();
    }

    public final boolean accumulate(final int key, boolean continuing) {
        long ts = System.currentTimeMillis();
        ActivityRecord record = this.activities.get(key);
        // No record means the activity was already paused or never resumed; endTime >= ts covers a
        // second call in the same millisecond or a clock set back.
        if (record == null || record.endTime >= ts) {
            return false;
        }
        this.activities.remove(key);
        if (continuing) {
            // Continuing re-adds the record with endTime moved to now and resumeCount bumped, so
            // the next tick measures only the new interval; without it the record stays removed.
            this.activities.append(key, new ActivityRecord(record.activityName, record.resumeCount + 1, record.startTime, ts));
        }
        // E.g. startTime and endTime 1000 and ts 6000 give 5000 ms, logged as
        // "MainActivity:5000:1000|", that is name, duration and record start time.
        long duration = ts - record.endTime;
        this.totalDuration += duration;
        this.durationLog.append(record.activityName).append(":").append(duration).append(":").append(record.startTime).append("|");
        return true;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the first created activity starts the session.
        if (this.activityCount == 0) {
            start(true);
        }
        this.activityCount++;
        GismLog.log("onActivityCreated: " + this.activityCount);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        long ts = System.currentTimeMillis();
        this.currentActivityId = activity.hashCode();
        // Start and end marks are both set to now, replacing any earlier record under this hash
        // code.
        this.activities.append(this.currentActivityId, new ActivityRecord(activity.getClass().getName(), 0, ts, ts));
        // Message what 1, delayed by the handler's interval, schedules the first tick; setting
        // running here keeps later resumes from queuing another.
        if (!this.timerHandler.running) {
            GismLog.logTag("TimerHandler", "start");
            this.timerHandler.running = true;
            this.timerHandler.sendEmptyMessageDelayed(1, this.timerHandler.interval);
        }
        GismLog.log("onActivityResumed: " + this.activities.size());
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Ends the record without re-adding it, so the next tick finds no record for this id and
        // stops the timer.
        accumulate(activity.hashCode(), false);
        GismLog.log("onActivityPaused: " + this.activities.size());
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        this.activityCount--;
        // When the last created activity is destroyed, the session ends and all state is cleared.
        if (this.activityCount == 0) {
            stop();
        }
        GismLog.log("onActivityDestroyed: " + this.activityCount);
    }

    @Override
    public final void onSessionChanged(long time, boolean changed, boolean isNew) {
        if (this.listener != null) {
            this.listener.recordSession(time, changed, isNew);
        }
    }

    @Override
    public final void onTimerTick() {
        // False once the current activity has been paused, so the timer stops until the next
        // resume; the flush still reports time added at pause.
        if (!accumulate(this.currentActivityId, true)) {
            this.timerHandler.stop();
        }
        flush();
    }

    /**
     * Stops ticking, reports what is left, then clears records and the session so the next created
     * activity starts fresh.
     */
    public final void stop() {
        this.timerHandler.stop();
        flush();
        reset();
    }

    /**
     * Does nothing while started. sessionStart is set on the first call and kept even if the
     * permission check returns early, so a later call reuses that start time.
     */
    final void start(boolean userStart) {
        if (this.started) {
            return;
        }
        if (this.sessionStart == 0) {
            this.sessionStart = System.currentTimeMillis();
        }
        // With userStart on API 23 and up, a missing READ_PHONE_STATE grant leaves the session
        // unstarted; below API 23, or with userStart false, it always starts.
        if (userStart && !(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        this.started = true;
        this.sessionHelper.start(this.sessionStart, this);
    }

    /**
     * Per-activity entry in activities, replaced rather than changed in place when its time
     * advances.
     */
    final class ActivityRecord {
        /**
         * activity名
         */
        String activityName;
        /**
         * Starts at 0 on resume and grows by one on each continuing accumulate, that is each timer
         * tick that finds the activity still current.
         */
        int resumeCount;
        /**
         * 开始时间
         */
        long startTime;
        /**
         * 上次计时的时间点
         */
        long endTime;

        public ActivityRecord(String activityName, int resumeCount, long startTime, long endTime) {
            this.activityName = activityName;
            this.resumeCount = resumeCount;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
