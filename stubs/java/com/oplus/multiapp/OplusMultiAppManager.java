// Stand-in for the vendor's OplusMultiAppManager (com.oplus.multiapp): cloned ("multi") apps
// run under their own user and may carry an alias name. A plain device has no clones: the
// stand-in keeps the aliases and clone users that a host (a test, the start command) sets.
package com.oplus.multiapp;

import android.content.pm.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusMultiAppManager {
    private static final OplusMultiAppManager INSTANCE = new OplusMultiAppManager();

    private final Map<String, String> aliases = new HashMap<>();
    private final List<UserInfo> users = new ArrayList<>();

    public static OplusMultiAppManager getInstance() {
        return INSTANCE;
    }

    /** Alias name of the clone of the package under the user, or null. */
    public synchronized String getMultiAppAlias(String packageName, int userId) {
        return aliases.get(userId + "/" + packageName);
    }

    /** The clone users. */
    public synchronized List<UserInfo> getMultiAppUserInfoList() {
        return new ArrayList<>(users);
    }

    /** Host side: sets the alias of a clone. */
    public synchronized void setMultiAppAlias(String packageName, int userId, String alias) {
        aliases.put(userId + "/" + packageName, alias);
    }

    /** Host side: adds a clone user. */
    public synchronized void addMultiAppUser(UserInfo userInfo) {
        users.add(userInfo);
    }
}
