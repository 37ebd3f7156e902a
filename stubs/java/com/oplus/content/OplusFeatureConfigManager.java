// Stand-in for the vendor system feature manager com.oplus.content.OplusFeatureConfigManager (not
// served by any registry). The device's feature list is the host's: it is empty (a plain phone)
// until a test declares features with setFeature.
package com.oplus.content;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();
    private final Set<String> features = new CopyOnWriteArraySet<>();

    private OplusFeatureConfigManager() {
    }

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String feature) {
        return feature != null && features.contains(feature);
    }

    /** Host side: declares (or withdraws) one device feature. */
    public void setFeature(String feature, boolean present) {
        if (present) {
            features.add(feature);
        } else {
            features.remove(feature);
        }
    }
}
