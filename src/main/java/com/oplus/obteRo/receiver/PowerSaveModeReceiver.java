/*
 * On a power save mode change broadcast, reads the current state from PowerManager as 1 or 0. It
 * passes that value to EventManager and reports it to ObteRoTracker as an on/off switch state.
 */
package com.oplus.obteRo.receiver;

import model.FeatureType;

import app.valmera.EventManager;
import obtero.ObteRoTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

@Deprecated
public class PowerSaveModeReceiver extends BroadcastReceiver {

    public boolean isPowerSaveMode(Context context) {
        return context.getSystemService(PowerManager.class).isPowerSaveMode();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction())) {
            // The state is read from PowerManager, not from the intent.
            int powerSaveMode = isPowerSaveMode(context) ? 1 : 0;
            EventManager.getInstance(context).updatePowerSaveMode(powerSaveMode);
            ObteRoTracker.getInstance().reportSwitchState(
                    FeatureType.PowerSaveMode,
                    1,
                    powerSaveMode == 1
            );
        }
    }
}
