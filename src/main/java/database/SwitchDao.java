/*
 * Caches the five feature switches of switch_table in int fields and persists them through the
 * shared ObteRoDatabase helper. The constructor seeds four fields with 1 while mainSwitch starts
 * at 0; loadSwitches then copies the first table row over them, and the getters return only those
 * cached fields. insert and update write the table but leave the fields untouched, so callers run
 * loadSwitches again to see new values. isEmpty tells whether any row exists yet.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Objects;

public class SwitchDao {
    private int autoEnhanceScreenBrightnessSwitch;
    private int autoHandsFreeCallingSwitch;
    private int autoLockScreenLongestSwitch;
    private ObteRoDatabase dbHelper;
    private SQLiteDatabase database;
    private int enhanceReminderSwitch;
    private int mainSwitch;

    /**
     * Each key constant equals a switch_table column name and serves both as a ContentValues key
     * and as a getColumnIndex lookup.
     */
    public static String MAIN_SWITCH_KEY = "main_switch";

    public static String AUTO_ENHANCE_SCREEN_BRIGHTNESS_SWITCH_KEY = "auto_enhance_screen_brightness_switch";

    public static String AUTO_LOCK_SCREEN_LONGEST_SWITCH_KEY = "auto_lock_screen_longest_switch";

    public static String ENHANCE_REMINDER_SWITCH_KEY = "enhance_reminder_switch";

    public static String AUTO_HANDS_FREE_CALLING_SWITCH_KEY = "auto_hands_free_calling_switch";

    /**
     * Opens the writable handle once; the seeded 1 values are what the getters report until
     * loadSwitches finds a row.
     */
    public SwitchDao(Context context) {
        this.dbHelper = ObteRoDatabase.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
        this.autoEnhanceScreenBrightnessSwitch = 1;
        this.autoLockScreenLongestSwitch = 1;
        this.enhanceReminderSwitch = 1;
        this.autoHandsFreeCallingSwitch = 1;
    }

    /**
     * Returns true when the query yields no cursor or no first row; the finally block closes the
     * cursor on both return paths.
     */
    public boolean isEmpty() {
        Cursor cursor = null;
        try {
            cursor = this.database.query("switch_table", null, null, null, null, null, null);
            if (!Objects.nonNull(cursor) || !cursor.moveToFirst()) {
                return true;
            }
            return false;
        } finally {
            if (Objects.nonNull(cursor)) {
                cursor.close();
            }
        }
    }

    public int getAutoEnhanceScreenBrightnessSwitch() {
        return this.autoEnhanceScreenBrightnessSwitch;
    }

    public int getAutoHandsFreeCallingSwitch() {
        return this.autoHandsFreeCallingSwitch;
    }

    public int getAutoLockScreenLongestSwitch() {
        return this.autoLockScreenLongestSwitch;
    }

    public int getEnhanceReminderSwitch() {
        return this.enhanceReminderSwitch;
    }

    public int getMainSwitch() {
        return this.mainSwitch;
    }

    /**
     * Adds a new row without replacing existing ones; loadSwitches reads only the first returned
     * row, so later rows do not reach the fields.
     */
    public void insert(ContentValues values) {
        this.database.insert("switch_table", null, values);
    }

    public Cursor queryAll() {
        return this.database.query("switch_table", null, null, null, null, null, null);
    }

    /**
     * A null where clause writes these values into every row of switch_table; on an empty table
     * nothing changes.
     */
    public void update(ContentValues values) {
        this.database.update("switch_table", values, null, null);
    }

    /**
     * Reads only the first returned row; on an empty table every field keeps its current value,
     * and the cursor is closed either way.
     */
    public void loadSwitches() {
        Cursor cursor = queryAll();
        if (cursor.moveToFirst()) {
            int mainSwitchIndex = cursor.getColumnIndex(MAIN_SWITCH_KEY);
            // getColumnIndex returns -1 for an absent column, in which case mainSwitch keeps its
            // prior value.
            if (mainSwitchIndex > -1) {
                this.mainSwitch = cursor.getInt(mainSwitchIndex);
                Log.d("obteRo_SwitchRepository", "mainSwitch update, get value:" + this.mainSwitch);
            }
            int autoEnhanceScreenBrightnessSwitchIndex = cursor.getColumnIndex(AUTO_ENHANCE_SCREEN_BRIGHTNESS_SWITCH_KEY);
            if (mainSwitchIndex > -1) {
                this.autoEnhanceScreenBrightnessSwitch = cursor.getInt(autoEnhanceScreenBrightnessSwitchIndex);
                Log.d("obteRo_SwitchRepository", "autoEnhanceScreenBrightnessSwitch update, get value:" + this.autoEnhanceScreenBrightnessSwitch);
            }
            int autoLockLongestSwitchIndex = cursor.getColumnIndex(AUTO_LOCK_SCREEN_LONGEST_SWITCH_KEY);
            if (mainSwitchIndex > -1) {
                this.autoLockScreenLongestSwitch = cursor.getInt(autoLockLongestSwitchIndex);
                Log.d("obteRo_SwitchRepository", "autoLockScreenLongestSwitch update, get value:" + this.autoLockScreenLongestSwitch);
            }
            int enhanceReminderSwitchIndex = cursor.getColumnIndex(ENHANCE_REMINDER_SWITCH_KEY);
            if (mainSwitchIndex > -1) {
                this.enhanceReminderSwitch = cursor.getInt(enhanceReminderSwitchIndex);
                Log.d("obteRo_SwitchRepository", "enhanceReminderSwitch update, get value:" + this.enhanceReminderSwitch);
            }
            int autoHandFreeCallingSwitchIndex = cursor.getColumnIndex(AUTO_HANDS_FREE_CALLING_SWITCH_KEY);
            if (mainSwitchIndex > -1) {
                this.autoHandsFreeCallingSwitch = cursor.getInt(autoHandFreeCallingSwitchIndex);
                Log.d("obteRo_SwitchRepository", "autoHandsFreeCallingSwitch update, get value:" + this.autoHandsFreeCallingSwitch);
            }
        }
        cursor.close();
    }
}
