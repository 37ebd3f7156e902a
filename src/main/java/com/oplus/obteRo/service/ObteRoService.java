/*
 * A long-running service that, when created, registers settings observers, broadcast receivers,
 * activity lifecycle callbacks and a local float-ball receiver, and removes them again in
 * onDestroy. Platform receivers and settings observers are recorded in the receivers list and the
 * contentObservers set, which unregisterAll walks, so a new registration of either kind must be
 * added to one of them to be undone. onStartCommand moves the service to the foreground only when
 * notification access is granted. The float ball is shown or hidden from two sources: local
 * show/hide broadcasts and the app's activity start and stop callbacks.
 */
package com.oplus.obteRo.service;

import app.obtero.ConfigUtils;
import app.obtero.ObteRoAppUtils;

import app.obtero.helper.NotificationHelper;
import app.valmera.DrasariaManager;
import app.valmera.ObteRoManager2;

import floatball.FloatBallManager;

import model.CardType;

import observer.BrightnessModeObserver;
import observer.BreathModeObserver;
import observer.LowPowerModeObserver;
import observer.ScreenTimeoutObserver;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.obteRo.common.utils.MentionHelper;
import com.oplus.obteRo.common.utils.ORiderLog;
import com.oplus.obteRo.receiver.AudioDeviceChangeReceiver;
import com.oplus.obteRo.receiver.RingerModeChangeReceiver;
import com.oplus.obteRo.receiver.ShutdownReceiver;
import com.oplus.obteRo.receiver.VolumeChangeReceiver;
import com.oplus.obteRo.workbench.WorkbenchActivity;
import com.oplus.obteRo.workbench.utils.AppInfoUtils;
import com.oplus.wrapper.media.AudioManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ObteRoService extends Service {
    /**
     * Kept in a field as well as in receivers; it stays null until the delayed registration runs.
     */
    private VolumeChangeReceiver volumeChangeReceiver;
    private final IBinder binder = new LocalBinder();
    /**
     * Receivers registered with registerReceiver; unregisterAll unregisters each one, so receivers
     * registered through LocalBroadcastManager must not go here.
     */
    private ArrayList receivers = null;
    /**
     * Observers registered on the content resolver; unregisterAll removes each one.
     */
    private Set contentObservers = null;
    /**
     * Created in onCreate and cleared in onDestroy; the local receiver and the lifecycle callbacks
     * check it for null before each use.
     */
    private FloatBallManager floatBallController;
    private BallStateReceiver ballStateReceiver;
    /**
     * Created in onCreate, so it posts to the thread that runs onCreate; onDestroy clears its
     * pending messages.
     */
    private Handler volumeHandler;

    /**
     * Adds no methods, so a bound client only gets a connection to the service.
     */
    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        Log.d("ObteRoService", "onCreate");
        super.onCreate();
        // Both collections must exist before the register calls below, which add to them.
        this.receivers = new ArrayList();
        this.contentObservers = new HashSet();
        // The brightness mode observer depends on this check made once at creation; the check is
        // not repeated later.
        if (ObteRoAppUtils.isAutoEnhanceScreenBrightnessEnabled()) {
            registerBrightnessObserver();
        }
        registerScreenTimeoutObserver();
        registerLowPowerObserver();
        registerBreathObserver();
        delayVolumeRegistration();
        registerShutdownReceiver();
        registerRingerModeReceiver();
        registerAudioDeviceReceiver();
        DrasariaManager.getInstance().registerObservers(this);
        ConfigUtils.init(this);
        registerActivityCallbacks();
        registerPopHide();
        // The controller is created after the lifecycle callbacks and the local receiver are
        // registered; events arriving in between hit the null checks and are ignored.
        floatBallController = new FloatBallManager();
        floatBallController.initialize(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ObteRoService", "onStartCommand");
        // Ongoing and no-clear, so the user cannot swipe the notification away.
        Notification notification = NotificationHelper.createRiderNotification(getApplicationContext());
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // Without notification access the main switch is turned off and the service never calls
        // startForeground. Every path returns START_STICKY, so the system may restart the
        // service.
        if (!NotificationHelper.isNotificationAccessEnabled(getApplicationContext())) {
            ObteRoManager2.getInstance(getApplicationContext()).turnOffMainSwitch(CardType.CANCEL_NOTIFICATION_ACCESS);
            return START_STICKY;
        }
        try {
            Log.d("ObteRoService", "------startService------");
            startForeground(10001, notification);
            return START_STICKY;
        } catch (Throwable e) {
            Log.e("ObteRoService", "Foreground service start not allowed: " + e.getMessage());
            return START_STICKY;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("ObteRoService", "------Service onUnbind------");
        return super.onUnbind(intent);
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        Log.d("ObteRoService", "------startForegroundService------");
        return super.startForegroundService(service);
    }

    /**
     * Runs from the delayed handler callback; adding the receiver to receivers lets unregisterAll
     * remove it.
     */
    private void registerVolumeReceiver() {
        this.volumeChangeReceiver = new VolumeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.VOLUME_CHANGED_ACTION);
        this.receivers.add(this.volumeChangeReceiver);
        registerReceiver(this.volumeChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        try {
            Log.d("ObteRoService", "------stopService------");
            // The notification posted with id 10001 is removed as well.
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before unregisterAll, so the receiver and callbacks, still registered until
        // then, skip the controller.
        this.floatBallController.onDestroy();
        this.floatBallController = null;
        stopSelf();
        // A volume registration still pending is dropped, so it cannot run after unregisterAll.
        this.volumeHandler.removeCallbacksAndMessages(null);
        unregisterAll();
        super.onDestroy();
    }

    /**
     * Posts registerVolumeReceiver 1000 ms later; until it runs, volume changes are not received
     * and volumeChangeReceiver stays null.
     */
    private void delayVolumeRegistration() {
        this.volumeHandler = new Handler();
        this.volumeHandler.postDelayed(() -> {
            registerVolumeReceiver();
        }, 1000L);
    }

    /**
     * Each observer registration follows one pattern: record the observer in contentObservers,
     * then register it for one settings URI with notifyForDescendants set to true. This one passes
     * the resolver to the observer instead of a Handler.
     */
    private void registerBrightnessObserver() {
        ContentResolver resolver = getContentResolver();
        BrightnessModeObserver observer = new BrightnessModeObserver(resolver, getApplicationContext());
        this.contentObservers.add(observer);
        resolver.registerContentObserver(Settings.System.getUriFor("screen_brightness_mode"), true, observer);
    }

    private void registerScreenTimeoutObserver() {
        ContentResolver resolver = getContentResolver();
        ScreenTimeoutObserver observer = new ScreenTimeoutObserver(new Handler(), getApplicationContext());
        this.contentObservers.add(observer);
        resolver.registerContentObserver(Settings.System.getUriFor("screen_off_timeout"), true, observer);
    }

    private void registerLowPowerObserver() {
        ContentResolver resolver = getContentResolver();
        LowPowerModeObserver observer = new LowPowerModeObserver(new Handler(), getApplicationContext());
        this.contentObservers.add(observer);
        // Low power mode is read from the Global settings table, not System.
        resolver.registerContentObserver(Settings.Global.getUriFor(com.oplus.wrapper.provider.Settings.Global.LOW_POWER_MODE), true, observer);
    }

    private void registerBreathObserver() {
        ContentResolver resolver = getContentResolver();
        BreathModeObserver observer = new BreathModeObserver(new Handler(), getApplicationContext());
        this.contentObservers.add(observer);
        // Breath mode status comes from the Secure settings table.
        resolver.registerContentObserver(Settings.Secure.getUriFor("op_breath_mode_status"), true, observer);
    }

    private void registerShutdownReceiver() {
        ShutdownReceiver shutdownReceiver = new ShutdownReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ACTION_SHUTDOWN");
        this.receivers.add(shutdownReceiver);
        registerReceiver(shutdownReceiver, filter);
    }

    /**
     * Registered on the Application, so the callbacks fire for every activity of the app, not only
     * ones this service starts.
     */
    private void registerActivityCallbacks() {
        getApplication().registerActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
    }

    private void unregisterActivityCallbacks() {
        getApplication().unregisterActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
    }

    /**
     * Called only from onDestroy, after the float ball controller has been destroyed.
     */
    private void unregisterAll() {
        Iterator it = this.receivers.iterator();
        while (it.hasNext()) {
            BroadcastReceiver receiver = (BroadcastReceiver) it.next();
            unregisterReceiver(receiver);
        }
        ContentResolver resolver = getContentResolver();
        Iterator it2 = this.contentObservers.iterator();
        while (it2.hasNext()) {
            ContentObserver observer = (ContentObserver) it2.next();
            resolver.unregisterContentObserver(observer);
        }
        unregisterActivityCallbacks();
        DrasariaManager.getInstance().unregisterObservers();
        unregisterPopHide();
    }

    /**
     * An existing receiver instance is reused; registering through LocalBroadcastManager means
     * only broadcasts sent through the same manager in this process reach it.
     */
    private void registerPopHide() {
        ORiderLog.d("ObteRoService", "registerPopHide");
        if (this.ballStateReceiver == null) {
            this.ballStateReceiver = new BallStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.obteRo.energy.action.float.show");
        filter.addAction("com.oplus.obteRo.energy.action.float.hide");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.ballStateReceiver, filter);
    }

    /**
     * Clearing the field lets a later registerPopHide create a fresh receiver.
     */
    private void unregisterPopHide() {
        ORiderLog.d("ObteRoService", "unregisterPopHide");
        if (this.ballStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.ballStateReceiver);
            this.ballStateReceiver = null;
        }
    }

    private void registerRingerModeReceiver() {
        RingerModeChangeReceiver receiver = new RingerModeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.RINGER_MODE_CHANGED");
        this.receivers.add(receiver);
        registerReceiver(receiver, filter);
    }

    private void registerAudioDeviceReceiver() {
        // With forced max volume on, no audio device receiver is registered and nothing is added
        // to receivers.
        if (ObteRoAppUtils.isForcedMaxVolume(getApplicationContext())) {
            Log.d("ObteRoService", "calling apk handle");
            return;
        }
        AudioDeviceChangeReceiver receiver = new AudioDeviceChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION");
        this.receivers.add(receiver);
        registerReceiver(receiver, filter);
    }

    /**
     * Forwards the float show and hide actions to the controller; any other action, or one
     * arriving after the controller is cleared, is only logged.
     */
    private class BallStateReceiver extends BroadcastReceiver {
        private BallStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                ORiderLog.d("ObteRoService", "Received BallStateReceiver: intent is null");
                return;
            }
            String action = intent.getAction();
            ORiderLog.d("ObteRoService", "Received BallStateReceiver: " + action);
            if ("com.oplus.obteRo.energy.action.float.show".equals(action) || "com.oplus.obteRo.energy.action.float.hide".equals(action)) {
                ORiderLog.d("ObteRoService", "Received action : " + action);
                if (ObteRoService.this.floatBallController != null) {
                    ObteRoService.this.floatBallController.dealAction(action);
                }
            }
        }
    }

    /**
     * Hides the float ball whenever an app activity starts, and shows it when an activity stops
     * while the app is not in the foreground and the workbench is not started. Resumed, paused and
     * other events are ignored.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d("rider_mode", "onActivityStarted: " + activity.getClass().getSimpleName());
            if (ObteRoService.this.floatBallController != null) {
                ObteRoService.this.floatBallController.dealAction("com.oplus.obteRo.energy.action.float.hide");
            }
            // The flag is set true here and false in onActivityStopped, so
            // MentionHelper.isWorkBench follows whether WorkbenchActivity is started.
            if (activity instanceof WorkbenchActivity) {
                MentionHelper.updateWorkbenchState(true);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d("rider_mode", "onActivityStopped: " + activity.getClass().getSimpleName());
            if (activity instanceof WorkbenchActivity) {
                MentionHelper.updateWorkbenchState(false);
            }
            // The check runs after the workbench flag is cleared above, so stopping
            // WorkbenchActivity itself does not block showing the ball.
            if (!AppInfoUtils.isAppInForeground(ObteRoService.this.getApplicationContext()) && !MentionHelper.isWorkBench()
                    && ObteRoService.this.floatBallController != null) {
                ObteRoService.this.floatBallController.dealAction("com.oplus.obteRo.energy.action.float.show");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
