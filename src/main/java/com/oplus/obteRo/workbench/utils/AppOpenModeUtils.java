/*
 * Answers per-package open-mode questions from a map that is loaded once in the background and
 * cached in a volatile static field. Lookups do not wait for that load. On a cache miss,
 * getOpenModeMap starts a load and answers with an empty map, so every package reads as mode 0
 * until the load finishes. loadConfigAsync guards the cache, the loading flag and the
 * pending-callback list under the INSTANCE lock. ConfigLoadCallback later fills the cache, clears
 * the flag and runs the queued callbacks.
 */
package com.oplus.obteRo.workbench.utils;

import kotlin.Unit;

import kotlin.collections.MapsKt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oplus.obteRo.common.utils.ORiderLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AppOpenModeUtils {

    /**
     * A callback for an already cached map is posted here, so it runs on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final List<kotlin.jvm.functions.Function1<? super Map<String, Integer>, Unit>> pendingCallbacks = new ArrayList();

    /**
     * Null until a load completes; volatile lets getOpenModeMap read it without taking the lock.
     */
    private static volatile Map<String, Integer> configCache;

    public static final AppOpenModeUtils INSTANCE = new AppOpenModeUtils();
    /**
     * Set before the loader starts and cleared by ConfigLoadCallback, so a second caller cannot
     * start a duplicate load.
     */
    private static volatile boolean loading = false;

    private AppOpenModeUtils() {
    }

    public static final List getPendingCallbacks() {
        return pendingCallbacks;
    }

    public static final void setConfigCache(Map map) {
        configCache = map;
    }

    public static final void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    private static final void invokeCallback(kotlin.jvm.functions.Function1 callback, Map map) {
        callback.invoke(map);
    }

    public static final boolean isFullScreenOnly(Context context, String packageName) {
        return getOpenMode(context, packageName) == 1;
    }

    public static final boolean isHiddenFromChooser(Context context, String packageName) {
        // A null or empty name gives false; otherwise the result is true only for mode 2.
        return (packageName == null || packageName.length() == 0 || getOpenMode(context, packageName) != 2) ? false : true;
    }

    /**
     * Unknown packages and a map that is not loaded yet both give 0. Example: with a cached map
     * {pkg=1}, getOpenMode(ctx, "pkg") returns 1, so isFullScreenOnly is true.
     */
    public static final int getOpenMode(Context context, String packageName) {
        Map<String, Integer> openModeMap;
        Integer num;
        if (packageName == null || packageName.length() == 0) {
            return 0;
        }
        openModeMap = getOpenModeMap(context);
        if (openModeMap.isEmpty()) {
            ORiderLog.d("AppOpenModeUtils", "getOpenMode: mapSize=" + openModeMap.size());
        }
        num = openModeMap.get(packageName);
        if (num == null) {
            return 0;
        }
        return num.intValue();
    }

    private static final Map<String, Integer> getOpenModeMap(Context context) {
        Map<String, Integer> map = configCache;
        if (map != null) {
            return map;
        }
        // The second check under the lock catches a cache that was filled between the volatile
        // read and entering this block.
        synchronized (INSTANCE) {
            Map<String, Integer> map2 = configCache;
            if (map2 != null) {
                return map2;
            }
            // Cache miss: trigger a background load and report an empty map for now.
            if (!loading) {
                ORiderLog.w("AppOpenModeUtils", "getOpenModeMap: cache miss, async load");
                Context applicationContext = context.getApplicationContext();
                loadConfig(applicationContext);
            }
            return MapsKt.emptyMap();
        }
    }

    public static final void loadConfig(Context context) {
        loadConfigAsync(context, null);
    }

    /**
     * With a cached map, the callback is posted to the main thread and no load starts. Otherwise
     * the callback joins the pending list. Only a caller that finds no load running sets loading
     * and starts the loader, which reports back through ConfigLoadCallback.
     */
    public static final void loadConfigAsync(Context context, kotlin.jvm.functions.Function1<? super Map<String, Integer>, Unit> callback) {
        final Context applicationContext = context.getApplicationContext();
        synchronized (INSTANCE) {
            final Map<String, Integer> map = configCache;
            if (map != null) {
                ORiderLog.d("AppOpenModeUtils", "loadConfigAsync: use cache size=" + map.size());
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            AppOpenModeUtils.invokeCallback(callback, map);
                        }
                    });
                }
                return;
            }
            if (callback != null) {
                pendingCallbacks.add(callback);
            }
            if (loading) {
                ORiderLog.d("AppOpenModeUtils", "loadConfigAsync: loading");
                return;
            }
            loading = true;
        }
        ORiderLog.d("AppOpenModeUtils", "loadConfigAsync: start");
        kotlin.jvm.internal.Intrinsics.checkNotNull(applicationContext);
        WorkbenchAppOpenModeConfigLoader.INSTANCE.loadConfigOn(applicationContext, ConfigLoadCallback.INSTANCE);
    }
}
