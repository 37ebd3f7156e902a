/*
 * Acts only on ringer-mode-changed broadcasts and calls
 * VolumeChangeReceiver.turnOffEnhanceReminder for any mode other than normal. A change back to
 * normal does nothing.
 */
package com.oplus.obteRo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

/**
 * The enhanced reminder needs the normal ringer mode: a change to silent or vibrate turns it off.
 */
public class RingerModeChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        // A broadcast without the extra defaults to normal, so it turns nothing off.
        int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
        Log.i("RingerModeChangeReceiver", "ringer mode changed: " + ringerMode);
        if (ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            VolumeChangeReceiver.turnOffEnhanceReminder(context);
        }
    }
}
