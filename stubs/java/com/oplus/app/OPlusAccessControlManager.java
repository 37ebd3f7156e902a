// Stand-in for the vendor's OPlusAccessControlManager (com.oplus.app): the device's app lock
// (hidden and encrypted apps per user). A plain device has no app lock, so the stand-in keeps the
// locked apps in memory: none unless a host (a test) adds them.
package com.oplus.app;

import java.util.HashMap;
import java.util.Map;

public class OPlusAccessControlManager {
    private static final OPlusAccessControlManager INSTANCE = new OPlusAccessControlManager();

    /** type -> userId -> (package -> flag). */
    private final Map<String, Map<Integer, Map<String, Integer>>> apps = new HashMap<>();

    public static OPlusAccessControlManager getInstance() {
        return INSTANCE;
    }

    /** Apps of the given lock type ("type_hide", "type_encrypt") for the user. */
    public synchronized Map<String, Integer> getAccessControlAppsInfo(String type, int userId) {
        Map<Integer, Map<String, Integer>> byUser = apps.get(type);
        Map<String, Integer> result = byUser != null ? byUser.get(userId) : null;
        return result != null ? new HashMap<>(result) : new HashMap<>();
    }

    public synchronized boolean isEncryptedPackage(String packageName, int userId) {
        return getAccessControlAppsInfo("type_encrypt", userId).containsKey(packageName);
    }

    /** Host side: locks an app under a type for a user. */
    public synchronized void setAccessControlApp(String type, int userId, String packageName, int flag) {
        apps.computeIfAbsent(type, k -> new HashMap<>()).computeIfAbsent(userId, k -> new HashMap<>())
                .put(packageName, flag);
    }
}
