/*
 * Handles the system shutdown broadcast by reading the stored riding-mode switches and reporting
 * them as off to ObteRoTracker. Nothing is reported unless the main switch is 1. When it is, the
 * main switch goes out first, then each sub-switch whose stored value is 1. Every report carries
 * the source code the tracker returns for CardType.SHUT_DOWN. The receiver only reads the switches
 * and never changes their stored values.
 */
package com.oplus.obteRo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import database.SwitchDao;

import model.CardType;
import model.FeatureType;

import obtero.ObteRoTracker;

/**
 * On shutdown every switch that is on is reported off on the shutdown channel, which keeps its
 * running time so that the next start re-pushes it.
 */
public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or any action other than shutdown, is ignored.
        if (intent == null || !Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            return;
        }
        // A new SwitchDao is made on every broadcast, so the values come from a fresh load rather
        // than an earlier cached read.
        SwitchDao switchDao = new SwitchDao(context);
        switchDao.loadSwitches();
        // Only the value 1 counts as on; with rider mode off, no report at all is sent.
        if (switchDao.getMainSwitch() != 1) {
            return;
        }
        Log.i("ShutdownReceiver", "shutdown while rider mode is on");
        ObteRoTracker tracker = ObteRoTracker.getInstance();
        int channel = tracker.getSourceCode(CardType.SHUT_DOWN);
        tracker.reportSwitchState(FeatureType.AllSwitch, channel, false);
        // A sub-switch is reported only when it is stored as 1, so a switch the user already had
        // off produces no off event at shutdown.
        if (switchDao.getAutoEnhanceScreenBrightnessSwitch() == 1) {
            tracker.reportSwitchState(FeatureType.EnhanceScreenBrightness, channel, false);
        }
        if (switchDao.getAutoLockScreenLongestSwitch() == 1) {
            tracker.reportSwitchState(FeatureType.LockScreenLongest, channel, false);
        }
        if (switchDao.getEnhanceReminderSwitch() == 1) {
            tracker.reportSwitchState(FeatureType.EnhanceReminder, channel, false);
        }
        if (switchDao.getAutoHandsFreeCallingSwitch() == 1) {
            tracker.reportSwitchState(FeatureType.HandsFreeCalling, channel, false);
        }
    }
}
