/*
 * Records, per switch name, when a switch last changed and its state, in switch_time_table keyed
 * by name. saveSwitchState upserts a row stamped with the current clock; getSwitchTime reads that
 * stamp back, and getSwitchElapsedSeconds measures the time since the stamp and then resets the
 * row. Reads rely on SELECT * returning switch_name, change_time and switch_state at positions 0,
 * 1 and 2.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SwitchTimeDao {
    private ObteRoDatabase dbHelper;
    private SQLiteDatabase database;

    public static String MAIN_SWITCH_KEY = "main_switch";

    public static String AUTO_ENHANCE_SCREEN_BRIGHTNESS_SWITCH_KEY = "auto_enhance_screen_brightness_switch";

    public static String AUTO_LOCK_SCREEN_LONGEST_SWITCH_KEY = "auto_lock_screen_longest_switch";

    public static String ENHANCE_REMINDER_SWITCH_KEY = "enhance_reminder_switch";

    public static String AUTO_HANDS_FREE_CALLING_SWITCH_KEY = "auto_hands_free_calling_switch";
    public static String POWER_SAVE_MODE_SWITCH_KEY = "power_save_mode_switch";
    private static String SWITCH_NAME_COLUMN = "switch_name";
    private static String CHANGE_TIME_COLUMN = "change_time";
    private static String SWITCH_STATE_COLUMN = "switch_state";

    public SwitchTimeDao(Context context) {
        this.dbHelper = ObteRoDatabase.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Returns whole seconds since the stored change only when the row's state is 1 and its time is
     * nonzero, then rewrites the row with state 0 and the current time, so an immediate second
     * call returns 0. Example: stored 1000000 ms, now 1065500 ms gives 65500 / 1000 = 65.
     */
    public long getSwitchElapsedSeconds(String switchName) {
        long changeTime = 0;
        String sql = "SELECT * FROM switch_time_table WHERE switch_name LIKE ?;";
        Cursor cursor = this.database.rawQuery(sql, new String[]{String.valueOf(switchName)});
        int switchState = 0;
        if (cursor.moveToFirst()) {
            do {
                // LIKE is case-insensitive for ASCII and treats _ and % as wildcards, so several
                // rows can match; equals keeps only the exact name.
                if (switchName.equals(cursor.getString(0))) {
                    changeTime = cursor.getLong(1);
                    switchState = cursor.getInt(2);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (switchState == 1 && changeTime != 0) {
            saveSwitchState(switchName, 0);
            long millis = System.currentTimeMillis();
            return (millis - changeTime) / 1000;
        }
        return 0L;
    }

    /**
     * Returns the stored change time in milliseconds for the exact name, or 0 when no row exists;
     * the cursor is closed on both exits.
     */
    public long getSwitchTime(String switchName) {
        String sql = "SELECT * FROM switch_time_table WHERE switch_name LIKE ?;";
        Cursor cursor = this.database.rawQuery(sql, new String[]{String.valueOf(switchName)});
        if (cursor.moveToFirst()) {
            do {
                if (switchName.equals(cursor.getString(0))) {
                    long changeTime = cursor.getLong(1);
                    cursor.close();
                    return changeTime;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return 0L;
    }

    /**
     * The stamp is taken at save time, so every save, even one with an unchanged state, restarts
     * the elapsed count.
     */
    public void saveSwitchState(String switchName, int switchState) {
        long changeTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(SWITCH_NAME_COLUMN, switchName);
        values.put(CHANGE_TIME_COLUMN, changeTime);
        values.put(SWITCH_STATE_COLUMN, switchState);
        // An existing row for this name is overwritten.
        this.database.insertWithOnConflict("switch_time_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
