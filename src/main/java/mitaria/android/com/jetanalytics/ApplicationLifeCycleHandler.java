/*
 * Reports foreground and background switches. onTrimMemory with TRIM_MEMORY_UI_HIDDEN marks the
 * app as in background and sends "inactive", and the next onActivityResumed turns that back and
 * sends "active". The static activeInactive string keeps the last status for other readers. The
 * instance flag isInBackground decides whether a resume is a return from background.
 */
package mitaria.android.com.jetanalytics;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Tracks whether the app is in the foreground ("active") or the background ("inactive") and
 * pings the status with JetAnalytics.sendActiveSessionStatus on each change.
 */
public class ApplicationLifeCycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    public static String activeInactive = "active";
    private boolean isInBackground = false;

    @Override
    public void onActivityResumed(Activity activity) {
        // Only a resume after a UI-hidden trim pings; the first launch and moves between
        // activities send nothing, since the flag starts false.
        if (isInBackground) {
            isInBackground = false;
            activeInactive = "active";
            JetAnalytics.sendActiveSessionStatus(activeInactive);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Other trim levels are ignored, so memory pressure while the UI is visible does not count
        // as leaving the app.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            isInBackground = true;
            activeInactive = "inactive";
            JetAnalytics.sendActiveSessionStatus(activeInactive);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
