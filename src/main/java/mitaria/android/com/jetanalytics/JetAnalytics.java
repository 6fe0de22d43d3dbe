/*
 * Entry point of the library. The constructor stores the project key and context in static fields,
 * starts AnalyticsService and builds a session ID that both kinds of post send. addEvent turns a
 * map into a list of single-entry maps, wraps it with a category and action, and appends it to a
 * JSON array stored under custom_events in the Trackedfeeds prefs file. The service later posts
 * that array and removes the events the server accepts. The static methods that read key, mContext
 * or sessionId need the constructor to have run first.
 */
package mitaria.android.com.jetanalytics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class JetAnalytics {
    public static final String PREFS_NAME = "Trackedfeeds";
    public static final String CUSTOMEVENTS = "custom_events";

    public static String key;
    /**
     * Context kept from the constructor; getSessionId and sendActiveSessionStatus read it.
     */
    static Context mContext;
    /**
     * Stays 0 until getSessionId runs.
     */
    public static Long sessionId=0L;
    public JetAnalytics(Context context,String key)
     {

         JetAnalytics.key=key;
         mContext=context;
         Intent i= new Intent(context, AnalyticsService.class);
         context.startService(i);
         // Each construction makes a new session ID.
         getSessionId();

     }


    public static void getSessionId()
    {
        Random r = new Random();

        try
        {
            // A missing userid or "0" means no user, so no suffix is appended.
            if(PreferenceManager.getDefaultSharedPreferences(mContext).getString("userid", "0").equalsIgnoreCase("0")) {
                // The ID is the 14-digit timestamp followed by a random number from 0 to 8999
                // written without padding, for example 14 digits plus "427" gives 17 digits.
                sessionId = Long.valueOf( new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+
                        r.nextInt(9000));
            }
            else
            {
                // Appending the userid can exceed Long's 19 digits (14 + 4 random + 2 userid
                // digits = 20) or add non-digits. Long.valueOf then throws and the catch below
                // takes over.
                sessionId = Long.valueOf(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+
                        r.nextInt(9000) +
                        PreferenceManager.getDefaultSharedPreferences(mContext).getString("userid", "0"));
            }
        }
        catch (Exception e)
        {
            // The fallback keeps only the timestamp digits.
            sessionId=Long.valueOf(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        }
    }

    public static void sendActiveSessionStatus(String status) {

        // Same query parameters as the service's periodic post, but with the caller's status and
        // an empty body.
        String url = Constants.Url_Analytics + "projectKey=" + key + "&instanceId=" + InstanceID.getInstance(mContext).getId() + "&status=" + status + "&Id=" + PreferenceManager.getDefaultSharedPreferences(mContext).getString("userid", "0") + "&sessionId=" + sessionId + "&duration=0";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, "", new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject res) {

                try {

                    String statusString = res.getString("STATUS");
                    if (statusString.equalsIgnoreCase("1")) {

                    } else {

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        jsonObjReq.setShouldCache(false);
        VolleySingleton.getInstance(mContext).getRequestQueue().add(jsonObjReq);
    }


  public static void storeEventConsumed(Context context, List events) {
        // The whole list is serialized and replaces the stored array; commit writes synchronously.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String jsonEvents = gson.toJson(events);
        editor.putString(CUSTOMEVENTS, jsonEvents);
        editor.commit();
    }

    /**
     * Returns null when nothing was ever stored, and otherwise a new list of the stored
     * CustomEvents.
     */
    public static ArrayList loadEventsConsumed(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List events;
        if (settings.contains(CUSTOMEVENTS)) {
            String jsonEvents = settings.getString(CUSTOMEVENTS, null);
            Gson gson = new Gson();
            TrackedBean.CustomEvents[] eventItems = gson.fromJson(jsonEvents,
                    TrackedBean.CustomEvents[].class);

            events = Arrays.asList(eventItems);
            // Arrays.asList has a fixed size, so it is copied into an ArrayList that supports add
            // and subList().clear.
            events = new ArrayList(events);
        } else
            return null;

        return (ArrayList) events;
    }

    /**
     * Each added event means reading, extending and rewriting the whole stored array.
     */
    public static void addEventsConsumed(Context context, TrackedBean.CustomEvents customEvent) {
        List events = loadEventsConsumed(context);
        if (events == null)
            events = new ArrayList();
        events.add(customEvent);
        storeEventConsumed(context, events);

    }

    /**
     * Each map key becomes its own single-entry map, in the map's iteration order; for example,
     * {screen=home, btn=ok} gives [{screen=home}, {btn=ok}].
     */
    public static void addEvent(Context context,String Category,String Action, Map<String, String> map)
    {

        List<Map<String,String>> list = new ArrayList<Map<String,String>>();


        Set<String> set = map.keySet();
        Iterator<String> keysIterator = set.iterator();

        while(keysIterator.hasNext())
        {
            String key = keysIterator.next();
            Map<String,String> event= new HashMap<String, String>();
            event.put(key,(String)map.get(key));
            list.add(event);
        }

        TrackedBean.CustomEvents customEvent=new TrackedBean.CustomEvents();
        customEvent.setAction(Action);
        customEvent.setCategory(Category);
        customEvent.setEvents((ArrayList)list);
        addEventsConsumed(context,customEvent);

    }

}
