/*
 * Owns the SQLite file rider_mode.db that every DAO here shares: getInstance hands out one lazily
 * built helper, onCreate lays out fifteen tables, and onUpgrade rebuilds them from scratch. DAOs
 * call getWritableDatabase on the helper, which runs onCreate on the first open and onUpgrade when
 * the stored version is older than DATABASE_VERSION. Table and column names here must match the
 * string literals the DAOs pass to SQLite.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ObteRoDatabase extends SQLiteOpenHelper {
    /**
     * Raising this number makes the next open run onUpgrade, which drops every table together with
     * its data.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Single shared helper, set on the first getInstance call and never cleared.
     */
    private static ObteRoDatabase instance;

    public ObteRoDatabase(Context context) {
        super(context, "rider_mode.db", null, DATABASE_VERSION);
    }

    /**
     * The first caller's context is kept for the life of the instance and later context arguments
     * are ignored. Both the static synchronized modifier and the inner block lock the class
     * object, so concurrent first calls through this method build one helper.
     */
    public static synchronized ObteRoDatabase getInstance(Context context) {
        synchronized (ObteRoDatabase.class) {
            if (instance == null) {
                instance = new ObteRoDatabase(context);
            }
            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names in switch_table must match SwitchDao's key constants, which loadSwitches
        // passes to getColumnIndex.
        db.execSQL("CREATE TABLE switch_table (id INTEGER PRIMARY KEY AUTOINCREMENT,main_switch INTEGER, auto_enhance_screen_brightness_switch INTEGER, auto_lock_screen_longest_switch INTEGER, enhance_reminder_switch INTEGER , auto_hands_free_calling_switch INTEGER);");
        db.execSQL("CREATE TABLE card_state_table (id INTEGER PRIMARY KEY AUTOINCREMENT, card_state INTEGER);");
        db.execSQL("CREATE TABLE call_state_table (id INTEGER PRIMARY KEY AUTOINCREMENT,call_state  INTEGER);");
        db.execSQL("CREATE TABLE phone_temperature_table (id INTEGER PRIMARY KEY AUTOINCREMENT,phone_temperature  INTEGER,phone_temperature_state INTEGER);");
        db.execSQL("CREATE TABLE auto_enhance_screen_brightness_state_table (id INTEGER PRIMARY KEY AUTOINCREMENT,auto_enhance_screen_brightness_state  INTEGER);");
        db.execSQL("CREATE TABLE lock_screen_time_table (id INTEGER PRIMARY KEY AUTOINCREMENT,lock_screen_time  INTEGER);");
        db.execSQL("CREATE TABLE power_saving_mode_status_table (id INTEGER PRIMARY KEY AUTOINCREMENT,power_saving_mode_status  INTEGER);");
        db.execSQL("CREATE TABLE breath_mode_status_table (id INTEGER PRIMARY KEY AUTOINCREMENT,breath_mode_status  INTEGER);");
        // switch_time_table and user_switch_table use switch_name as primary key, so the DAOs'
        // CONFLICT_REPLACE inserts keep one row per name.
        db.execSQL("CREATE TABLE switch_time_table (switch_name TEXT PRIMARY KEY, change_time INTEGER, switch_state INTEGER);");
        db.execSQL("CREATE TABLE support_app_table (id INTEGER PRIMARY KEY AUTOINCREMENT,support_apps  String);");
        db.execSQL("CREATE TABLE recommend_access_table (id INTEGER PRIMARY KEY AUTOINCREMENT,recommend_access  INTEGER);");
        db.execSQL("CREATE TABLE user_switch_table (switch_name TEXT PRIMARY KEY, switch_value INTEGER);");
        db.execSQL("CREATE TABLE use_record_table (id INTEGER PRIMARY KEY AUTOINCREMENT, is_used INTEGER);");
        db.execSQL("CREATE TABLE support_app_update_table (id INTEGER PRIMARY KEY AUTOINCREMENT, ready Integer, packageName String, appName String, iconFileName String, iconDownloadUri String);");
        db.execSQL("CREATE TABLE recommend_card_dialog_record_table (id INTEGER PRIMARY KEY AUTOINCREMENT, turnOnRecommendRecord Integer, turnOffRecommendRecord Integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops each table created in onCreate, discarding all stored rows, then rebuilds the
        // current schema; oldVersion and newVersion are not consulted, so every upgrade is the
        // same full reset.
        db.execSQL("DROP TABLE IF EXISTS switch_table");
        db.execSQL("DROP TABLE IF EXISTS card_state_table");
        db.execSQL("DROP TABLE IF EXISTS call_state_table");
        db.execSQL("DROP TABLE IF EXISTS phone_temperature_table");
        db.execSQL("DROP TABLE IF EXISTS auto_enhance_screen_brightness_state_table");
        db.execSQL("DROP TABLE IF EXISTS lock_screen_time_table");
        db.execSQL("DROP TABLE IF EXISTS power_saving_mode_status_table");
        db.execSQL("DROP TABLE IF EXISTS breath_mode_status_table");
        db.execSQL("DROP TABLE IF EXISTS switch_time_table");
        db.execSQL("DROP TABLE IF EXISTS support_app_table");
        db.execSQL("DROP TABLE IF EXISTS recommend_access_table");
        db.execSQL("DROP TABLE IF EXISTS user_switch_table");
        db.execSQL("DROP TABLE IF EXISTS use_record_table");
        db.execSQL("DROP TABLE IF EXISTS support_app_update_table");
        db.execSQL("DROP TABLE IF EXISTS recommend_card_dialog_record_table");
        onCreate(db);
    }
}
