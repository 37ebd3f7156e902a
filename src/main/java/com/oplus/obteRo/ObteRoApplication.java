/*
 * Application entry point that sets up process-wide state before any component runs. onCreate
 * registers the package receiver and starts the shared singletons. It starts the weather alert
 * client only when weather is authorized, tracks foreground state through the process lifecycle,
 * starts the feature channel with a settings listener and wraps the uncaught-exception handler.
 * onTerminate unregisters the receiver, and onTrimMemory drops the app-list cache under memory
 * pressure.
 */
package com.oplus.obteRo;

import settings.SettingsListener;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.oplus.obteRo.workbench.receiver.WorkbenchPackageReceiver;
import com.oplus.obteRo.workbench.utils.AppInfoUtils;

import org.brivirel.features.channel.FeatureChannel;

import app.obtero.helper.WeatherHelper;

import app.valmera.DrasariaManager;

import appcontext.AppContextHolder;

import obtero.ObteRoTracker;

/**
 * 骑行模式应用Application，主要功能：
 * 1.应用全局上下文和资源初始化
 * 2.监听应用前后台切换
 * 3.注册和注销应用包变化接收器
 */
public class ObteRoApplication extends Application {

    /**
     * Kept so that onTerminate can unregister the same receiver instance that onCreate registered.
     */
    private WorkbenchPackageReceiver packageReceiver;
    /**
     * Written only by the lifecycle observer and read through isInForeground; it stays false until
     * the process lifecycle first reports onStart.
     */
    public static boolean inForeground = false;

    /**
     * 注册应用生命周期监听器，监听应用前后台切换
     */
    private void registerLifecycleObserver() {
        // ProcessLifecycleOwner reports onStart when the first activity of the process starts and
        // onStop, after a short delay, once the last one stops, so the flag follows the whole app
        // rather than a single screen.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onStart(owner); // move to foreground
                Log.d("rider_mode", "App moved to foreground");
                inForeground = true;
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onStop(owner); // move to background
                Log.d("rider_mode", "App moved to background");
                inForeground = false;
            }
        });
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    /**
     * 处理未捕获异常
     *
     * @param t    捕获异常的线程
     * @param exception 捕获的异常
     */
    private static void logUncaughtException(final Thread t, final Throwable exception) {
        // Only logs. The handler installed in onCreate then passes the exception on to the
        // handler that was in place before it.
        Log.e("ObteRoApplication", "Uncaught exception in thread: " + t.getName(), exception);
    }

    public void initRuntime() {
        // The channel is initialized before its listener is set, so the settings listener is
        // attached to an initialized channel.
        FeatureChannel.getInstance().init(getApplicationContext());
        FeatureChannel.getInstance().setChannelListener(new SettingsListener(getApplicationContext()));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        packageReceiver = WorkbenchPackageReceiver.register(this);
        AppContextHolder.init(this);
        ObteRoTracker.getInstance().init(this);
        DrasariaManager.getInstance().init(this);
        // The weather client is initialized and an alert requested only when weather access is
        // already authorized; otherwise no weather work starts here.
        if (WeatherHelper.isWeatherAuthorized(this)) {
            WeatherHelper.initWeatherWarnClient(this);
            WeatherHelper.requestWeatherAlert(this);
        }
        // 注册应用生命周期监听器
        registerLifecycleObserver();
        initRuntime();
        // The existing handler is captured before it is replaced, so the new handler logs the
        // exception and then passes it on; with no previous handler, the exception is only logged.
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> {
            logUncaughtException(thread, exception);
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, exception);
            }
        });
        Log.d("rider_mode", "ObteRoApplication start");
    }

    @Override
    public void onTerminate() {
        if (packageReceiver != null) {
            WorkbenchPackageReceiver.unregister(this, packageReceiver);
            // Cleared so that a second call skips the unregister step.
            packageReceiver = null;
        }
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_MODERATE and TRIM_MEMORY_COMPLETE reach this threshold; lower levels,
        // such as the running or UI-hidden ones, keep the cached app list.
        if (level >= TRIM_MEMORY_MODERATE) {
            AppInfoUtils.clearAppListCache();
        }
    }
}
