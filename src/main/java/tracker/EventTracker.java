/*
 * A lazily created singleton over one private SharedPreferences file, whose typed put and get
 * methods pass straight through. Writes use apply unless putIntCommit is asked to commit. Reads
 * return the given default, or 0, false or the empty string where none is passed.
 */
package tracker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one key-value store for small state (dialog counters, consent flags, the status of the
 * last main-switch request, the cached weather warning). Every caller shares one SharedPreferences
 * file, so a key written here is read back under the same name anywhere in the app.
 */
public final class EventTracker {
    private static final String PREFS_NAME = "rider_mode_preferences";
    private static volatile EventTracker instance;
    private final SharedPreferences preferences;

    private EventTracker(Context context) {
        // The first caller's context fixes the instance for the whole process. Taking its
        // application context keeps the singleton from holding an activity, and the context itself
        // is used when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static EventTracker getInstance(Context context) {
        // This is double-checked locking. The volatile field lets the first, unlocked check skip
        // the lock once the instance exists. The second check stops two threads that both saw null
        // from creating two instances.
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker(context);
                }
            }
        }
        return instance;
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Writes synchronously when commit is true, so the value is on disk before the caller goes on.
     */
    public void putIntCommit(String key, int value, boolean commit) {
        SharedPreferences.Editor editor = preferences.edit().putInt(key, value);
        // commit blocks the calling thread until the disk write ends; apply returns at once and
        // writes in the background.
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * A flag that was never set reads false.
     */
    public boolean getFlag(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
