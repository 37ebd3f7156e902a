/*
 * Stores integer settings by name in user_switch_table, one row per name since switch_name is the
 * primary key. getVolumeKey turns an AudioManager stream type into the row name for its volume,
 * getSwitchValue reads a value back, and saveSwitchValue writes it; the remaining key constants
 * are further row names.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;

public class UserSwitchDao {
    private ObteRoDatabase dbHelper;
    private SQLiteDatabase database;
    private static String SWITCH_NAME_COLUMN = "switch_name";
    private static String SWITCH_VALUE_COLUMN = "switch_value";
    public static String AUTO_SCREEN_BRIGHTNESS_KEY = "auto_screen_brightness";
    public static String LOCK_TIME_KEY = "lock_time";
    public static String RING_VOLUME_KEY = "ring_volume";
    public static String NOTIFICATION_VOLUME_KEY = "notification_volume";
    public static String VOICE_CALL_VOLUME_KEY = "voice_call_volume";

    public UserSwitchDao(Context context) {
        this.dbHelper = ObteRoDatabase.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Maps AudioManager stream types to keys: voice call, ring and notification. Every other
     * type returns null, which callers must handle.
     */
    public String getVolumeKey(int volumeType) {
        switch (volumeType) {
            case AudioManager.STREAM_VOICE_CALL:
                return VOICE_CALL_VOLUME_KEY;
            case AudioManager.STREAM_SYSTEM:
            case AudioManager.STREAM_MUSIC:
            case AudioManager.STREAM_ALARM:
            default:
                return null;
            case AudioManager.STREAM_RING:
                return RING_VOLUME_KEY;
            case AudioManager.STREAM_NOTIFICATION:
                return NOTIFICATION_VOLUME_KEY;
        }
    }

    /**
     * Returns the stored value, or 0 when no row exists, so a stored 0 and a missing row look the
     * same. Column 0 is switch_name and column 1 switch_value, following the table's declaration
     * order, and the equals check repeats the = filter.
     */
    public int getSwitchValue(String switchName) {
        int switchValue = 0;
        String sql = "SELECT * FROM user_switch_table WHERE " + SWITCH_NAME_COLUMN + " = ?;";
        Cursor cursor = this.database.rawQuery(sql, new String[]{String.valueOf(switchName)});
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                if (switchName.equals(cursor.getString(0))) {
                    switchValue = cursor.getInt(1);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (switchValue != 0) {
            return switchValue;
        }
        return 0;
    }

    /**
     * Inserts or overwrites the value for switchName.
     */
    public void saveSwitchValue(String switchName, int switchValue) {
        ContentValues values = new ContentValues();
        values.put(SWITCH_NAME_COLUMN, switchName);
        values.put(SWITCH_VALUE_COLUMN, switchValue);
        // With CONFLICT_REPLACE, SQLite deletes any existing row for the name and inserts the new
        // one.
        this.database.insertWithOnConflict("user_switch_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
