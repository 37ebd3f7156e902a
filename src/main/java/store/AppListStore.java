/*
 * Static writers and one reader over a single private SharedPreferences file. Each update method
 * writes its own key, and snapshot reads them all back into one Bundle, with fallbacks for
 * anything never written. The app list is stored as one JSON array string. saveAppList and
 * snapshot take the context from the caller, while the other writers take it from
 * AppContextHolder.getContext(). Every write uses apply, so the value is in memory at once and on
 * disk later.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import appcontext.AppContextHolder;

/**
 * The data that the quick-app cards show: the running-app list, the main switch state, the weather
 * warning text, and the last event posted to them (8011 = a dialog or toast waits in
 * ObteRoManager2.pendingBundle). Each change is kept in one SharedPreferences file, so a card that
 * asks later still gets it.
 */
public final class AppListStore {
    private static final String TAG = "AppListStore";
    public static final String PREFS_NAME = "rider_mode_quick_app_card";
    public static final String KEY_APP_LIST = "app_list";
    public static final String KEY_SWITCH_STATE = "switch_state";
    public static final String KEY_WEATHER_WARNING = "weather_warning";
    public static final String KEY_EVENT_CODE = "event_code";
    public static final String KEY_EVENT_CONTENT = "event_content";

    private AppListStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveAppList(Context context, List<String> apps) {
        JSONArray array = new JSONArray();
        // A null list is saved as an empty array, so snapshot later yields an empty list rather
        // than nothing.
        if (apps != null) {
            for (String app : apps) {
                array.put(app);
            }
        }
        prefs(context).edit().putString(KEY_APP_LIST, array.toString()).apply();
        Log.d(TAG, "saveAppList size=" + array.length());
    }

    /**
     * Everything a card shows, as one bundle: app_list (ArrayList of package names), switch_state,
     * weather_warning, event_code and event_content.
     */
    public static Bundle snapshot(Context context) {
        SharedPreferences prefs = prefs(context);
        ArrayList<String> apps = new ArrayList<>();
        try {
            // A missing key parses as "[]". Text that is not a JSON array throws before any item
            // is added, so the card gets an empty list.
            JSONArray array = new JSONArray(prefs.getString(KEY_APP_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                apps.add(array.getString(i));
            }
        } catch (org.json.JSONException e) {
            Log.e(TAG, "bad app list", e);
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_APP_LIST, apps);
        // Values never written fall back to 0 and the empty string, so a card always finds every
        // key in the bundle.
        bundle.putInt(KEY_SWITCH_STATE, prefs.getInt(KEY_SWITCH_STATE, 0));
        bundle.putString(KEY_WEATHER_WARNING, prefs.getString(KEY_WEATHER_WARNING, ""));
        bundle.putInt(KEY_EVENT_CODE, prefs.getInt(KEY_EVENT_CODE, 0));
        bundle.putString(KEY_EVENT_CONTENT, prefs.getString(KEY_EVENT_CONTENT, ""));
        return bundle;
    }

    public static void updateSwitchState(int state) {
        Context context = AppContextHolder.getContext();
        prefs(context).edit().putInt(KEY_SWITCH_STATE, state).apply();
    }

    public static void updateWeatherWarning(String warning) {
        saveWeatherWarning(warning);
    }

    /**
     * Stores the weather warning text shown on the cards; an empty text clears it.
     */
    public static void saveWeatherWarning(String warning) {
        Context context = AppContextHolder.getContext();
        prefs(context).edit().putString(KEY_WEATHER_WARNING, warning).apply();
    }

    public static void postEvent(int code, String content) {
        Context context = AppContextHolder.getContext();
        // Code and content go into one edit, so a reader never sees a new code with the previous
        // content. A null content removes the key, and snapshot then reads it as the empty string.
        prefs(context).edit().putInt(KEY_EVENT_CODE, code).putString(KEY_EVENT_CONTENT, content).apply();
        Log.d(TAG, "postEvent " + code);
    }
}
