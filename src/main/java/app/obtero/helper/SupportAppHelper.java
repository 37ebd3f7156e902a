/*
 * Chooses the supported-app list and the whitelist, preferring the configuration file read through
 * ConfigUtils and falling back to bundled string arrays. The region system property picks the CN
 * or the foreign list, and it defaults to CN when unset.
 */
package app.obtero.helper;

import app.obtero.ConfigUtils;

import android.content.Context;
import android.util.Log;

import com.obtero.AppEntry;
import com.oplus.obteRo.LayoutResIds;
import com.oplus.wrapper.os.SystemProperties;

import java.util.Arrays;
import java.util.List;

public abstract class SupportAppHelper {
    public static String[] getSupportApps(Context context) {
        String country = SystemProperties.get("persist.sys.oplus.region", "CN");
        Log.i("SupportAppHelper", "system properties country: " + country);

        // The resource arrays below are used when no config file exists, when the converted list
        // is null or empty, or when reading it throws; the region decides which array.
        if (ConfigUtils.hasConfigFile()) {
            try {
                List<AppEntry> apps = "CN".equals(country)
                        ? ConfigUtils.getSupportApps()
                        : ConfigUtils.getForeignSupportApps();

                String[] configArray = ConfigUtils.toConfigStrings(apps);
                Log.d("SupportAppHelper", "getSupportApps info from configuration：" + Arrays.toString(configArray));

                if (configArray != null && configArray.length > 0) {
                    return configArray;
                }

                Log.w("SupportAppHelper", "Application list is empty, Revert to the resource file");
            } catch (Exception e) {
                Log.e("SupportAppHelper", "get configuration file fail: " + e.getMessage(), e);
            }
        } else {
            Log.i("SupportAppHelper", "configuration file not exist");
        }

        if ("CN".equals(country)) {
            return context.getResources().getStringArray(LayoutResIds.supportAppsCn);
        } else {
            return context.getResources().getStringArray(LayoutResIds.supportAppsForeign);
        }
    }

    public static List<String> getWhiteList(Context context) {
        if (ConfigUtils.hasConfigFile()) {
            Log.d("SupportAppHelper", "configFileExists!");
            // Unlike getSupportApps, an existing config file is used as is, with no fallback when
            // its whitelist is empty.
            return ConfigUtils.getWhitelistPackages();
        } else {
            String[] packages = context.getResources().getStringArray(LayoutResIds.supportAppsWhitelist);
            Log.d("SupportAppHelper", "configFileExists miss,getWhiteList: " + Arrays.toString(packages));
            // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
            // remove entries.
            return Arrays.asList(packages);
        }
    }
}
