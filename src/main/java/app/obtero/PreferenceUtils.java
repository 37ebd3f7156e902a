/*
 * Wraps one private preferences file with static getters and setters that share a single cached
 * SharedPreferences and Editor.
 */
package app.obtero;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceUtils {
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    /**
     * Created from the first context passed; later calls ignore their context, and the first call
     * needs a non-null one.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("ObteRoPreferences", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        if (editor == null) {
            editor = getPreferences(context).edit();
        }
        return editor;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static long getLong(Context context,String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static void remove(Context context,String key) {
        // Every write reuses the one shared Editor and commits with apply, which returns before
        // the change reaches disk.
        getEditor(context).remove(key).apply();
    }

    public static void putBoolean(Context context,String key, boolean value) {
        getEditor(context).putBoolean(key, value).apply();
    }

    public static void putLong(Context context,String key, long value) {
        getEditor(context).putLong(key, value).apply();
    }
}
