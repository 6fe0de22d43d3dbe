/*
 * Walks the library through one session against AnalyticsEndpointStub. It builds JetAnalytics,
 * queues two events and runs the started AnalyticsService so the snapshot is posted. It then sends
 * the app to background and back to trigger the two status pings. postAndWait, which
 * JetAnalyticsTest also imports, runs an action and pumps the main looper until Volley reports a
 * finished request.
 */
package mitaria.android.com.jetanalytics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host app's part, run with `mvn -B test -Dtest=JetAnalyticsExample`: the library posts to the
 * loopback stand-in of the analytics endpoint, never to the address in Constants.
 */
@RunWith(RobolectricTestRunner.class)
public class JetAnalyticsExample {

    @Test
    public void run() throws Exception {
        AnalyticsEndpointStub endpoint = new AnalyticsEndpointStub();
        // Set before JetAnalytics is built so every request goes to the local server.
        Constants.Url_Analytics = endpoint.url();
        // The cast holds only while the test application is JetAnalyticsApplication, whose
        // onTrimMemory is called below.
        JetAnalyticsApplication app = (JetAnalyticsApplication) RuntimeEnvironment.getApplication();

        new JetAnalytics(app, "demo-key");
        Map<String, String> purchase = new LinkedHashMap<>();
        purchase.put("item", "book");
        purchase.put("price", "12");
        JetAnalytics.addEvent(app, "shop", "purchase", purchase);
        Map<String, String> share = new LinkedHashMap<>();
        share.put("target", "mail");
        share.put("item", "book");
        JetAnalytics.addEvent(app, "social", "share", share);
        System.out.println("queued events: " + JetAnalytics.loadEventsConsumed(app).size());

        // Robolectric records but does not run the service the constructor started, so its intent
        // is replayed by hand.
        Intent started = shadowOf(app).getNextStartedService();
        postAndWait(() -> Robolectric.buildService(AnalyticsService.class, started).create().startCommand(0, 1));
        // Prints true once the queue reads back null, which is also how it reads before any event
        // is added.
        System.out.println("event queue cleared: " + (JetAnalytics.loadEventsConsumed(app) == null));

        postAndWait(() -> app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN));
        postAndWait(() -> Robolectric.buildActivity(Activity.class).setup());

        System.out.println("the stand-in took " + endpoint.posts.size() + " posts, each printed above");
        endpoint.stop();
    }

    /** Runs the action, then idles the main looper, where Volley answers, until the post it made has finished. */
    static void postAndWait(Runnable action) throws InterruptedException {
        AtomicInteger finished = new AtomicInteger();
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        RequestQueue.RequestFinishedListener<Object> listener = request -> finished.incrementAndGet();
        queue.addRequestFinishedListener(listener);
        action.run();
        // At most 500 rounds of idle plus 10 ms, roughly five seconds. On timeout it returns
        // without failing, so the callers' own assertions report the miss.
        for (int i = 0; i < 500 && finished.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Removed so the next call counts only its own request.
        queue.removeRequestFinishedListener(listener);
    }
}
