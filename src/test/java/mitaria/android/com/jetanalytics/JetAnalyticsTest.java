/*
 * Checks the library end to end under Robolectric against a fresh AnalyticsEndpointStub per test,
 * whose URL goes into Constants.Url_Analytics before any library call. The tests cover the session
 * id format, the order and shape of queued events, the post and its queue clearing, and the status
 * pings on background and return. Several steps run through postAndWait, since Volley delivers
 * answers on the main looper and nothing runs there until it is idled.
 */
package mitaria.android.com.jetanalytics;

import static mitaria.android.com.jetanalytics.JetAnalyticsExample.postAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JetAnalyticsTest {
    private AnalyticsEndpointStub endpoint;
    private JetAnalyticsApplication app;

    @Before
    public void setUp() throws Exception {
        endpoint = new AnalyticsEndpointStub();
        Constants.Url_Analytics = endpoint.url();
        app = (JetAnalyticsApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Frees the port; the next setUp binds a new one.
        endpoint.stop();
    }

    @Test
    public void startsServiceAndMakesSessionId() throws Exception {
        new JetAnalytics(app, "key-1");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AnalyticsService.class.getName(), started.getComponent().getClassName());
        String session = String.valueOf(JetAnalytics.sessionId);
        // The first 14 digits must parse as yyyyMMddHHmmss and lie within a minute of now,
        // followed by 1 to 4 more digits.
        long stamp = new SimpleDateFormat("yyyyMMddHHmmss").parse(session.substring(0, 14)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 60_000);
        assertTrue(session.length() >= 15 && session.length() <= 18);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userid", "7").commit();
        // Five rounds make a random trailing 7 unlikely, so the suffix must come from the numeric
        // userid.
        for (int i = 0; i < 5; i++) {
            JetAnalytics.getSessionId();
            assertTrue(String.valueOf(JetAnalytics.sessionId).endsWith("7"));
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userid", "u7").commit();
        JetAnalytics.getSessionId();
        // A userid that is not a number leaves only the 14-digit timestamp.
        assertEquals(14, String.valueOf(JetAnalytics.sessionId).length());
    }

    @Test
    public void queuesEventsInOrderOneEntryPerMap() {
        // An empty queue reads as null, not as an empty list.
        assertNull(JetAnalytics.loadEventsConsumed(app));
        Map<String, String> buy = new LinkedHashMap<>();
        buy.put("item", "book");
        buy.put("price", "12");
        JetAnalytics.addEvent(app, "shop", "buy", buy);
        JetAnalytics.addEvent(app, "social", "share", Collections.singletonMap("to", "mail"));
        assertEquals("[{\"category\":\"shop\",\"action\":\"buy\",\"events\":[{\"item\":\"book\"},{\"price\":\"12\"}]},"
                        + "{\"category\":\"social\",\"action\":\"share\",\"events\":[{\"to\":\"mail\"}]}]",
                new Gson().toJson(JetAnalytics.loadEventsConsumed(app)));
    }

    @Test
    public void postsSnapshotAndClearsQueueOnlyOnStatusOne() throws Exception {
        new JetAnalytics(app, "key-3");
        Intent started = shadowOf(app).getNextStartedService();
        JetAnalytics.addEvent(app, "shop", "buy", Collections.singletonMap("item", "book"));

        String live = Constants.Url_Analytics;
        // The socket closes on leaving the block, so the port is free but nothing listens and the
        // post fails with a connection error.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.Url_Analytics = "http://127.0.0.1:" + closed.getLocalPort() + "/WakauAnalytics?";
        }
        postAndWait(() -> Robolectric.buildService(AnalyticsService.class, started).create().startCommand(0, 1));
        // A failed post must leave the queued event in place.
        assertEquals(1, JetAnalytics.loadEventsConsumed(app).size());

        Constants.Url_Analytics = live;
        // Two start commands on one service; the count below expects them to yield a single post.
        Robolectric.buildService(AnalyticsService.class, started).create().startCommand(0, 1).startCommand(0, 2);
        // Waits up to about five seconds for the server thread to record the post. The looper is
        // not idled, so the answer is not delivered yet.
        for (int i = 0; i < 500 && endpoint.posts.isEmpty(); i++) Thread.sleep(10);
        // The pay event is queued before the looper delivers the STATUS 1 answer, so the final
        // check requires the clear to drop only the posted buy event.
        postAndWait(() -> JetAnalytics.addEvent(app, "shop", "pay", Collections.singletonMap("item", "pen")));
        // Gives any second post time to arrive before the count.
        Thread.sleep(300);
        assertEquals(1, endpoint.posts.size());
        AnalyticsEndpointStub.Post post = endpoint.posts.get(0);
        assertEquals("key-3", post.query.get("projectKey"));
        assertEquals(String.valueOf(JetAnalytics.sessionId), post.query.get("sessionId"));
        JSONObject body = new JSONObject(post.body);
        assertEquals("Android", body.getJSONObject("deviceInfo").getString("devicePlatform"));
        assertEquals("0.0.3", body.getJSONObject("appVersion").getString("appVersionName"));
        assertEquals("buy", body.getJSONArray("customEvents").getJSONObject(0).getString("action"));
        assertEquals("[{\"category\":\"shop\",\"action\":\"pay\",\"events\":[{\"item\":\"pen\"}]}]",
                new Gson().toJson(JetAnalytics.loadEventsConsumed(app)));
    }

    @Test
    public void pingsStatusOnBackgroundAndBack() throws Exception {
        new JetAnalytics(app, "key-4");
        postAndWait(() -> app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN));
        assertEquals("inactive", ApplicationLifeCycleHandler.activeInactive);
        AnalyticsEndpointStub.Post ping = endpoint.posts.get(endpoint.posts.size() - 1);
        assertEquals("inactive", ping.query.get("status"));
        // A status ping carries its data in the query and sends an empty body.
        assertEquals("", ping.body);

        // Setting up an activity resumes it, which after the UI-hidden trim switches the status
        // back to active.
        postAndWait(() -> Robolectric.buildActivity(Activity.class).setup());
        assertEquals("active", ApplicationLifeCycleHandler.activeInactive);
        assertEquals("active", endpoint.posts.get(endpoint.posts.size() - 1).query.get("status"));
    }
}
