/*
 * Listens for volume-change broadcasts on the ring and notification streams, and turns the
 * enhanced reminder off whenever the new value is below that stream's maximum.
 * turnOffEnhanceReminder first checks rider mode and the reminder switch in SwitchDao. It then
 * compares the reminder's last set time in SwitchTimeDao with the current time. Only when more
 * than 300 ms have passed does it clear the switch in the store and in Settings.System, send the
 * update broadcast and report to ObteRoTracker.
 */
package com.oplus.obteRo.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.obtero.helper.SettingsHelper;
import app.valmera.DrasariaManager;

import com.oplus.wrapper.media.AudioManager;

import database.SwitchDao;
import database.SwitchTimeDao;

import java.util.ArrayList;
import java.util.List;

import model.ConfigItem;
import model.FeatureType;
import constant.SettingKey;

import obtero.ObteRoTracker;

/**
 * While the enhanced reminder holds the ring and notification volumes at their maximum, a user
 * who turns one of them down turns the enhanced reminder off.
 */
public class VolumeChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "VolumeChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !AudioManager.VOLUME_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        // A missing extra reads as -1. For the stream type, -1 fails the ring/notification test
        // below; for the volume, the negative check catches it.
        int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
        int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
        if (streamType != android.media.AudioManager.STREAM_RING && streamType != android.media.AudioManager.STREAM_NOTIFICATION) {
            return;
        }
        android.media.AudioManager audioManager = context.getSystemService(android.media.AudioManager.class);
        // Only a value below the maximum goes on. With a maximum of 7, a value of 6 proceeds and 7
        // returns. A null AudioManager or a missing (negative) value also ends here.
        if (audioManager == null || volume < 0 || volume >= audioManager.getStreamMaxVolume(streamType)) {
            return;
        }
        Log.i(TAG, "volume of stream " + streamType + " turned down to " + volume);
        turnOffEnhanceReminder(context);
    }

    /**
     * Turns the enhanced reminder off when rider mode and the reminder are on and the change did
     * not come from our own write just before: the switch is cleared in the store and in system
     * settings, the screen is told, and statistics get source 4.
     */
    static void turnOffEnhanceReminder(Context context) {
        SwitchDao switchDao = new SwitchDao(context);
        switchDao.loadSwitches();
        // Both the main switch and the reminder must be 1; otherwise there is nothing to turn off.
        if (switchDao.getMainSwitch() != 1 || switchDao.getEnhanceReminderSwitch() != 1) {
            return;
        }
        long lastSetTime = new SwitchTimeDao(context).getSwitchTime(SwitchTimeDao.ENHANCE_REMINDER_SWITCH_KEY);
        // Example: a last set time of 1000 and a current time of 1250 give 250, which is inside
        // the window and returns. A current time of 1400 gives 400, which goes on to turn the
        // reminder off.
        long diff = System.currentTimeMillis() - lastSetTime;
        if (diff <= 300L) {
            Log.i(TAG, "enhance reminder changed by rider mode " + diff);
            return;
        }
        Log.i(TAG, "enhance reminder turned off from outside");
        // The store is cleared first, then the system setting, and only after both is the update
        // broadcast sent.
        ContentValues values = new ContentValues();
        values.put(SwitchDao.ENHANCE_REMINDER_SWITCH_KEY, 0);
        switchDao.update(values);
        List<ConfigItem> itemList = new ArrayList<>();
        itemList.add(new ConfigItem(SettingKey.ENHANCE_REMINDER, 0));
        SettingsHelper.putSystemSettings(context.getApplicationContext(), itemList);
        DrasariaManager.getInstance().sendUpdateBroadcast();
        ObteRoTracker.getInstance().reportSwitchState(FeatureType.EnhanceReminder, 4, false);
    }
}
