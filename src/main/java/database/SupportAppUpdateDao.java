/*
 * Reads support_app_update_table and updates selected rows of it through one writable handle taken
 * from the shared ObteRoDatabase singleton.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SupportAppUpdateDao {
    private ObteRoDatabase dbHelper;
    private SQLiteDatabase database;

    public SupportAppUpdateDao(Context context) {
        this.dbHelper = ObteRoDatabase.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    public Cursor queryAll() {
        return this.database.query("support_app_update_table", null, null, null, null, null, null);
    }

    /**
     * whereArgs fill the ? placeholders in whereClause in order; a null whereClause updates every
     * row.
     */
    public void updateWhere(ContentValues contentValue, String whereClause, String[] whereArgs) {
        this.database.update("support_app_update_table", contentValue, whereClause, whereArgs);
    }
}
