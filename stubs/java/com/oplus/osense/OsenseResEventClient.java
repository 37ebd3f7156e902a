// Stand-in for the vendor resource-management client com.oplus.osense.OsenseResEventClient (not
// served by any registry). It keeps the doze whitelist that callers add packages to and remove
// them from, as the device service would.
package com.oplus.osense;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class OsenseResEventClient {
    private static final OsenseResEventClient INSTANCE = new OsenseResEventClient();
    private final Set<String> dozeWhitelist = Collections.synchronizedSet(new LinkedHashSet<>());

    private OsenseResEventClient() {
    }

    public static OsenseResEventClient getInstance() {
        return INSTANCE;
    }

    /**
     * Adds (add = true) or removes the packages; true when the whitelist changed.
     */
    public boolean updateDozeWhitelist(Context context, List<String> packages, boolean add) {
        if (packages == null) {
            return false;
        }
        return add ? dozeWhitelist.addAll(packages) : dozeWhitelist.removeAll(packages);
    }
}
