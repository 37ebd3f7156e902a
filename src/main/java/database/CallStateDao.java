/*
 * Reads and writes call_state_table using a writable handle opened once in the constructor from
 * the shared ObteRoDatabase helper.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CallStateDao {
    private ObteRoDatabase dbHelper;
    private SQLiteDatabase database;

    public CallStateDao(Context context) {
        this.dbHelper = ObteRoDatabase.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    public long insert(ContentValues values) {
        return this.database.insert("call_state_table", null, values);
    }

    public Cursor queryAll() {
        return this.database.query("call_state_table", null, null, null, null, null, null);
    }

    /**
     * With no where clause every row receives the values; the count of changed rows is returned.
     */
    public int update(ContentValues values) {
        return this.database.update("call_state_table", values, null, null);
    }
}
