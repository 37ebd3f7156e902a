/*
 * Static wrapper over Settings.System.getInt that returns the caller's default when the setting is
 * missing or not an integer.
 */
package settings;

import android.content.ContentResolver;
import android.provider.Settings;

/** Reads the app's values from the system settings (Settings.System). */
public final class SettingsReader {
    private SettingsReader() {
    }

    public static int getInt(ContentResolver resolver, String name, int defaultValue) {
        return Settings.System.getInt(resolver, name, defaultValue);
    }
}
