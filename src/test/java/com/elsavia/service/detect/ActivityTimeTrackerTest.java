/*
 * Tests the ActivityTimeTracker that GismSDK starts with the app, swapping its summary for one
 * that keeps each record and session as text. It checks that destroying the last Activity stops
 * the timer and reports its time. It also checks that each timer tick reports only new time, and
 * that sessions start only once the phone-state permission is held.
 */
package com.elsavia.service.detect;

import static com.ellato.tan.AppStart.app;
import static com.ellato.tan.AppStart.settleX5;
import static com.ellato.tan.AppStart.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.elsavia.sdk.GismSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTimeTrackerTest {
    /**
     * Matches a record: the duration, then a log naming the Activity class with two numbers and
     * ending in '|'. The second number stays the same across ticks.
     */
    private static final Pattern RECORD = Pattern.compile("(\\d+) android\\.app\\.Activity:(\\d+):(\\d+)\\|");
    private final List<String> records = new ArrayList<>();
    private final List<String> sessions = new ArrayList<>();
    private ActivityTimeTracker tracker;

    @Before
    public void listen() {
        // The tracker as the app started it, with a summary that keeps what it is told.
        tracker = GismSDK.tracker;
        tracker.listener = new SessionSummary() {
            @Override
            public void record(long duration, long sessionStart, String log) {
                records.add(duration + " " + log);
            }

            @Override
            public void recordSession(long time, boolean changed, boolean isNew) {
                sessions.add("changed=" + changed + " new=" + isNew);
            }
        };
    }

    private Matcher record(int index) {
        Matcher matcher = RECORD.matcher(records.get(index));
        assertTrue(records.get(index), matcher.matches());
        return matcher;
    }

    @After
    public void settle() {
        settleX5();
    }

    @Test
    public void lastActivityDestroyedStopsTheTimerAndReportsItsTime() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Keeps the Activity in the foreground for at least 20 ms.
        Thread.sleep(20);
        activity.pause().stop().destroy();
        Matcher entry = record(0);
        // The record's duration and the log's first number agree, and both cover the 20 ms.
        assertEquals(entry.group(1), entry.group(2));
        assertTrue(Long.parseLong(entry.group(1)) >= 20);
        assertFalse(tracker.timerHandler.running);
    }

    @Test
    public void timerTicksReportTheNewIntervalOnly() throws Exception {
        // With a tick every 100 ms, two records arrive well within the 1 s wait.
        tracker.timerHandler.interval = 100;
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(turn(1000, () -> records.size() >= 2));
        long elapsed = System.currentTimeMillis() - before;
        Matcher first = record(0);
        Matcher second = record(1);
        // The two ticks' durations sum to no more than the wall time, which shows that each counts
        // only the time since the one before.
        assertTrue(Long.parseLong(first.group(2)) + Long.parseLong(second.group(2)) <= elapsed);
        assertEquals(first.group(3), second.group(3));
        assertTrue(tracker.timerHandler.running);
    }

    @Test
    public void tickWithNoTimeAddedReportsNothingAndStops() {
        // A tick with no Activity tracked finds no time to report.
        tracker.timerHandler.running = true;
        tracker.onTimerTick();
        assertEquals(List.of(), records);
        assertFalse(tracker.timerHandler.running);
    }

    @Test
    public void sessionStartsOnlyWithPhoneStateAndIsNewOnTheFirstStart() throws Exception {
        // Without READ_PHONE_STATE, a full Activity lifetime starts no session.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        assertEquals(List.of(), sessions);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        // The 5 ms pause gives the next session a different start, so it is reported as changed,
        // while the first session was new.
        Thread.sleep(5);
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("changed=true new=true", "changed=true new=false"), sessions);
    }
}
