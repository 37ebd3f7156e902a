/*
 * Turns a group of phone settings on and off and restores them: automatic screen brightness,
 * screen-off timeout, ring and notification volume, and a speaker flag for calls. Each change goes
 * either through an ApiProxy call to a settings content provider or, when isDrasariaSupported is
 * false, straight to system settings and AudioManager. Before a feature is switched on, the user's
 * current value is saved in UserSwitchDao so the off path can write it back. Work runs on a
 * background HandlerThread, where service Futures are awaited, and results are posted to the main
 * thread through callbacks. Two ContentObservers react to monitored values by clearing stored
 * switches or saving a new restore value. init must run before any other instance method.
 */
package app.valmera;

import database.UserSwitchDao;
import database.SwitchDao;
import database.SwitchTimeDao;

import app.obtero.DeviceUtils;
import app.obtero.ObteRoAppUtils;

import apiproxy.ApiProxy;

import app.obtero.helper.SettingsHelper;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.pantanal.drasaria.base.PTParam;
import com.oplus.pantanal.drasaria.base.Result;
import com.oplus.obteRo.StringIds;
import com.oplus.wrapper.os.UserHandle;
import com.oplus.wrapper.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import bean.SwitchItem;

import model.ConfigItem;

import model.CardType;
import model.FeatureType;
import constant.SettingKey;

import obtero.ObteRoTracker;

/**
 * 智能化处理管理类，读取指令配置、查询数据库配置、读取系统配置、下发配置
 */
public class DrasariaManager {
    /**
     * Lazily created single instance, guarded by lock in getInstance.
     */
    private static DrasariaManager instance = null;
    private static final Object lock = new Object();
    /**
     * Set by init; every system service, resource and setting in this class is reached through it.
     */
    private Application application;
    /**
     * Main switch and per-feature switch states, refreshed with loadSwitches before the getters
     * are read and changed with update.
     */
    private SwitchDao screenStateStore;
    /**
     * Per-switch timestamps, compared with the current time to ignore setting changes that arrive
     * within 300 ms.
     */
    private SwitchTimeDao timestampStore;
    /**
     * User values saved before a feature is turned on and written back when it is turned off:
     * brightness mode, screen-off timeout and per-stream volumes.
     */
    private UserSwitchDao settingHistory;
    /**
     * Comma-separated display names of features that failed in the latest handleSwitches run,
     * rebuilt at its start and read on the main thread by reportResult.
     */
    private StringBuilder resultNames = null;
    /**
     * Runs switch processing and waits on service Futures; mainHandler delivers the results.
     */
    private Handler backgroundHandler;
    private Handler mainHandler;
    private Uri autoBrightnessUri;
    private Uri lockTimeUri;
    private ContentResolver resolver;
    private ContentObserver brightnessObserver;
    private ContentObserver lockTimeObserver;
    /**
     * Outcome of the most recent ring-volume service request, read by the notification-volume
     * request's success callback to decide the reminder feature's overall result; starts as true.
     */
    private boolean callbackOk = true;
    /**
     * Service client, created in init and used by buildRequest.
     */
    private ApiProxy drasariaClient = null;
    private AudioManager audioManager;
    /**
     * Maps the request ids passed to sendRequest to their ApiConfig; filled once by
     * registerApiConfigs.
     */
    private final HashMap apiConfigs = new HashMap();

    /**
     * Instances come only from getInstance.
     */
    private DrasariaManager() {
    }

    /**
     * Fetches AudioManager only when none is held yet, so later calls keep the existing one.
     */
    private void initAudioManager() {
        if (this.audioManager == null) {
            this.audioManager = this.application.getSystemService(AudioManager.class);
        }
    }

    /**
     * Synchronizing on lock makes concurrent first calls share one instance.
     */
    public static DrasariaManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DrasariaManager();
            }

            return instance;
        }
    }

    /**
     * Applies each checked SwitchItem on the background thread, turning its feature on when
     * sourceStatus is true and off when it is false. It then posts callback.onResult to the main
     * thread with the same list and the failed names. Each processed item gets its success flag
     * set and its state reported to ObteRoTracker; unchecked items are skipped without touching
     * their flags.
     */
    public void handleSwitches(final Boolean sourceStatus, final CardType sourceType, final ArrayList switchArray, final ReportCallback callback) {
        Log.d("rider_mode", "handler == null : " + (this.backgroundHandler == null ? "true" : "false"));
        // Reset on the calling thread before the task is queued, so names from an earlier run are
        // dropped.
        this.resultNames = new StringBuilder();
        this.backgroundHandler.post(() -> {
            // One count per item, and every path through the loop counts down exactly once, so the
            // await below returns as soon as the loop ends.
            CountDownLatch countDownLatch = new CountDownLatch(switchArray.size());

            for (Object item : switchArray) {
                SwitchItem switchInfo = (SwitchItem) item;
                // An unchecked item means the feature is not part of this run.
                if (!switchInfo.isChecked()) {
                    countDownLatch.countDown();
                    continue;
                }

                // On an off request the item's checked flag is cleared, so the isChecked() values
                // passed below are false and each feature is restored; after the run the item
                // reads as unchecked.
                if (!sourceStatus) {
                    switchInfo.setChecked(false);
                }

                FeatureType result = null;
                // Only EnhanceReminder can set result here; the other features pass a null
                // callback and are marked successful whatever the service returns.
                switch (switchInfo.getFeatureType()) {
                    case EnhanceScreenBrightness:
                        this.setScreenBrightness(switchInfo.isChecked(), null);
                        break;
                    case LockScreenLongest:
                        this.setScreenTimeout(switchInfo.isChecked(), null);
                        break;
                    case EnhanceReminder:
                        // INTERRUPTION_FILTER_ALL is the only filter taken to mean Do Not Disturb is
                        // off.
                        NotificationManager notificationManager = (NotificationManager)this.application.getSystemService(Context.NOTIFICATION_SERVICE);
                        int status = notificationManager.getCurrentInterruptionFilter();
                        // The ringer mode check below overrides this result unless the mode is unknown
                        boolean canSetVolume;
                        if (status != NotificationManager.INTERRUPTION_FILTER_ALL) {
                            Log.d("DND_STATUS", "未知免打扰模式状态");
                            canSetVolume = false;
                        } else {
                            Log.d("DND_STATUS", "免打扰模式未开启");
                            canSetVolume = true;
                        }

                        AudioManager audioManager = (AudioManager)this.application.getSystemService(Context.AUDIO_SERVICE);
                        int mode = audioManager.getRingerMode();
                        switch (mode) {
                            // Silent and vibrate ringer modes block the volume change even when Do
                            // Not Disturb is off.
                            case AudioManager.RINGER_MODE_SILENT:
                            case AudioManager.RINGER_MODE_VIBRATE:
                                canSetVolume = false;
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                canSetVolume = true;
                                Log.d("OwnDrasariaManager", "Ringer mode: Normal");
                                break;
                            default:
                                Log.d("OwnDrasariaManager", "Ringer mode: Unknown");
                        }

                        // Ring goes before notification: both service results are awaited in that
                        // order on the background thread, so callbackOk holds the ring outcome
                        // before the notification callback reads it.
                        if (canSetVolume) {
                            this.setRingVolume(switchInfo.isChecked(), null);
                            this.setNotificationVolume(switchInfo.isChecked(), null);
                        } else {
                            // A non-null result marks this item as failed below.
                            result = FeatureType.EnhanceReminder;
                        }
                        break;
                    case HandsFreeCalling:
                        this.setHandsFreeCalling(switchInfo.isChecked(), null);
                        break;
                    default:
                        break;
                }
                ObteRoTracker statistics = ObteRoTracker.getInstance();
                // A failed item is reported with error code 5010, and its name is appended
                // comma-separated: the first failure gives "Name" and a second gives "Name,Other".
                if (result != null) {
                    switchInfo.setSuccess(false);
                    ObteRoTracker.getInstance().reportSwitchError(switchInfo.getFeatureType(), 5010, sourceStatus);
                    if (!TextUtils.isEmpty(this.resultNames)) {
                        this.resultNames.append(",");
                    }

                    this.resultNames.append(this.getFeatureName(result));
                } else {
                    switchInfo.setSuccess(true);
                }

                countDownLatch.countDown();
                // State is reported for every processed item, failed or not, with the source code
                // taken from sourceType.
                statistics.reportSwitchState(switchInfo.getFeatureType(), statistics.getSourceCode(sourceType), sourceStatus);
            }

            try {
                // Waits up to 1000 seconds, but the count is already zero here.
                countDownLatch.await(1000L, TimeUnit.SECONDS);
                // The result is delivered on the main thread, and an AllSwitch state is then
                // reported for the whole run.
                this.mainHandler.post(() -> {
                    this.reportResult(callback,switchArray);
                });
                ObteRoTracker.getInstance().reportSwitchState(FeatureType.AllSwitch, ObteRoTracker.getInstance().getSourceCode(sourceType), sourceStatus);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Watches two monitored URIs, descendants included. The observers are built with a null
     * Handler, so onChange runs on the thread that delivers the notification, not on
     * backgroundHandler or mainHandler. Needs init first, because resolver is set there.
     */
    public void registerObservers(Context context) {
        this.autoBrightnessUri = Uri.parse("content://com.oplus.obteRo.MonitorData/auto_enhance_screen_brightness_state");
        this.brightnessObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                DrasariaManager.this.onBrightnessChanged();
            }
        };
        this.resolver.registerContentObserver(this.autoBrightnessUri, true, this.brightnessObserver);
        this.lockTimeUri = Uri.parse("content://com.oplus.obteRo.MonitorData/lock_screen_time");
        this.lockTimeObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                DrasariaManager.this.onLockTimeChanged();
            }
        };
        this.resolver.registerContentObserver(this.lockTimeUri, true, this.lockTimeObserver);
    }

    /**
     * Local broadcast, seen only by receivers inside this app, sent after a stored switch is
     * cleared here so those receivers can reload.
     */
    public void sendUpdateBroadcast() {
        Intent intent = new Intent("rider_mode_UPDATE_UI");
        LocalBroadcastManager.getInstance(this.application).sendBroadcast(intent);
    }

    /**
     * Unregisters the observers held in the fields by registerObservers.
     */
    public void unregisterObservers() {
        this.resolver.unregisterContentObserver(this.brightnessObserver);
        this.resolver.unregisterContentObserver(this.lockTimeObserver);
    }

    /**
     * Reads the monitored brightness state. For a row with value 0, while the main switch and the
     * brightness feature switch are both 1, it clears that switch in SwitchDao, writes 0 for the
     * setting through SettingsHelper, broadcasts an update and reports the change. Every row is
     * checked, and rows without the column are skipped.
     */
    private void onBrightnessChanged() {
        Cursor cursor = this.resolver.query(this.autoBrightnessUri, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int columnIndex = cursor.getColumnIndex("auto_enhance_screen_brightness_state");
                    if (columnIndex > -1) {
                        int newState = cursor.getInt(columnIndex);
                        if (newState == 0) {
                            // Reloads stored switches so the getters below see the current values.
                            this.screenStateStore.loadSwitches();
                            int ridingMode = this.screenStateStore.getMainSwitch();
                            if (ridingMode == 1) {
                                int switchState = this.screenStateStore.getAutoEnhanceScreenBrightnessSwitch();
                                if (switchState == 1) {
                                    long lastSetValue = this.timestampStore.getSwitchTime(SwitchTimeDao.AUTO_ENHANCE_SCREEN_BRIGHTNESS_SWITCH_KEY);
                                    // Example: a stored time of 1,000,000 and a current time of
                                    // 1,000,200 give diff 200, which is only logged; at 1,000,400
                                    // diff is 400 and the switch is cleared.
                                    long diff = System.currentTimeMillis() - lastSetValue;
                                    // Changes shortly after our own write are ignored
                                    if (diff > 300L) {
                                        Log.i("OwnDrasariaManager", "screenBrightnessChange operation close " + (System.currentTimeMillis() - lastSetValue));
                                        ContentValues values = new ContentValues();
                                        values.put(SwitchDao.AUTO_ENHANCE_SCREEN_BRIGHTNESS_SWITCH_KEY, 0);
                                        this.screenStateStore.update(values);
                                        List<ConfigItem> itemList = new ArrayList<>();
                                        itemList.add(new ConfigItem(SettingKey.AUTO_ENHANCE_SCREEN_BRIGHTNESS, 0));
                                        SettingsHelper.putSystemSettings(this.application.getApplicationContext(), itemList);
                                        this.sendUpdateBroadcast();
                                        ObteRoTracker.getInstance().reportSwitchState(FeatureType.EnhanceScreenBrightness, 4, false);
                                    } else {
                                        Log.i("OwnDrasariaManager", "screenBrightnessChange operation time " + diff);
                                    }
                                }
                            }
                        }
                    }
                } while(cursor.moveToNext());
            }

            // The cursor is closed whether or not any row was read.
            cursor.close();
        }

    }

    /**
     * Public entry point with a caller-supplied callback.
     */
    public void setEnhanceScreenBrightness(Boolean isOn, ActionCallback callback) {
        this.setScreenBrightness(isOn, callback);
    }

    /**
     * On: saves the current screen_brightness_mode, then turns automatic brightness on through
     * request 11 or by writing mode 1. Off: puts the saved mode back. A missing setting makes the
     * on path throw RuntimeException before anything changes.
     */
    private void setScreenBrightness(boolean isOn, ActionCallback callback) {
        if (isOn) {
            try {
                // Saved first so the off path can restore the user's own mode.
                int brightness = android.provider.Settings.System.getInt(this.application.getContentResolver(), "screen_brightness_mode");
                this.settingHistory.saveSwitchValue(UserSwitchDao.AUTO_SCREEN_BRIGHTNESS_KEY, brightness);
            } catch (android.provider.Settings.SettingNotFoundException e) {
                throw new RuntimeException(e);
            }

            // Each isDrasariaSupported call checks the region, the package version and the
            // settings meta-data again.
            if (this.isDrasariaSupported()) {
                ArrayList params = new ArrayList();
                this.sendRequest(11, new ServiceCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess(FeatureType.EnhanceScreenBrightness);
                        }

                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onError(-10000, DrasariaManager.this.getFeatureName(FeatureType.EnhanceScreenBrightness));
                        }

                    }
                }, params);
            } else {
                // Direct path: 1 is Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC.
                android.provider.Settings.System.putInt(this.application.getContentResolver(), "screen_brightness_mode", 1);
                if (callback != null) {
                    callback.onSuccess(FeatureType.EnhanceScreenBrightness);
                }
            }
        } else if (this.isDrasariaSupported()) {
            ArrayList params2 = new ArrayList();
            // The service has only an enable request (11) and a disable request (10), so the saved
            // mode chooses between them: a saved 1 sends 11 and any other saved value sends 10.
            int state = 10;
            int strategyId = this.settingHistory.getSwitchValue(UserSwitchDao.AUTO_SCREEN_BRIGHTNESS_KEY);
            if (strategyId == 1) {
                state = 11;
            }

            this.sendRequest(state, new ServiceCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess(FeatureType.EnhanceScreenBrightness);
                    }

                }

                @Override
                public void onFailure() {
                    if (callback != null) {
                        callback.onError(-10000, DrasariaManager.this.getFeatureName(FeatureType.EnhanceScreenBrightness));
                    }

                }
            }, params2);
        } else {
            // Direct path writes back the exact saved mode.
            android.provider.Settings.System.putInt(this.application.getContentResolver(), "screen_brightness_mode", this.settingHistory.getSwitchValue(UserSwitchDao.AUTO_SCREEN_BRIGHTNESS_KEY));
            if (callback != null) {
                callback.onSuccess(FeatureType.EnhanceScreenBrightness);
            }
        }

    }

    /**
     * Uses the same gate as brightness: the main switch and the lock-screen switch are both 1 and
     * more than 300 ms have passed since the stored switch time. It then clears the switch in
     * SwitchDao, writes 0 for the setting, reports the change and broadcasts an update.
     */
    private void enforceLockTimeout() {
        this.screenStateStore.loadSwitches();
        int ridingMode = this.screenStateStore.getMainSwitch();
        if (ridingMode == 1) {
            int switchState = this.screenStateStore.getAutoLockScreenLongestSwitch();
            if (switchState == 1) {
                long lastSetValue = this.timestampStore.getSwitchTime(SwitchTimeDao.AUTO_LOCK_SCREEN_LONGEST_SWITCH_KEY);
                long diff = System.currentTimeMillis() - lastSetValue;
                if (diff > 300L) {
                    Log.i("OwnDrasariaManager", "dealLockScreenLongest operation close " + (System.currentTimeMillis() - lastSetValue));
                    ContentValues values = new ContentValues();
                    values.put(SwitchDao.AUTO_LOCK_SCREEN_LONGEST_SWITCH_KEY, 0);
                    this.screenStateStore.update(values);
                    List<ConfigItem> itemList = new ArrayList<>();
                    itemList.add(new ConfigItem(SettingKey.AUTO_LOCK_SCREEN_LONGEST, 0));
                    SettingsHelper.putSystemSettings(this.application.getApplicationContext(), itemList);
                    ObteRoTracker.getInstance().reportSwitchState(FeatureType.LockScreenLongest, 5, false);
                    this.sendUpdateBroadcast();
                } else {
                    Log.i("OwnDrasariaManager", "dealLockScreenLongest operation time " + diff);
                }
            }
        }

    }

    /**
     * Reads the monitored lock_screen_time rows. A value below 5 minutes, the value the on path
     * sets, lets enforceLockTimeout clear the switch. A value above 5 minutes is stored as the new
     * restore value, and exactly 300000 changes nothing.
     */
    private void onLockTimeChanged() {
        Cursor cursor = this.resolver.query(this.lockTimeUri, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int columnIndex = cursor.getColumnIndex("lock_screen_time");
                    if (columnIndex > -1) {
                        int lockTime = cursor.getInt(columnIndex);
                        // 300000 ms = 5 minutes
                        if (lockTime < 300000) {
                            this.enforceLockTimeout();
                        } else if (lockTime > 300000) {
                            // Example: a new value of 600000 is saved, so turning the feature off
                            // later restores 10 minutes.
                            this.settingHistory.saveSwitchValue(UserSwitchDao.LOCK_TIME_KEY, lockTime);
                        }
                    }
                } while(cursor.moveToNext());
            }

            cursor.close();
        }

    }

    /**
     * Public entry point with a caller-supplied callback.
     */
    public void setLockScreenLongest(Boolean isOn, ActionCallback callback) {
        this.setScreenTimeout(isOn, callback);
    }

    /**
     * On: saves the current screen_off_timeout and raises it to 5 minutes only if it is shorter; 5
     * minutes or more is left alone and reported as success. Off: restores the saved value. A
     * missing setting makes the on path throw RuntimeException.
     */
    private void setScreenTimeout(boolean isOn, ActionCallback callback) {
        if (isOn) {
            int automaticScreenTime;
            try {
                automaticScreenTime = android.provider.Settings.System.getInt(this.application.getContentResolver(), "screen_off_timeout");
                this.settingHistory.saveSwitchValue(UserSwitchDao.LOCK_TIME_KEY, automaticScreenTime);
                Log.d("OwnDrasariaManager", "save automaticScreenTime :" + automaticScreenTime);
                Log.d("OwnDrasariaManager", "historyTime :" + this.settingHistory.getSwitchValue(UserSwitchDao.LOCK_TIME_KEY));
            } catch (android.provider.Settings.SettingNotFoundException e) {
                throw new RuntimeException(e);
            }

            // Example: 60000 (1 minute) is raised to 5 minutes, while 600000 is kept.
            if (automaticScreenTime < 300000) {
                Log.d("OwnDrasariaManager", "time less than 5 min");
                if (this.isDrasariaSupported()) {
                    List<PTParam> params = new ArrayList<>();
                    // The service takes the time as a text label in the same "N 分钟" form as the
                    // allowed values in its config, not as milliseconds.
                    PTParam time = new PTParam("time_value", "string", "5 分钟");
                    params.add(time);
                    this.sendRequest(3, new ServiceCallback() {
                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onSuccess(FeatureType.LockScreenLongest);
                            }

                        }

                        @Override
                        public void onFailure() {
                            if (callback != null) {
                                callback.onError(-10000, DrasariaManager.this.getFeatureName(FeatureType.LockScreenLongest));
                            }

                        }
                    }, params);
                } else {
                    android.provider.Settings.System.putInt(this.application.getContentResolver(), "screen_off_timeout", 300000);
                    if (callback != null) {
                        callback.onSuccess(FeatureType.LockScreenLongest);
                    }
                }
            } else if (callback != null) {
                callback.onSuccess(FeatureType.LockScreenLongest);
            }
        } else {
            // Restores whatever was saved last, whether by the on path or by onLockTimeChanged.
            int historyTime = this.settingHistory.getSwitchValue(UserSwitchDao.LOCK_TIME_KEY);
            if (this.isDrasariaSupported()) {
                List<PTParam> params2 = new ArrayList<>();
                // Example: 30000 gives "30 秒" and 120000 gives "2 分钟"; a value that formats to an
                // empty string sends no time_value, which the config declares optional.
                String timeStr = this.formatDuration(historyTime);
                if (!TextUtils.isEmpty(timeStr)) {
                    PTParam time2 = new PTParam("time_value", "string", timeStr);
                    params2.add(time2);
                }

                this.sendRequest(3, new ServiceCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess(FeatureType.LockScreenLongest);
                        }

                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onError(-10000, DrasariaManager.this.getFeatureName(FeatureType.LockScreenLongest));
                        }

                    }
                }, params2);
            } else {
                android.provider.Settings.System.putInt(this.application.getContentResolver(), "screen_off_timeout", historyTime);
                if (callback != null) {
                    callback.onSuccess(FeatureType.LockScreenLongest);
                }
            }

            Log.d("OwnDrasariaManager", "set history automaticScreenTime :" + historyTime);
        }

    }

    /**
     * Returns true only when the settings package declares a provider with the
     * ums_service_provider authority whose meta-data holds the support flag set to true. The first
     * matching provider that has meta-data decides; a missing package or any exception gives
     * false.
     */
    private boolean isSettingsSupported() {
        boolean settingIsSupport = false;

        try {
            PackageManager pm = this.application.getPackageManager();
            // 136 = GET_PROVIDERS | GET_META_DATA
            PackageInfo packageInfo = pm.getPackageInfo("com.android.settings", 136);
            if (packageInfo != null) {
                ProviderInfo[] providers = packageInfo.providers;
                if (providers != null) {
                    for (ProviderInfo info : providers) {
                        if ("com.android.settings.ums_service_provider".equals(info.authority)) {
                            BaseBundle metaData = info.metaData;
                            if (metaData != null) {
                                settingIsSupport = metaData.getBoolean("com.oplus.setting.support.RIDING", false);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("OwnDrasariaManager", "get settingIsSupport metaData e:" + e);
        }

        Log.d("OwnDrasariaManager", "settingIsSupport=" + settingIsSupport);
        return settingIsSupport;
    }

    /**
     * Writes the speaker flag and, when turning off, also asks for the voice-call stream to be
     * restored. The callback gets success in every case, because neither step reports failure.
     */
    public void setHandsFreeCalling(Boolean isOn, ActionCallback callback) {
        this.setSpeakerForRider(isOn);
        if (!isOn) {
            // For stream 0 when off, applyVolume reads the saved value and returns without
            // changing the volume.
            this.setVoiceCallVolume(false,null);
        }

        if (callback != null) {
            callback.onSuccess(FeatureType.HandsFreeCalling);
        }

    }

    /**
     * Writes 1 or 0 for USER_SYSTEM, whichever user is calling.
     */
    private void setSpeakerForRider(boolean isOn) {
        ContentResolver cr = this.application.getContentResolver();
        int val = isOn ? 1 : 0;
        Settings.System.putIntForUser(cr, "speaker_enable_for_rider_mode", val, UserHandle.USER_SYSTEM);
    }

    /**
     * Both calls share callback, but only the notification request invokes it, and its result
     * folds in the ring outcome through callbackOk.
     */
    public void setRingAndNotification(Boolean isOn, ActionCallback callback) {
        this.setRingVolume(isOn,callback);
        this.setNotificationVolume(isOn,callback);
    }

    private void setRingVolume(boolean isOn,ActionCallback callback) {
        // 2 is AudioManager.STREAM_RING.
        this.applyVolume(2,isOn,callback);
    }

    private void setVoiceCallVolume(boolean isOn,ActionCallback callback) {
        // 0 is AudioManager.STREAM_VOICE_CALL.
        this.applyVolume(0,isOn,callback);
    }

    private void setNotificationVolume(boolean isOn,ActionCallback callback) {
        // 5 is AudioManager.STREAM_NOTIFICATION.
        this.applyVolume(5,isOn,callback);
    }

    /**
     * On: saves the stream's current volume, except for voice call, and raises the stream to its
     * maximum either directly or through request 7 (ring) or 8 (notification). Off: reads the
     * saved volume and restores it, skipping voice call. The caller's callback is invoked only for
     * stream 5; ring results go into callbackOk.
     */
    private void applyVolume(int streamType,boolean isOn,ActionCallback callback) {
        Log.i("OwnDrasariaManager","setVolume xx"+streamType+","+isOn);
        int maxVolume;
        // Voice-call raise is skipped when a wired headset is on, or when the stored main switch
        // or hands-free switch is 0.
        if (streamType == 0 && isOn) {
            if (this.audioManager.isWiredHeadsetOn()) {
                return;
            }

            this.screenStateStore.loadSwitches();
            int ridingMode = this.screenStateStore.getMainSwitch();
            if (ridingMode == 0) {
                return;
            }

            int switchState = this.screenStateStore.getAutoHandsFreeCallingSwitch();
            if (switchState == 0) {
                return;
            }
        }

        if (this.audioManager == null) {
            this.audioManager = this.application.getSystemService(AudioManager.class);
        }

        if (this.audioManager.isStreamMute(streamType)) {
            // A muted stream is unmuted first so the new volume is heard.
            this.audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_UNMUTE, 0);
        }

        // History key for this stream type, from UserSwitchDao.
        String volumeKey = this.settingHistory.getVolumeKey(streamType);
        int volumeValue;
        if (isOn) {
            maxVolume = this.audioManager.getStreamMaxVolume(streamType);
            if (streamType == 0) {
                volumeValue = this.audioManager.getStreamVolume(streamType);
                Log.d("OwnDrasariaManager", "cur voice call volume :" + volumeValue);
                // Returns unchanged when the current index is 6 or already equals the stream
                // maximum.
                if (volumeValue == 6) {
                    return;
                }

                if (volumeValue == maxVolume) {
                    Log.d("OwnDrasariaManager", "cur voice call volume is already maxVolume");
                    return;
                }

                // FLAG_SHOW_UI shows the volume panel. Voice call volume is never saved, so it has
                // no value to restore.
                this.audioManager.setStreamVolume(streamType, maxVolume, AudioManager.FLAG_SHOW_UI);
            } else {
                volumeValue = this.audioManager.getStreamVolume(streamType);
                // Saved before raising so the off path can put it back.
                this.settingHistory.saveSwitchValue(volumeKey, volumeValue);
                Log.i("OwnDrasariaManager","saveVolume "+"success"+streamType+","+volumeValue);
                if (isDrasariaSupported()) {
                    List<PTParam> params = new ArrayList<>();
                    // The service takes volume_value in 0 to 100, so its maximum is 100.
                    PTParam volume = new PTParam("volume_value", "int32", String.valueOf(100));
                    params.add(volume);
                    // Only streams 2 and 5 have service requests; any other type sends nothing on
                    // this path.
                    if (streamType == 2) {
                        this.sendRequest(7, new ServiceCallback() {
                            @Override
                            public void onSuccess() {
                                // Only the ring outcome is recorded here; the caller hears nothing
                                // until the notification request finishes.
                                DrasariaManager.this.callbackOk = true;
                            }

                            @Override
                            public void onFailure() {
                                DrasariaManager.this.callbackOk = false;
                            }
                        }, params);
                    } else if (streamType == 5) {
                        this.sendRequest(8, new ServiceCallback() {
                            @Override
                            public void onSuccess() {
                                // Notification success is reported only if the ring request also
                                // succeeded; otherwise the callback gets error -10000 with the
                                // reminder feature's name.
                                if (DrasariaManager.this.callbackOk) {
                                    if (callback != null) {
                                        callback.onSuccess(FeatureType.EnhanceReminder);
                                    }
                                } else if (callback != null) {
                                    callback.onError(-10000, DrasariaManager.this.getFeatureName(FeatureType.EnhanceReminder));
                                }

                            }

                            @Override
                            public void onFailure() {
                                if (callback != null) {
                                    callback.onError(-10000, DrasariaManager.this.getFeatureName(FeatureType.EnhanceReminder));
                                }

                            }
                        }, params);
                    }
                } else {
                    // Here maxVolume is the stream's own maximum index, set with no flags, so no
                    // volume UI is shown.
                    this.audioManager.setStreamVolume(streamType, maxVolume, 0);
                    if (streamType == 5 && callback != null) {
                        callback.onSuccess(FeatureType.EnhanceReminder);
                    }
                }
            }

            // On a service path this logs before the service has answered.
            Log.i("OwnDrasariaManager","setVolume "+"success"+streamType+","+maxVolume);
        } else {
            // In this branch maxVolume holds the saved volume, not a maximum.
            maxVolume = this.settingHistory.getSwitchValue(volumeKey);
            Log.i("OwnDrasariaManager","reSetVolume "+"success "+streamType+" , " + maxVolume);
            // Voice-call volume is never written back.
            if (streamType == 0) {
                return;
            }

            if (this.isDrasariaSupported()) {
                // Example: a saved index of 5 with a stream maximum of 7 gives round(500 / 7) =
                // 71.
                final List<PTParam> params2 = new ArrayList<>();
                // The saved stream index goes to the service as its share of 0 to 100.
                PTParam volume = new PTParam("volume_value", "int32",
                        String.valueOf(Math.round(maxVolume * 100f / this.audioManager.getStreamMaxVolume(streamType))));
                params2.add(volume);
                if (streamType == 2) {
                    this.sendRequest(7, new ServiceCallback() {
                        @Override
                        public void onSuccess() {
                            DrasariaManager.this.callbackOk = true;
                        }

                        @Override
                        public void onFailure() {
                            DrasariaManager.this.callbackOk = false;
                        }
                    }, params2);
                } else if (streamType == 5) {
                    this.sendRequest(8, new ServiceCallback() {
                        @Override
                        public void onSuccess() {
                            if (DrasariaManager.this.callbackOk) {
                                if (callback != null) {
                                    callback.onSuccess(FeatureType.EnhanceReminder);
                                }
                            } else if (callback != null) {
                                callback.onError(-10000, DrasariaManager.this.getFeatureName(FeatureType.EnhanceReminder));
                            }

                        }

                        @Override
                        public void onFailure() {
                            if (callback != null) {
                                callback.onError(-10000, DrasariaManager.this.getFeatureName(FeatureType.EnhanceReminder));
                            }

                        }
                    }, params2);
                }
            } else {
                // The direct path sets the saved index unchanged.
                this.audioManager.setStreamVolume(streamType, maxVolume, 0);
                if (streamType == 5 && callback != null) {
                    callback.onSuccess(FeatureType.EnhanceReminder);
                }
            }
        }
    }

    /**
     * All three checks must hold: a domestic-area device, a version code of at least 15000094 for
     * the package passed to getVersionCode, and the settings support flag. Example: version
     * 15000093 gives false even when the other two hold.
     */
    public boolean isDrasariaSupported() {
        boolean isDomesticArea = DeviceUtils.isDomesticArea();
        long umsPkgVersionCode = ObteRoAppUtils.getVersionCode(this.application.getApplicationContext(), "com.oplus.pantanal.ums");
        Log.d("OwnDrasariaManager", "umsPkgVersionCode=" + umsPkgVersionCode);
        boolean settingsSupported = this.isSettingsSupported();
        Log.d("OwnDrasariaManager", "is support drasaria :" + (isDomesticArea && umsPkgVersionCode >= 15000094L && settingsSupported));
        return isDomesticArea && umsPkgVersionCode >= 15000094L && settingsSupported;
    }

    /**
     * Whole seconds under a minute give "N 秒", and a minute or more gives whole minutes "N 分钟"
     * with the remainder dropped; 0 or less gives "". Example: 90000 is 90 s, which gives "1 分钟";
     * 45000 gives "45 秒"; 500 is 0 s, which gives "".
     */
    private String formatDuration(int millis) {
        StringBuilder result = new StringBuilder();
        int seconds = millis / 1000;
        if (seconds < 60 && seconds > 0) {
            result.append(seconds).append(" 秒");
        } else if (seconds >= 60) {
            int minutes = seconds / 60;
            result.append(minutes).append(" 分钟");
        }

        return result.toString();
    }

    /**
     * Sets the application, starts a new HandlerThread for background work, and creates the three
     * stores, the resolver, AudioManager and the service client. It then fills apiConfigs. Every
     * later method depends on these fields, and each call starts another thread.
     */
    public void init(Application app) {
        this.application = app;
        this.mainHandler = new Handler(app.getMainLooper());
        HandlerThread thread = new HandlerThread("BackgroundThread");
        thread.start();
        this.backgroundHandler = new Handler(thread.getLooper());
        this.screenStateStore = new SwitchDao(this.application);
        this.timestampStore = new SwitchTimeDao(this.application);
        this.settingHistory = new UserSwitchDao(this.application);
        this.resolver = this.application.getContentResolver();
        this.initAudioManager();
        this.drasariaClient = ApiProxy.ApiProxyCompanion.init(this.application, null);
        registerApiConfigs();
    }

    /**
     * Runs on the main thread and passes on the list with the success flags set in handleSwitches,
     * plus the comma-joined failure names.
     */
    private void reportResult(ReportCallback callback,ArrayList switchArray) {
        callback.onResult(switchArray, this.resultNames.toString());
    }

    /**
     * Each entry maps a request id used by sendRequest to an API name, this app's package name and
     * a JSON protocol that tells the client to CALL a method on the settings provider authority.
     * Requests 3, 7 and 8 also declare optional inputs whose keys match the PTParam names built in
     * the setters.
     */
    private void registerApiConfigs() {
        String packageName = this.application.getPackageName();
        ApiConfig enableAutoBrightness = new ApiConfig("enable_auto_brightness_adjustment", packageName, "{\n                \"protocol\": {\n                    \"type\": \"ApiProxy\",\n                    \"apiType\": \"ANDROID_CONTENT_PROVIDER\",\n                    \"attributes\": {\n                        \"authority\": \"com.android.settings.ums_service_provider\",\n                        \"type\": \"CALL\",\n                        \"method\": \"open_auto_light_adjust\"\n                    }\n                },\n                \"protocolVariants\": []\n            }");
        this.apiConfigs.put(11, enableAutoBrightness);
        ApiConfig disableAutoBrightness = new ApiConfig("disable_auto_brightness_adjustment", packageName, "{\n        \"protocol\": {\n          \"type\": \"ApiProxy\",\n          \"apiType\": \"ANDROID_CONTENT_PROVIDER\",\n          \"attributes\": {\n            \"authority\": \"com.android.settings.ums_service_provider\",\n            \"type\": \"CALL\",\n            \"method\": \"close_auto_light_adjust\"\n          }\n        },\n        \"protocolVariants\": []\n      }");
        this.apiConfigs.put(10, disableAutoBrightness);
        ApiConfig setAutoOffTimeout = new ApiConfig("set_auto_screen_off_timeout", packageName, "{\n                \"protocol\": {\n                    \"type\": \"ApiProxy\",\n                    \"apiType\": \"ANDROID_CONTENT_PROVIDER\",\n                    \"attributes\": {\n                        \"authority\": \"com.android.settings.ums_service_provider\",\n                        \"type\": \"CALL\",\n                        \"method\": \"set_auto_screen_off_time\"\n                    }\n                },\n                \"inputParams\": [\n                    {\n                        \"key\": \"time_value\",\n                        \"type\": \"string\",\n                        \"required\": false,\n                        \"description\": \"自动息屏类型，取值限定值为[15 秒,30 秒,1 分钟,2 分钟,5 分钟,10 分钟,30 分钟]，可缺失。\",\n                        \"name\": \"息屏时间\",\n                        \"askAnswer\": \"\"\n                    }\n                ],\n                \"protocolVariants\": []\n            }");
        this.apiConfigs.put(3, setAutoOffTimeout);
        ApiConfig setRingVolume = new ApiConfig("set_ring_volume", packageName, "{\n                \"protocol\": {\n                    \"type\": \"ApiProxy\",\n                    \"apiType\": \"ANDROID_CONTENT_PROVIDER\",\n                    \"attributes\": {\n                        \"authority\": \"com.android.settings.ums_service_provider\",\n                        \"type\": \"CALL\",\n                        \"method\": \"set_ring_volume\"\n                    }\n                },\n                \"inputParams\": [\n                    {\n                        \"key\": \"volume_value\",\n                        \"type\": \"int32\",\n                        \"required\": false,\n                        \"description\": \"铃声数值，取值范围为[0,100]，最小为[0],最大为[100]，可缺失。\",\n                        \"name\": \"音量\",\n                        \"askAnswer\": \"\"\n                    }\n                ],\n                \"protocolVariants\": []\n            }");
        this.apiConfigs.put(7, setRingVolume);
        ApiConfig setNotifVolume = new ApiConfig("set_notification_volume", packageName, "{\n                \"protocol\": {\n                    \"type\": \"ApiProxy\",\n                    \"apiType\": \"ANDROID_CONTENT_PROVIDER\",\n                    \"attributes\": {\n                        \"authority\": \"com.android.settings.ums_service_provider\",\n                        \"type\": \"CALL\",\n                        \"method\": \"set_notification_volume\"\n                    }\n                },\n                \"inputParams\": [\n                    {\n                        \"key\": \"volume_value\",\n                        \"type\": \"int32\",\n                        \"required\": false,\n                        \"description\": \"通知数值，取值范围为[0,100]，最小为[0],最大为[100]，可缺失。\",\n                        \"name\": \"音量\",\n                        \"askAnswer\": \"\"\n                    }\n                ],\n                \"protocolVariants\": []\n            }");
        this.apiConfigs.put(8, setNotifVolume);
    }

    /**
     * Localized display name used in failure messages; types without a case give null.
     */
    private String getFeatureName(FeatureType feature) {
        String name = null;
        switch (feature) {
            case EnhanceScreenBrightness:
                name = this.application.getResources().getString(StringIds.feature_enhance_screen_brightness);
                break;
            case LockScreenLongest:
                name = this.application.getResources().getString(StringIds.feature_lock_screen_longest);
                break;
            case EnhanceReminder:
                name = this.application.getResources().getString(StringIds.feature_enhance_reminder);
                break;
            case HandsFreeCalling:
                name = this.application.getResources().getString(StringIds.feature_hands_free_calling);
                break;
            default:
                break;
        }

        return name;
    }

    /**
     * reqId must be a key registered in registerApiConfigs; the client returns a Future that is
     * awaited later on the background thread.
     */
    private Future buildRequest(int reqId, List param) {
        ApiConfig request = (ApiConfig)this.apiConfigs.get(reqId);
        Log.d("OwnDrasariaManager", "config apiName=" + request.getApiName());
        return this.drasariaClient.callApi(request.getApiName(), request.getPackageName(), param, request.getProtocolConfig());
    }

    /**
     * The request starts on the calling thread and its result is awaited on backgroundHandler, so
     * callers never block. Awaits run one at a time in the order they are posted.
     */
    private void sendRequest(int reqId, ServiceCallback callback, List param) {
        Future future = this.buildRequest(reqId, param);
        this.backgroundHandler.post(() -> {
            this.awaitResult(future, callback);
        });
    }

    /**
     * Blocks the background thread until the call completes. A null result or code counts as
     * failure, code 0 as success and any other code as failure, and each outcome is posted to the
     * main thread. On an exception only a warning is logged, and neither callback method runs.
     */
    private void awaitResult(Future future, ServiceCallback callback) {
        try {
            Result ret = (Result)future.get();
            if (ret == null || ret.getCode() == null) {
                this.mainHandler.post(() -> handleEmptyResult(callback));
                return;
            }

            if (ret.getCode() == 0) {
                this.mainHandler.post(() -> handleSuccess(callback));
            } else {
                this.mainHandler.post(() -> handleFailure(ret, callback));
            }
        } catch (Exception e) {
            Log.w("OwnDrasariaManager", "call servicePlatForm:error=" + e.getMessage());
        }

    }

    private static void handleEmptyResult(ServiceCallback callback) {
        Log.d("OwnDrasariaManager", "call servicePlatForm:result or code is null");
        if (callback != null) {
            callback.onFailure();
        }

    }

    private static void handleSuccess(ServiceCallback callback) {
        Log.d("OwnDrasariaManager", "call servicePlatForm: success");
        if (callback != null) {
            callback.onSuccess();
        }

    }

    private static void handleFailure(Result result, ServiceCallback callback) {
        Log.d("OwnDrasariaManager", "call servicePlatForm: fail errorCode=" + result.getCode() + " errorMsg=" + result.getMessage());
        if (callback != null) {
            callback.onFailure();
        }

    }

    /**
     * Outcome of one service request, delivered on the main thread by awaitResult.
     */
    public interface ServiceCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Per-feature result for the public setters; the failure paths pass -10000 and the feature's
     * display name.
     */
    public interface ActionCallback {
        void onSuccess(FeatureType feature);

        void onError(int code, String featureName);
    }

    /**
     * Final report of handleSwitches: the item list and the comma-separated names of failed
     * features, empty when none failed.
     */
    public interface ReportCallback {
        void onResult(ArrayList switches, String failedNames);
    }
}
