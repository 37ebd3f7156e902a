/*
 * Writes integer device states (breath mode, power saving mode, automatic screen brightness
 * enhancement and lock screen time) into a content provider, with one URI for each state. Each
 * update method first queries its URI: when the query returns no rows, the value is inserted as a
 * new row; otherwise the existing rows are updated and the outcome is logged. Every method uses
 * the one ContentResolver taken from the context given to the constructor. Only the brightness
 * method catches exceptions.
 */
package app.valmera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class EventManager {
    private final ContentResolver resolver;
    /**
     * Created lazily by getInstance, so only the first context passed in supplies the resolver and
     * later contexts are ignored.
     */
    private static EventManager instance = null;

    public EventManager(Context context){
        resolver = context.getContentResolver();
    }
    public static EventManager getInstance(Context context){
        if (instance == null){
            instance = new EventManager(context);
        }
        return instance;
    }

    /**
     * Returns true only when the query yields a cursor with zero rows; a null cursor gives false,
     * so callers update instead of insert. Try-with-resources closes the cursor and skips closing
     * when it is null.
     */
    private boolean isEmpty(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null)) {
            return cursor != null && cursor.getCount() == 0;
        }
    }

    public void updateBreathMode(int state){
        ContentValues contentValues = new ContentValues();
        contentValues.put("breath_mode_status", state);
        Uri uri = Uri.parse("content://com.oplus.obteRo.MonitorData/breath_mode_status");
        // The first state goes in as the table's single row.
        if (isEmpty(uri)) {
            resolver.insert(uri, contentValues, null);
        } else if (resolver.update(uri, contentValues, null, null)>0){
            Log.d("obteRo_EventManager", "update breath_mode state success");
        }else {
            Log.e("obteRo_EventManager", "update breath_mode state failed");
        }
    }

    public void updateAutoEnhanceBrightness(int state){
        ContentValues contentValues = new ContentValues();
        contentValues.put("auto_enhance_screen_brightness_state", state);
        Uri uri = Uri.parse("content://com.oplus.obteRo.MonitorData/auto_enhance_screen_brightness_state");
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null);
            if (cursor.getCount() == 0) {
                resolver.insert(uri, contentValues, null);
            } else {
                if (resolver.update(uri, contentValues, null, null) > 0) {
                    Log.d("obteRo_EventManager", "update auto_enhance_screen_brightness state success");
                } else {
                    Log.e("obteRo_EventManager", "update auto_enhance_screen_brightness state failed");
                }
            }
        }catch (Exception e){
            Log.e("obteRo_EventManager", "update auto_enhance_screen_brightness state failed :" + e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    public void updatePowerSaveMode(int state){
        ContentValues contentValues = new ContentValues();
        contentValues.put("power_saving_mode_status", state);
        Uri uri = Uri.parse("content://com.oplus.obteRo.MonitorData/power_saving_mode_status");
        // Follows the same empty-then-insert, else-update path as updateBreathMode, and logs only
        // when update changes no rows.
        if (isEmpty(uri)) {
            resolver.insert(uri, contentValues, null);
        } else if (resolver.update(uri, contentValues, null, null)>0){
            Log.d("obteRo_EventManager", "update power_save_mode state success");
        }else {
            Log.e("obteRo_EventManager", "update power_save_mode state failed");
        }
    }

    public void updateScreenTimeout(int lockScreenTime) {
        ContentValues values = new ContentValues();
        values.put("lock_screen_time", lockScreenTime);
        Uri uri = Uri.parse("content://com.oplus.obteRo.MonitorData/lock_screen_time");
        Cursor cursor = resolver.query(uri, null, null, null);
        // A null cursor falls through to update rather than insert. Nothing here is caught, so
        // provider exceptions reach the caller, after the cursor is closed.
        try {
            if (cursor != null && cursor.getCount() == 0) {
                resolver.insert(uri, values, null);
            } else if (resolver.update(uri, values, null, null) > 0) {
                Log.d("obteRo_EventManager", "update screen_timeout state success");
            } else {
                Log.e("obteRo_EventManager", "update screen_timeout state failed");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
