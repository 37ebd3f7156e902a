/*
 * Logs every action it receives but acts only on ACTION_EXIT_RIDER_MODE. It hands the switch-off
 * to the ObteRoManager2 singleton with NOTIFICATION_BAR as the card type.
 */
package com.oplus.obteRo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.valmera.ObteRoManager2;

import model.CardType;

/**
 * Receives the exit action of the rider mode notification (also sent by the workbench and the
 * transparent activity) and turns the main switch off.
 */
public class ObteRoReceiver extends BroadcastReceiver {
    public static final String ACTION_EXIT_RIDER_MODE = "com.oplus.ACTION_EXIT_RIDER_MODE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Log.i("ObteRoReceiver", "onReceive " + intent.getAction());
        if (ACTION_EXIT_RIDER_MODE.equals(intent.getAction())) {
            // The singleton is given the application context, which outlives this broadcast,
            // rather than the receiver's context.
            ObteRoManager2.getInstance(context.getApplicationContext()).turnOffMainSwitch(CardType.NOTIFICATION_BAR);
        }
    }
}
