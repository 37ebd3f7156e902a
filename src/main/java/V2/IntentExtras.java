/*
 * Reads an int extra through IntentUtils.getIntExtraSafe, handing on the given default value.
 */
package V2;

import android.content.Intent;

import app.obtero.IntentUtils;

public abstract class IntentExtras {
    public static int getInt(Intent intent, String name, int defaultValue) {
        return IntentUtils.getIntExtraSafe(intent, name, defaultValue);
    }
}
