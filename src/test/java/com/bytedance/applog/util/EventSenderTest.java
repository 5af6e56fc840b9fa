/*
 * Tests EventSender against the local backend. Each event is posted as JSON to the collector
 * address, and URL values holding a query are percent-encoded. When enabled, the sender also
 * appends each event to a log file, and an address that is empty or not http sends nothing. Each
 * test sets the shared sender's fields and starts from a cleared request list.
 */
package com.bytedance.applog.util;

import static com.ellato.tan.AppStart.follow;
import static com.ellato.tan.AppStart.launch;
import static com.ellato.tan.AppStart.settleX5;
import static com.ellato.tan.AppStart.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.bytedance.applog.AppLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppBackend;

@RunWith(RobolectricTestRunner.class)
public class EventSenderTest {
    private static final String COLLECTOR = "http://127.0.0.1/applog";
    private final EventSender sender = EventSender.getInstance();
    /**
     * The file on external storage that an enabled sender appends its records to.
     */
    private final File log = new File(Environment.getExternalStorageDirectory(), "tt_event.log");

    @Before
    public void backend() throws Exception {
        AppBackend.start();
        AppBackend.requests.clear();
    }

    @After
    public void off() {
        // The sender is one shared instance, so its address and flag are reset here before the
        // next test.
        sender.url = null;
        sender.enabled = false;
        settleX5();
    }

    /** The body of the one event that reached the collector. */
    private static JSONObject posted() throws Exception {
        assertTrue(turn(5000, () -> AppBackend.requests.stream().anyMatch(r -> r.startsWith("POST /applog "))));
        String request = AppBackend.requests.stream().filter(r -> r.startsWith("POST /applog ")).findFirst().get();
        // Each kept request starts with this prefix, and the rest parses as the JSON body.
        return new JSONObject(request.substring("POST /applog ".length()));
    }

    @Test
    public void appStartSendsItsSdkInitEventWithTheHeader() throws Exception {
        sender.url = COLLECTOR;
        AppBackend.channels.clear();
        // This is a full app start with permissions allowed, and the event checked below comes
        // from that start rather than from a direct send.
        follow(launch(true), 5000);
        JSONObject body = posted();
        JSONObject parameter = body.getJSONObject("parameter");
        assertEquals("SDK init", parameter.getString("event"));
        assertEquals("SDK init", parameter.getString("param1"));
        assertEquals("v3", parameter.getString("et_event_type"));
        assertEquals("30001", body.getJSONObject("header").getString("aid"));
        assertEquals("superaxc", body.getJSONObject("header").getString("channel"));
    }

    @Test
    public void sendPostsWhileTheMainThreadIsBusy() throws Exception {
        sender.url = COLLECTOR;
        sender.send(new JSONObject().put("event", "busy"), "v3");
        // This loop only sleeps and never turns the main looper, so the post must happen off the
        // main thread.
        for (int waited = 0; AppBackend.requests.isEmpty() && waited < 5000; waited += 50) {
            Thread.sleep(50);
        }
        assertEquals(1, AppBackend.requests.size());
    }

    @Test
    public void urlValueWithQueryIsPercentEncoded() throws Exception {
        sender.url = COLLECTOR;
        AppLog.onEventV3("open", new JSONObject().put("page_url", "a?b=1").put("next", "c?d"));
        JSONObject parameter = posted().getJSONObject("parameter");
        // The value with a query, "a?b=1", becomes "a%3Fb%3D1", while "c?d" is kept as it is.
        assertEquals("a%3Fb%3D1", parameter.getString("page_url"));
        assertEquals("c?d", parameter.getString("next"));
    }

    @Test
    public void enabledAppendsARecordPerEvent() throws Exception {
        sender.url = COLLECTOR;
        sender.enabled = true;
        sender.send(new JSONObject().put("event", "first"), "v3");
        // A v1 event takes its name from tag, so "second" replaces "ignored", and the record gains
        // a time field.
        sender.send(new JSONObject().put("tag", "second").put("event", "ignored"), "v1");
        shadowOf(sender.handler.getLooper()).idle();
        // Each record ends with the separator, so two events split into three pieces with the last
        // one empty, and the -1 limit keeps that trailing piece.
        String[] records = new String(Files.readAllBytes(log.toPath())).split(", \r\n", -1);
        assertEquals(3, records.length);
        assertEquals("first", new JSONObject(records[0]).getString("event"));
        assertEquals("second", new JSONObject(records[1]).getString("event"));
        assertTrue(new JSONObject(records[1]).has("time"));
        assertEquals("", records[2]);
    }

    @Test
    public void emptyOrNonHttpUrlSendsAndWritesNothing() throws Exception {
        sender.enabled = true;
        // Null, empty and ftp addresses are each dropped before reaching the file or the network.
        for (String url : new String[] {null, "", "ftp://127.0.0.1/applog"}) {
            sender.url = url;
            sender.send(new JSONObject().put("event", "dropped"), "v3");
            shadowOf(sender.handler.getLooper()).idle();
        }
        assertFalse(log.exists());
        assertEquals(List.of(), AppBackend.requests);
    }
}
