/*
 * Reads an int extra, returning defaultValue when the extra is absent or the read throws,
 * including on a null intent; exceptions are logged.
 */
package app.obtero;

import android.content.Intent;
import android.util.Log;

public abstract class IntentUtils {

    public static int getIntExtraSafe(Intent intent,String name, int defaultValue){
        int value = defaultValue;
        try {
            value = intent.getIntExtra(name,defaultValue);
        }catch (Exception e){
            Log.e("obteRo_IntentUtils", "intent getIntExtra exception:" + e);
        }
        return value;
    }
}
