/*
 * Provides insert, full read and blanket update on lock_screen_time_table via a writable handle
 * from the shared ObteRoDatabase singleton.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LockScreenTimeDao {
    private ObteRoDatabase dbHelper;
    private SQLiteDatabase database;

    public LockScreenTimeDao(Context context) {
        this.dbHelper = ObteRoDatabase.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    public long insert(ContentValues values) {
        return this.database.insert("lock_screen_time_table", null, values);
    }

    /**
     * Selects all columns and rows with no ordering; the caller must close the cursor.
     */
    public Cursor queryAll() {
        return this.database.query("lock_screen_time_table", null, null, null, null, null, null);
    }

    public int update(ContentValues values) {
        return this.database.update("lock_screen_time_table", values, null, null);
    }
}
