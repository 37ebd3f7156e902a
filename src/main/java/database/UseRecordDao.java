/*
 * Tracks use_record_table in the shared ObteRoDatabase: insert appends a row and hasRecords
 * reports whether any row exists, whatever its is_used value.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Objects;

public class UseRecordDao {
    private ObteRoDatabase dbHelper;
    private SQLiteDatabase database;

    public UseRecordDao(Context context) {
        this.dbHelper = ObteRoDatabase.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    public long insert(ContentValues values) {
        return this.database.insert("use_record_table", null, values);
    }

    /**
     * True only if the query returns a cursor with a first row; the finally block closes the
     * cursor before the result is returned.
     */
    public boolean hasRecords() {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = this.database.query("use_record_table", null, null, null, null, null, null);
            if (Objects.nonNull(cursor) && cursor.moveToFirst()) {
                result = true;
            }
            return result;
        } finally {
            if (Objects.nonNull(cursor)) {
                cursor.close();
            }
        }
    }
}
