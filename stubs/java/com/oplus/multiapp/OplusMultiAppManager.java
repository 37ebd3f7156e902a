// Stand-in for the vendor's OplusMultiAppManager (com.oplus.multiapp): cloned ("multi") apps
// run under their own user and may carry an alias name. The stand-in is a plain device, which has
// no clones: no aliases and no clone users.
package com.oplus.multiapp;

import android.content.pm.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class OplusMultiAppManager {
    private static final OplusMultiAppManager INSTANCE = new OplusMultiAppManager();

    public static OplusMultiAppManager getInstance() {
        return INSTANCE;
    }

    /** Alias name of the clone of the package under the user, or null: there are no clones. */
    public String getMultiAppAlias(String packageName, int userId) {
        return null;
    }

    /** The clone users: none. */
    public List<UserInfo> getMultiAppUserInfoList() {
        return new ArrayList<>();
    }
}
