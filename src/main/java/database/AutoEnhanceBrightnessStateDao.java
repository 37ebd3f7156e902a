/*
 * Gives insert, read-all and update access to auto_enhance_screen_brightness_state_table through
 * the shared ObteRoDatabase helper; the constructor opens one writable handle that every later
 * call reuses.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AutoEnhanceBrightnessStateDao {
    private ObteRoDatabase dbHelper;
    private SQLiteDatabase database;

    public AutoEnhanceBrightnessStateDao(Context context) {
        this.dbHelper = ObteRoDatabase.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    public long insert(ContentValues values) {
        return this.database.insert("auto_enhance_screen_brightness_state_table", null, values);
    }

    public Cursor queryAll() {
        return this.database.query("auto_enhance_screen_brightness_state_table", null, null, null, null, null, null);
    }

    /**
     * A null where clause applies the values to every row in the table; returns how many rows
     * changed.
     */
    public int update(ContentValues values) {
        return this.database.update("auto_enhance_screen_brightness_state_table", values, null, null);
    }
}
