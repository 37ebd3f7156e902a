/*
 * On each change of the system brightness mode it reads the setting and passes the value,
 * unchanged, to EventManager. It holds no state besides the resolver and context it was given.
 */
package observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;
import android.util.Log;

import app.valmera.EventManager;

/**
 * Watches the system brightness mode while rider mode runs and hands it on to the monitor data
 * (auto_enhance_screen_brightness_state), where DrasariaManager sees a change made from outside.
 */
public class BrightnessModeObserver extends ContentObserver {
    private final ContentResolver resolver;
    private final Context context;

    public BrightnessModeObserver(ContentResolver resolver, Context context) {
        // With a null handler, ContentObserver calls onChange on the thread that delivers the
        // change, not through a looper.
        super(null);
        this.resolver = resolver;
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The platform stores 0 for manual and 1 for automatic; an unset value reads as 0.
        int mode = Settings.System.getInt(this.resolver, "screen_brightness_mode", 0);
        Log.d("BrightnessModeObserver", "screen_brightness_mode changed: " + mode);
        EventManager.getInstance(this.context).updateAutoEnhanceBrightness(mode);
    }
}
