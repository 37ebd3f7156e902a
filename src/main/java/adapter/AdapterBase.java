/*
 * Fills two shared package sets each time load is called. The entries come from ConfigUtils when
 * the config file exists, else from two resource arrays, and fill keeps only the second
 * comma-separated field of each entry.
 */
package adapter;

import android.content.Context;
import android.util.Log;

import app.obtero.ConfigUtils;

import com.oplus.obteRo.LayoutResIds;

import java.util.HashSet;
import java.util.Set;

/**
 * Package names of the supported apps, for the domestic (CN) and the global region. They come
 * from the configuration file when it exists, else from the bundled lists (entries
 * "name,package,icon", as SupportAppHelper reads them).
 */
public abstract class AdapterBase {
    public static final Set<String> supportAppListCN = new HashSet<>();
    public static final Set<String> supportAppListGlobal = new HashSet<>();

    /**
     * Synchronized so that two loads cannot interleave their clear-and-add steps on the shared
     * sets.
     */
    public static synchronized void load(Context context) {
        String[] cn;
        String[] global;
        if (ConfigUtils.hasConfigFile()) {
            cn = ConfigUtils.toConfigStrings(ConfigUtils.getSupportApps());
            global = ConfigUtils.toConfigStrings(ConfigUtils.getForeignSupportApps());
        } else {
            cn = context.getResources().getStringArray(LayoutResIds.supportAppsCn);
            global = context.getResources().getStringArray(LayoutResIds.supportAppsForeign);
        }
        fill(supportAppListCN, cn);
        fill(supportAppListGlobal, global);
        Log.d("AdapterBase", "supportAppListCN " + supportAppListCN + ", supportAppListGlobal " + supportAppListGlobal);
    }

    private static void fill(Set<String> packages, String[] entries) {
        // Clearing first makes a reload replace the old contents instead of merging with them.
        packages.clear();
        for (String entry : entries) {
            String[] fields = entry.split(",");
            // Example: "Maps, com.example.maps ,icon" adds com.example.maps, while "Maps" alone or
            // "Maps, ,icon" adds nothing. Repeated packages collapse into one entry in the set.
            if (fields.length > 1 && !fields[1].trim().isEmpty()) {
                packages.add(fields[1].trim());
            }
        }
    }
}
