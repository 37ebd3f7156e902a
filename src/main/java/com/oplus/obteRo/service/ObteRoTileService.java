/*
 * A Quick Settings tile that reflects the app's main switch and opens screens to turn it on. The
 * tile state is read from the main_switch column through SwitchDao when the tile is bound, added
 * or starts listening and when the MAIN_SWITCH system setting changes; a local
 * rider_mode.main_switch_state broadcast sets it directly. A click opens the settings screen when
 * the switch is on, otherwise launchObteRo checks low power mode and notification access first.
 * The settings observer lives from onBind to onUnbind, the local receiver and DAOs from onCreate
 * to onDestroy.
 */
package com.oplus.obteRo.service;

import database.RecommendCardDialogRecordDao;
import database.SwitchDao;

import app.obtero.ClickThrottle;

import app.obtero.helper.NotificationHelper;

import model.CardType;
import constant.SettingKey;

import tracker.EventTracker;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.UserManager;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.obteRo.EmptyTransparentActivity;
import com.oplus.obteRo.StringIds;
import com.oplus.obteRo.NotificationTransparentActivity;
import com.oplus.obteRo.RiderSettingActivity;
import com.oplus.wrapper.provider.Settings;

public class ObteRoTileService extends TileService {
    private SwitchDao switchDao;
    private RecommendCardDialogRecordDao recommendRecordDao;
    /**
     * Keeps mainSwitchObserver from being registered twice when onBind runs again, and from being
     * unregistered when it was never registered.
     */
    private boolean observerRegistered;
    /**
     * Last tile seen by refreshTile; the local receiver falls back to it when getQsTile returns
     * null.
     */
    private Tile cachedTile = null;
    private BroadcastReceiver mainSwitchReceiver;
    private volatile boolean destroyed = false;
    /**
     * Fires when the MAIN_SWITCH system setting changes and re-reads the switch from the database
     * through refreshTile.
     */
    private final ContentObserver mainSwitchObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i("ObteRoTileService", "ObteRoTileService mContentObserver change");
            refreshTile();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("ObteRoTileService", "onBind");
        IBinder result = null;
        try {
            // A failing base bind is logged and null returned, but the observer is still
            // registered and the tile refreshed.
            result = super.onBind(intent);
        } catch (Exception e) {
            Log.i("ObteRoTileService", "can not bind status service!" + e.toString());
        }
        ContentResolver contentResolver = getContentResolver();
        if (!this.observerRegistered) {
            contentResolver.registerContentObserver(android.provider.Settings.System.getUriFor(SettingKey.MAIN_SWITCH.getSettingName()), true, this.mainSwitchObserver);
            this.observerRegistered = true;
        }
        refreshTile();
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("ObteRoTileService", "onCreate");
        this.mainSwitchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("ObteRoTileService", "ObteRoTileService receive change");
                // getQsTile can return null; then the cached tile is used, and if none was ever
                // cached the broadcast is dropped.
                Tile tile = ObteRoTileService.this.getQsTile();
                if (tile == null) {
                    tile = ObteRoTileService.this.cachedTile;
                }
                if (tile == null) {
                    return;
                }
                // The broadcast carries the new main switch state.
                tile.setState(intent.getBooleanExtra("switch_state", false) ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
                tile.updateTile();
            }
        };
        // A local broadcast, so only senders in this process using LocalBroadcastManager reach
        // this receiver.
        IntentFilter filter = new IntentFilter("rider_mode.main_switch_state");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.mainSwitchReceiver, filter);
        this.switchDao = new SwitchDao(getApplicationContext());
        this.recommendRecordDao = new RecommendCardDialogRecordDao(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ObteRoTileService", "ObteRoTileService onDestroy");
        this.destroyed = true;
        if (this.mainSwitchReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mainSwitchReceiver);
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        Log.i("ObteRoTileService", "onStartListening");
        refreshTile();
    }

    @Override
    public void onClick() {
        Log.i("ObteRoTileService", "onclick");
        // Rapid repeat clicks are dropped before any other check.
        if (ClickThrottle.isFastClickShort()) {
            return;
        }
        UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
        // Non-system users only get a toast; a null UserManager is treated like the system user.
        if (userManager != null && !userManager.isSystemUser()) {
            Toast.makeText(this, getText(StringIds.NOT_SYSTEM_USER_TIP), Toast.LENGTH_LONG).show();
            return;
        }
        super.onClick();
        Tile tile = getQsTile();
        // When the switch is already on, the click only opens the settings screen.
        if (isMainSwitchOn()) {
            Intent intentSetting = new Intent(this, RiderSettingActivity.class);
            intentSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Request code 1003 matches the settings intent in launchObteRo, so with
            // FLAG_UPDATE_CURRENT both resolve to one PendingIntent.
            PendingIntent pi = PendingIntent.getActivity(this, 1003, intentSetting, getPendingIntentFlags());
            // startActivityAndCollapse taking a PendingIntent exists from API 34, hence this
            // version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startActivityAndCollapse(pi);
                return;
            }
            return;
        }
        launchObteRo(tile);
    }

    @Override
    public void onStopListening() {
        Log.i("ObteRoTileService", "onStopListening");
        super.onStopListening();
    }

    @Override
    public void onTileAdded() {
        Log.i("ObteRoTileService", "onTileAdded");
        super.onTileAdded();
        refreshTile();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("ObteRoTileService", "onUnbind");
        // Pairs with onBind: removing the observer and clearing the flag lets a later bind
        // register it again.
        if (this.observerRegistered) {
            getContentResolver().unregisterContentObserver(this.mainSwitchObserver);
            this.observerRegistered = false;
        }
        return super.onUnbind(intent);
    }

    private void launchObteRo(Tile tile) {
        // A missing setting leaves lowPowerMode at 0, which counts as off.
        int lowPowerMode = 0;
        try {
            lowPowerMode = android.provider.Settings.Global.getInt(getApplicationContext().getContentResolver(), Settings.Global.LOW_POWER_MODE);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            Log.e("ObteRoTileService", "get low power mode failed");
        }
        // Any positive value counts as low power mode on; the launch then stops with a toast.
        if (lowPowerMode > 0) {
            Log.e("ObteRoTileService", "conflict with low power mode , turn on mainSwitch failed");
            showToast(getApplicationContext().getString(StringIds.LOW_POWER_MODE_CONFLICT_TIP));
        } else {
            if (!NotificationHelper.isNotificationAccessEnabled(this)) {
                Intent intent = new Intent(this, NotificationTransparentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("mode", "controller");
                intent.putExtra("from", CardType.CONTROLLER_CENTER.name());
                // The stored dialog counter is read and the incremented value sent as an extra,
                // without writing it back here; a stored 2 sends counter 3.
                int counter = EventTracker.getInstance(getApplicationContext()).getInt("Notification_dialog_time_key");
                Log.d("ObteRoTileService", String.valueOf(counter));
                int counter2 = counter + 1;
                Log.d("ObteRoTileService", String.valueOf(counter2));
                intent.putExtra("counter", counter2);
                // Request code 0 keeps this PendingIntent apart from the settings one (1003) and
                // the toast one (1002).
                PendingIntent pi = PendingIntent.getActivity(this, 0, intent, getPendingIntentFlags());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startActivityAndCollapse(pi);
                    return;
                }
                return;
            }
            Log.d("ObteRoTileService", "call turnTo ObteRo");
            Intent intentSetting = new Intent(this, RiderSettingActivity.class);
            intentSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pi2 = PendingIntent.getActivity(this, 1003, intentSetting, getPendingIntentFlags());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startActivityAndCollapse(pi2);
            }
        }
    }

    private boolean isMainSwitchOn() {
        // Reads the first row's main_switch column; a missing column or an empty cursor both count
        // as off, and only the value 1 counts as on. The catch closes the cursor and rethrows, so
        // it is closed on both the normal and the throwing path.
        Cursor cursor = this.switchDao.queryAll();
        boolean isOn;
        try {
            int columnIndex = cursor.getColumnIndex("main_switch");
            if (columnIndex > -1 && cursor.moveToFirst()) {
                isOn = cursor.getInt(columnIndex) == 1;
            } else {
                isOn = false;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        cursor.close();
        return isOn;
    }

    /**
     * FLAG_IMMUTABLE gives the mutability flag required from API 31; FLAG_UPDATE_CURRENT replaces
     * the extras of an existing matching PendingIntent.
     */
    private int getPendingIntentFlags() {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    /**
     * Toasts are shown by launching EmptyTransparentActivity with the message as an extra and
     * collapsing the panel, using request code 1002.
     */
    private void showToast(String msg) {
        Intent i = new Intent(this, EmptyTransparentActivity.class);
        i.putExtra("REQUEST_TYPE", "TYPE_SHOW_TOAST");
        i.putExtra("arg_toast_msg", msg);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pi = PendingIntent.getActivity(this, 1002, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startActivityAndCollapse(pi);
        }
    }

    private void refreshTile() {
        // Does nothing while no tile is available; otherwise the tile is cached for the broadcast
        // receiver.
        Tile tile = getQsTile();
        if (tile == null) {
            return;
        }
        this.cachedTile = tile;
        // The tile is drawn active while the main switch is on.
        tile.setState(isMainSwitchOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.updateTile();
    }
}
