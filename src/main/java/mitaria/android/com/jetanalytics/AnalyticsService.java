/*
 * Runs a repeating background job that, once a minute, builds a JSON report and posts it with
 * Volley to the analytics endpoint. The report holds the queued custom events, app version,
 * device, screen, radio and SIM details, and fixed demographics. The query string carries the
 * project key, instance ID, foreground status, user id and session ID, read from static state in
 * JetAnalytics, ApplicationLifeCycleHandler and the default preferences. Queued events live in the
 * Trackedfeeds prefs file managed by JetAnalytics, and this class trims them only after the server
 * accepts a post.
 */
package mitaria.android.com.jetanalytics;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AnalyticsService extends Service {

	public static int randomSessionTracker = 0;
	/**
	 * Null until the first start command creates it, and shut down in onDestroy.
	 */
	private ScheduledExecutorService scheduleTaskExecutor;

	public AnalyticsService() {
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns no interface; the service is only started.
		return null;
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// One loop per service: a repeated start command finds it running and starts no other.
		if (scheduleTaskExecutor == null) {
			// At a fixed rate, a post that runs longer than a minute delays the next one rather
			// than overlapping it.
			scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
			// The first post runs at once (initial delay 0), then once per minute at a fixed rate
			// until the service is destroyed.
			scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					// If this throws, the executor suppresses every later run, so the loop stops
					// until the service is created again.
					postAnaytics();
				}
			}, 0, 1, TimeUnit.MINUTES);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Shutdown cancels the periodic task's future runs, but a post already running finishes.
		if (scheduleTaskExecutor != null)
			scheduleTaskExecutor.shutdown();
		super.onDestroy();
	}
	public void postAnaytics()
	{
		Gson gson = new Gson();
		final TrackedBean trackedBean=new TrackedBean();
		// Each call re-reads and parses the prefs file, so the queue is read twice. It is null
		// when nothing was ever stored, and then customEvents stays unset.
		if(JetAnalytics.loadEventsConsumed(AnalyticsService.this)!=null) {
			trackedBean.setCustomEvents(JetAnalytics.loadEventsConsumed(AnalyticsService.this));
		}
		TrackedBean.AppVersion appVersion=new TrackedBean.AppVersion();
		TrackedBean.DeviceInfo deviceInfo=new TrackedBean.DeviceInfo();
		TrackedBean.Damographics demographics=new TrackedBean.Damographics();
		// App id and version are fixed strings, not read from the installed package.
		appVersion.setAppId("3");
		appVersion.setAppVersionCode("1");
		appVersion.setAppVersionName("0.0.3");
		deviceInfo.setBrand(Build.MANUFACTURER);
		deviceInfo.setDeviceMake(Build.MANUFACTURER);
		deviceInfo.setDeviceModel(Build.MODEL);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Density is a scale factor, not dots per inch; for example, 2.0 gives "2.0". A 1080 by
		// 1920 screen gives the resolution "1080*1920".
		deviceInfo.setScreenDPI(""+metrics.density);
		deviceInfo.setScreenResolution(""+metrics.widthPixels+"*"+metrics.heightPixels);
		deviceInfo.setScreenWidth(""+metrics.widthPixels);
		deviceInfo.setScreenHeight(""+metrics.heightPixels);

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			deviceInfo.setHasBluetooth("No");
			// Device does not support Bluetooth
		}
		else
			deviceInfo.setHasBluetooth("Yes");

		ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// This reports whether the device has a Wi-Fi network type at all, not whether Wi-Fi is
		// connected.
		NetworkInfo mWifi = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi == null) {
			deviceInfo.setHasWifi("No");
		}
		else
			deviceInfo.setHasWifi("Yes");

		NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
		NfcAdapter adapter = manager.getDefaultAdapter();
		if (adapter == null) {
			deviceInfo.setHasNfc("No");
		}
		else
			deviceInfo.setHasNfc("Yes");

		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Any SIM state other than absent, including unknown or locked, counts as "Yes".
		if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
			deviceInfo.setHasTelephone("No");
		else
			deviceInfo.setHasTelephone("Yes");
		// The empty-string prefix turns a null operator name into the text "null".
		deviceInfo.setOperator(""+ tm.getNetworkOperatorName());
		deviceInfo.setOsVersion(Build.VERSION.RELEASE);
		deviceInfo.setDevicePlatform("Android");


		// ANDROID_ID serves as the device id in the report.
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		deviceInfo.setDevice_id(deviceId);

		// Demographics are constants, not derived from the device's location.
		demographics.setCity("");
		demographics.setCountry("India");
		demographics.setRegion("");

		trackedBean.setAppVersion(appVersion);
		trackedBean.setDeviceInfo(deviceInfo);
		trackedBean.setDemographics(demographics);

		String json = gson.toJson(trackedBean);
		// The Id parameter falls back to "0" when no userid preference is stored.
		String url = Constants.Url_Analytics+"projectKey="+JetAnalytics.key+"&instanceId=" + InstanceID.getInstance(AnalyticsService.this).getId() + "&status=" + ApplicationLifeCycleHandler.activeInactive+"&Id=" + PreferenceManager.getDefaultSharedPreferences(AnalyticsService.this).getString("userid", "0")+"&sessionId="+JetAnalytics.sessionId+"&duration=0";

		JsonObjectRequest jsonObjReq= new JsonObjectRequest(Request.Method.POST,url,json,new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject res) {

				try {

					String statusString=res.getString("STATUS");
					// Only a STATUS of "1" drops the events this post sent, the first ones queued,
					// and clears the Trackedfeeds prefs file when none are left. Events queued
					// meanwhile, and all events on any other status or on error, stay and are sent
					// on the next run.
					if(statusString.equalsIgnoreCase("1"))
					{
						SharedPreferences settings = getApplicationContext().getSharedPreferences(JetAnalytics.PREFS_NAME,Context.MODE_PRIVATE);
						ArrayList queued = JetAnalytics.loadEventsConsumed(AnalyticsService.this);
						// For example, if this post sent 3 events and 2 more were queued
						// meanwhile, 5 are loaded, the first 3 are removed and 2 are stored back.
						// If fewer are stored than were sent, subList throws and the catch leaves
						// the store as it is.
						if (queued != null && trackedBean.getCustomEvents() != null)
							queued.subList(0, trackedBean.getCustomEvents().size()).clear();
						if (queued == null || queued.isEmpty())
							settings.edit().clear().commit();
						else
							JetAnalytics.storeEventConsumed(AnalyticsService.this, queued);
					}

				}
				catch(Exception e){
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});

		jsonObjReq.setShouldCache(false);
		// The request runs asynchronously on the shared queue, so postAnaytics returns before any
		// response arrives.
		VolleySingleton.getInstance(AnalyticsService.this).getRequestQueue().add(jsonObjReq);
	}
}
