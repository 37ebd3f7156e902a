/*
 * On each change of the global low-power setting it records a 0/1 flag through EventManager and,
 * when the mode is on while the main switch is on, asks ObteRoManager2 to turn riding mode off
 * with the battery-saver conflict as reason. Recording comes first and always happens.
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
 * Watches the low-power mode. Its state goes to the monitor data (power_saving_mode_status); rider
 * mode cannot run in low-power mode, so turning it on turns the main switch off.
 */
public class LowPowerModeObserver extends ContentObserver {
    private final Context context;

    public LowPowerModeObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Read from the global table with 0 when unset.
        int lowPowerMode = Settings.Global.getInt(this.context.getContentResolver(),
                com.oplus.wrapper.provider.Settings.Global.LOW_POWER_MODE, 0);
        Log.d("LowPowerModeObserver", "low power mode changed: " + lowPowerMode);
        // Any positive value collapses to 1, e.g. 2 becomes 1; zero or negative become 0.
        EventManager.getInstance(this.context).updatePowerSaveMode(lowPowerMode > 0 ? 1 : 0);
        ObteRoManager2 obteRoManager = ObteRoManager2.getInstance(this.context);
        // Uses the same positive test as above, and only calls turnOffMainSwitch while the switch
        // is on.
        if (lowPowerMode > 0 && obteRoManager.getMainSwitch() == 1) {
            obteRoManager.turnOffMainSwitch(CardType.BATTERY_SAVER_CONFLICT);
        }
    }
}
