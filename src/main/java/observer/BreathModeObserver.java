/*
 * Reacts to each change of the secure breath-mode setting on the given handler's thread. It reads
 * the value, records it through EventManager, then, if riding mode is on too, asks ObteRoManager2
 * to turn the main switch off with a reason naming the conflict. The recording always happens,
 * whether or not a switch-off follows.
 */
package observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import app.valmera.EventManager;
import app.valmera.ObteRoManager2;

import model.CardType;

/**
 * Watches the breath mode. Its state goes to the monitor data (breath_mode_status); the two modes
 * conflict, so turning breath mode on turns the rider mode main switch off.
 */
public class BreathModeObserver extends ContentObserver {
    private final Context context;

    public BreathModeObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // A missing setting reads as 0, treated as off.
        int breathMode = Settings.Secure.getInt(this.context.getContentResolver(), "op_breath_mode_status", 0);
        Log.d("BreathModeObserver", "breath mode changed: " + breathMode);
        EventManager.getInstance(this.context).updateBreathMode(breathMode);
        ObteRoManager2 obteRoManager = ObteRoManager2.getInstance(this.context);
        // Checking the switch first means turnOffMainSwitch is only called while the switch is on,
        // so repeated changes send nothing more.
        if (breathMode == 1 && obteRoManager.getMainSwitch() == 1) {
            obteRoManager.turnOffMainSwitch(CardType.BREATH_MODE_CONFLICT);
        }
    }
}
