/*
 * On each change of the screen-off timeout it reads the value and passes it unchanged to
 * EventManager, on the given handler's thread.
 */
package observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import app.valmera.EventManager;

/**
 * Watches the screen-off timeout and hands it on to the monitor data (lock_screen_time), where
 * DrasariaManager keeps the longest lock time while its switch is on.
 */
public class ScreenTimeoutObserver extends ContentObserver {
    private final Context context;

    public ScreenTimeoutObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The platform stores this timeout in milliseconds; an unset value reads as 0 and is
        // passed on as is.
        int timeout = Settings.System.getInt(this.context.getContentResolver(), "screen_off_timeout", 0);
        Log.d("ScreenTimeoutObserver", "screen_off_timeout changed: " + timeout);
        EventManager.getInstance(this.context).updateScreenTimeout(timeout);
    }
}
