/*
 * Drives the splash screen through whole app starts under Robolectric against the local backend.
 * It covers permission answers, device ids and channel, launch reports, the splash and full-screen
 * video ads named by the backend's ad config, ad clicks, and the exit dialog. Each test picks
 * which ad slots the backend returns for the superaxc channel and then launches. It then reads the
 * ad reports that reached the backend before the game screen opens.
 */
package com.ellato.tan.ui;

import static com.ellato.tan.AppStart.app;
import static com.ellato.tan.AppStart.follow;
import static com.ellato.tan.AppStart.gameUrl;
import static com.ellato.tan.AppStart.launch;
import static com.ellato.tan.AppStart.settleX5;
import static com.ellato.tan.AppStart.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.ellato.tan.R;
import com.ellato.tan.app.MyApplication;
import com.ellato.tan.bean.XmwTimeData;
import com.ellato.tan.util.MetaUtils;
import com.ellato.tan.util.TTAdManagerHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import backend.AppBackend;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    /**
     * These are the ad slot ids for the splash ad (kp, reported as type 3) and for the full-screen
     * video (qsp, type 4), as the expected reports show.
     */
    private static final String KP = "887305395";
    private static final String QSP = "945082490";

    @Before
    public void backend() throws Exception {
        AppBackend.start();
        AppBackend.requests.clear();
    }

    @After
    public void settle() {
        settleX5();
    }

    /** Sets the ad slots that the backend names for the app's channel; null names none. */
    private static void config(String kp, String qsp) {
        // Both keys are removed first so that a slot left from an earlier test is not named again.
        AppBackend.channels.remove("superaxc.kp");
        AppBackend.channels.remove("superaxc.qsp");
        if (kp != null) {
            AppBackend.channels.setProperty("superaxc.kp", kp);
        }
        if (qsp != null) {
            AppBackend.channels.setProperty("superaxc.qsp", qsp);
        }
    }

    /** The ad reports that reached the backend, as "adid=…&type=…&lx=…". */
    private static List<String> reports(int count) throws Exception {
        // The wait's result is ignored: after up to 3 s the list holds whatever reports came, and
        // the caller checks the count.
        turn(3000, () -> AppBackend.requests.stream().filter(r -> r.contains("csjAdsApi")).count() >= count);
        List<String> reports = new ArrayList<>();
        for (String request : AppBackend.requests) {
            if (request.contains("csjAdsApi")) {
                // Keeps everything from adid= up to, but not including, &platform, e.g.
                // "adid=887305395&type=3&lx=show".
                reports.add(request.substring(request.indexOf("adid="), request.indexOf("&platform")));
            }
        }
        return reports;
    }

    /** Launches with the permissions allowed and follows the splash screen to the game. */
    private static List<String> adsBeforeGame(String kp, String qsp, int reports) throws Exception {
        config(kp, qsp);
        // Allows up to 15 s for the splash screen to start the next Activity, which is enough for
        // both ads to show first.
        ActivityController<? extends Activity> game = follow(launch(true), 15000);
        assertTrue(game.get() instanceof WebGameActivity);
        return reports(reports);
    }

    @Test
    public void applicationSetsUpTheSdksFromMetaData() {
        // No launch happens here, so the Application's own start alone has set these up.
        assertNotNull(MyApplication.api);
        assertNotNull(TTAdManagerHolder.get());
        assertEquals(5001121, MetaUtils.getInstance().getMetaInt("TTAD_APPID"));
        assertEquals("superaxc", MetaUtils.getInstance().getMetaString("TT_APP_CHANNEL"));
    }

    @Test
    public void deniedPermissionsShowTheDialogWhoseSettingsOpensTheAppPageAndCancelCloses() throws Exception {
        Activity splash = launch(false).get();
        // Lets the main looper run what the denial posted, so that the dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own details page.
        assertEquals("package:com.ellato.tan", settings.getDataString());
        // Opening settings leaves the splash screen open, and only the negative button finishes
        // it.
        assertFalse(splash.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // A denied start sends nothing to the backend.
        assertTrue(AppBackend.requests.isEmpty());
    }

    @Test
    public void deviceIdsAndLaunchReports() throws Exception {
        File apk = File.createTempFile("installed", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/u8channel_7788"));
        }
        // The installed APK is swapped for one holding a single channel entry, from which the
        // agent id 7788 is read.
        app().getApplicationInfo().sourceDir = apk.getPath();
        ShadowLog.clear();
        config(null, null);
        ActivityController<? extends Activity> splash = launch(true);
        // Runs what the permission answer posted, which fills in XmwTimeData.
        shadowOf(Looper.getMainLooper()).idle();
        XmwTimeData data = XmwTimeData.getInstance();
        // The OAID is five hex groups joined by '$'.
        assertTrue(data.OAID.matches("[0-9a-f]+(\\$[0-9a-f]+){4}"));
        // The UUID joins OAID and IMEI with a hyphen, and head_arg's JSON opens with the UUID as
        // imei.
        assertEquals(data.OAID + "-" + data.IMEI, data.UUID);
        assertTrue(data.head_arg.startsWith("{\"imei\":\"" + data.UUID + "\","));
        assertEquals("7788", data.agent_id);
        // Both launch reports appear in the log, each naming its app id and the channel.
        assertTrue(ShadowLog.getLogsForTag("GismSDK").stream().anyMatch(l -> l.msg.equals("launch app 20001 tan channel superaxc")));
        assertTrue(ShadowLog.getLogsForTag("BaiduAction").stream().anyMatch(l -> l.msg.startsWith("action START_APP for app 10001")));
        assertNotNull(follow(splash, 5000));
    }

    @Test
    public void splashAdThenFullScreenVideoThenGame() throws Exception {
        // Both ads show before the game, splash first, and each is reported once.
        assertEquals(Arrays.asList("adid=" + KP + "&type=3&lx=show", "adid=" + QSP + "&type=4&lx=show"), adsBeforeGame(KP, QSP, 2));
    }

    @Test
    public void splashAdOnly() throws Exception {
        assertEquals(Arrays.asList("adid=" + KP + "&type=3&lx=show"), adsBeforeGame(KP, null, 1));
    }

    @Test
    public void fullScreenVideoOnly() throws Exception {
        assertEquals(Arrays.asList("adid=" + QSP + "&type=4&lx=show"), adsBeforeGame(null, QSP, 1));
    }

    @Test
    public void refusedSplashSlotGoesOnToTheVideo() throws Exception {
        // A slot that the ad SDK refuses yields no splash report, and the video still follows.
        assertEquals(Arrays.asList("adid=" + QSP + "&type=4&lx=show"), adsBeforeGame("kp1", QSP, 1));
    }

    @Test
    public void splashAdAnsweringAfterItsTimeoutShowsTheVideoOnce() throws Exception {
        TTAdNative.splashLatency = 2500;
        try {
            // Waiting for two reports while expecting one checks that nothing else is reported
            // once the late splash answer arrives.
            assertEquals(Arrays.asList("adid=" + QSP + "&type=4&lx=show"), adsBeforeGame(KP, QSP, 2));
        } finally {
            TTAdNative.splashLatency = 0;
        }
    }

    @Test
    public void noAdsGoStraightToTheGameWhichLoadsItsAddress() throws Exception {
        config(null, null);
        ActivityController<? extends Activity> game = follow(launch(true), 5000);
        assertEquals("https://game.example/index.html", gameUrl(game.get()));
        // With zero wanted, reports returns at once and must find none.
        assertEquals(List.of(), reports(0));
    }

    @Test
    public void backendDownOrCutOffGoesToTheGame() throws Exception {
        ActivityController<? extends Activity> splash = launch(false);
        ((SplashActivity) splash.get()).getADFromCP("http://cms.adconfig.example:1/Api/openVideo?channel=superaxc&pt=android");
        assertTrue(follow(splash, 5000).get() instanceof WebGameActivity);
        config(KP, QSP);
        // The backend now cuts off the ad config reply, and the start still leads on.
        AppBackend.dropAdConfig = true;
        try {
            assertNotNull(follow(launch(true), 5000));
        } finally {
            AppBackend.dropAdConfig = false;
        }
    }

    @Test
    public void clickedSplashAdIsReportedAndComingBackGoesToTheGame() throws Exception {
        config(KP, null);
        ActivityController<? extends Activity> controller = launch(true);
        Activity splash = controller.get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        // Waits until the splash ad's view is in the container before clicking it.
        turn(5000, () -> container.getChildCount() > 0);
        container.getChildAt(0).performClick();
        List<String> reports = reports(2);
        assertTrue(reports.contains("adid=" + KP + "&type=3&lx=click"));
        // Every ad report carries the device's UUID as udid.
        String udid = "&udid=" + XmwTimeData.getInstance().UUID + "&";
        assertTrue(AppBackend.requests.stream().filter(r -> r.contains("csjAdsApi")).allMatch(r -> r.contains(udid)));
        // The ad's landing page covers the splash screen, and the user comes back from it.
        controller.pause().stop().restart().resume();
        assertEquals(WebGameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Coming back starts the game without a second ad config request.
        assertEquals(1, AppBackend.requests.stream().filter(r -> r.contains("openVideo")).count());
    }

    @Test
    public void backShowsTheExitDialogToStayOrLeave() throws Exception {
        Activity splash = launch(false).get();
        splash.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button keeps the splash screen open.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        // The neutral button finishes the screen and kills the process.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
