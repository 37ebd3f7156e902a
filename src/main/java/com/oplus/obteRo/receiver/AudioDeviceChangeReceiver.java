/*
 * Narrows the broadcast down to device changes on the voice-call stream and reads the saved
 * switches. Only when both the main switch and the hands-free switch are 1 and no wired headset is
 * on does it set the voice-call volume to its maximum.
 */
package com.oplus.obteRo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import database.SwitchDao;

/**
 * When the output device of the voice call stream changes (a wired headset taken off, for
 * example) while hands-free calling is on, the call volume is raised to its maximum again, as
 * turning hands-free calling on does; with a wired headset it stays as it is.
 */
public class AudioDeviceChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "AudioDeviceChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"android.media.STREAM_DEVICES_CHANGED_ACTION".equals(intent.getAction())) {
            return;
        }
        int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
        if (streamType != AudioManager.STREAM_VOICE_CALL) {
            return;
        }
        // The switches are read fresh from storage on every broadcast, and the receiver keeps
        // nothing between calls.
        SwitchDao switchDao = new SwitchDao(context);
        switchDao.loadSwitches();
        if (switchDao.getMainSwitch() != 1 || switchDao.getAutoHandsFreeCallingSwitch() != 1) {
            return;
        }
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        // A missing AudioManager also ends the handling here without any change.
        if (audioManager == null || audioManager.isWiredHeadsetOn()) {
            return;
        }
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // The write is skipped when the volume is already at maximum. Flag 0 sets the volume
        // without showing the volume UI.
        if (audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) != maxVolume) {
            Log.i(TAG, "voice call device changed, raise volume to " + maxVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
        }
    }
}
