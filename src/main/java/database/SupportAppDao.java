/*
 * Stores support_app_table rows through the shared ObteRoDatabase writable handle, offering
 * insert, full read and a blanket update.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SupportAppDao {
    private ObteRoDatabase dbHelper;
    private SQLiteDatabase database;

    public SupportAppDao(Context context) {
        this.dbHelper = ObteRoDatabase.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    public void insert(ContentValues values) {
        this.database.insert("support_app_table", null, values);
    }

    public Cursor queryAll() {
        return this.database.query("support_app_table", null, null, null, null, null, null);
    }

    /**
     * A null where clause updates every row in the table; returns the number of rows changed.
     */
    public int update(ContentValues values) {
        return this.database.update("support_app_table", values, null, null);
    }
}
