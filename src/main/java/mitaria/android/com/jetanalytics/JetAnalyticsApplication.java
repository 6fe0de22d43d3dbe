/*
 * Registers one ApplicationLifeCycleHandler for both activity lifecycle and component callbacks
 * when the application process starts.
 */
package mitaria.android.com.jetanalytics;

import android.app.Application;

public class JetAnalyticsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();


        //lifecycle
        ApplicationLifeCycleHandler handler = new ApplicationLifeCycleHandler();
        registerActivityLifecycleCallbacks(handler);
        registerComponentCallbacks(handler);

    }
}
