/*
 * Receives the loaded open-mode map and publishes it to AppOpenModeUtils. notifyConfigLoaded
 * stores the map, clears the loading flag and snapshots the pending callbacks, all under the
 * AppOpenModeUtils INSTANCE lock. It then runs each callback outside the lock.
 */
package com.oplus.obteRo.workbench.utils;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import com.oplus.obteRo.common.utils.ORiderLog;

import java.util.List;
import java.util.Map;

final class ConfigLoadCallback extends kotlin.jvm.internal.Lambda<Unit> implements kotlin.jvm.functions.Function1<Map<String, Integer>, Unit> {
    public static final ConfigLoadCallback INSTANCE = new ConfigLoadCallback();

    ConfigLoadCallback() {
        super(1);
    }

    @Override
    public Unit invoke(Map<String, Integer> map) {
        notifyConfigLoaded(map);
        return Unit.INSTANCE;
    }

    public final void notifyConfigLoaded(Map<String, Integer> map) {
        List<kotlin.jvm.functions.Function1> callbacks;
        synchronized (AppOpenModeUtils.INSTANCE) {
            AppOpenModeUtils.setConfigCache(map);
            AppOpenModeUtils.setLoading(false);
            // Copying and clearing inside the lock means a caller arriving afterwards sees the
            // cache and has its callback posted instead of queued.
            callbacks = CollectionsKt.toList(AppOpenModeUtils.getPendingCallbacks());
            AppOpenModeUtils.getPendingCallbacks().clear();
        }
        ORiderLog.d("AppOpenModeUtils", "loadConfigAsync: done size=" + map.size());
        for (kotlin.jvm.functions.Function1 callback : callbacks) {
            callback.invoke(map);
        }
    }
}
