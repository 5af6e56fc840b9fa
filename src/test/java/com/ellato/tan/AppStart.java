package com.ellato.tan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewGroup;

import com.ellato.tan.ui.SplashActivity;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import backend.AppBackend;

/**
 * Starts the app under Robolectric: mvn -q test -Dtest=AppStart. It plays the Android system and
 * the user who taps "Allow", and no more; the tests use the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final long STEP = 50;

    /** Keeps the main looper turning in step with wall time for ms, or until until is true. */
    public static boolean turn(long ms, BooleanSupplier until) throws InterruptedException {
        for (long waited = 0; !until.getAsBoolean(); waited += STEP) {
            if (waited >= ms) {
                return false;
            }
            Thread.sleep(STEP);
            shadowOf(Looper.getMainLooper()).idleFor(STEP, TimeUnit.MILLISECONDS);
        }
        return true;
    }

    /**
     * Launches the manifest's launcher Activity in a fresh process and answers its permission
     * request as the user does: allow grants every permission asked for, otherwise all are denied.
     */
    public static ActivityController<? extends Activity> launch(boolean allow) throws Exception {
        Field splash = SplashActivity.class.getDeclaredField("mActivity");
        splash.setAccessible(true);
        splash.set(null, null);
        ActivityController<? extends Activity> controller = start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The system's permission screen, which the user answers here.
        shadowOf(controller.get()).clearNextStartedActivities();
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return controller;
    }

    /**
     * Waits up to ms for from to start an Activity of this app, then does the system's part: from
     * pauses, the new one starts, and from stops, and is destroyed if it has finished.
     */
    public static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> from, long ms) throws Exception {
        Intent[] next = new Intent[1];
        if (!turn(ms, () -> (next[0] = shadowOf(from.get()).getNextStartedActivity()) != null)) {
            return null;
        }
        from.pause();
        ActivityController<? extends Activity> started = start(next[0]);
        from.stop();
        if (from.get().isFinishing()) {
            from.destroy();
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The address that the game screen's WebView loaded. */
    public static String gameUrl(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        return ((WebView) content.getChildAt(0)).getUrl();
    }

    /**
     * Lets the X5 SDK's own thread, which outlives each test, finish what it has begun. Robolectric
     * drops the pending preference writes after each test, and a write of that thread that is
     * dropped keeps the SDK's lock, so the next app's start would wait for it forever.
     */
    public static void settleX5() {
        HandlerThread x5 = TbsDownloader.getsTbsHandlerThread();
        if (x5 != null) {
            shadowOf(x5.getLooper()).idle();
        }
    }

    @After
    public void settle() {
        settleX5();
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppBackend.start();
        ActivityController<? extends Activity> splash = launch(true);
        ActivityController<? extends Activity> game = follow(splash, 30000);
        if (game == null) {
            System.out.println("ended on " + splash.get().getClass().getSimpleName() + ", which started nothing");
            return;
        }
        // The game runs on while the activity time tracker reports.
        turn(12000, () -> false);
        System.out.println("backend requests: " + AppBackend.requests);
        System.out.println("ended on " + game.get().getClass().getSimpleName() + " showing " + gameUrl(game.get()));
    }
}
