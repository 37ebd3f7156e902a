/*
 * Thin wrappers over Settings.Global and Settings.System, keyed by SettingKey names, that log each
 * read and write. putSystemSettings also broadcasts every successful write so other components can
 * react to the new value.
 */
package app.obtero.helper;

import model.ConfigItem;
import constant.SettingKey;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.util.List;

public abstract class SettingsHelper {
    public static String getGlobalSetting(Context context, SettingKey key) {
        // Returns null when the global setting does not exist.
        String result = Settings.Global.getString(context.getContentResolver(), key.getSettingName());
        Log.d("obteRo_SettingsHelper", "get settiings success , settingsEnum: " + key.getSettingName() + " , result : " + result);
        return result;
    }

    public static int getSystemSetting(Context context, SettingKey systemSettingsEnum) {
        // A missing system setting yields 0, the same as a stored 0, so callers cannot tell the
        // two apart.
        int result = 0;
        try {
            result = Settings.System.getInt(context.getContentResolver(), systemSettingsEnum.getSettingName());
            Log.d("obteRo_SettingsHelper", "get settings success , " + systemSettingsEnum.getSettingName() + " : " + result);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("obteRo_SettingsHelper", "get settings failed :" + systemSettingsEnum.getSettingName());
        }
        return result;
    }

    public static void putSystemSettings(Context context, List<ConfigItem> configItems) {
        ContentResolver resolver = context.getContentResolver();
        // Each item is written independently; a failed write is logged and the loop continues with
        // the next item.
        for (ConfigItem item : configItems) {
            if (Settings.System.putInt(resolver, item.getSettingKey().getSettingName(), item.getValue())) {
                Log.i("obteRo_SettingsHelper", "set settings success :" + item.getSettingKey().getSettingName() + " " + item.getValue());
                String settingName = item.getSettingKey().getSettingName();
                // The broadcast action is the setting name itself, with the written int under the
                // extra state, sent only after putInt reports success.
                Intent intent = new Intent(settingName);
                intent.putExtra("state", item.getValue());
                context.sendBroadcast(intent);
            } else {
                Log.e("obteRo_SettingsHelper", "set settings failed :" + item.getSettingKey().getSettingName() + " " + item.getValue());
            }
        }
    }
}
