/*
 * Read-only access to recommend_card_dialog_record_table: queryAll returns every row and column
 * through a writable handle from the shared ObteRoDatabase helper, and the caller closes the
 * cursor.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RecommendCardDialogRecordDao {
    private ObteRoDatabase dbHelper;
    private SQLiteDatabase database;

    public RecommendCardDialogRecordDao(Context context) {
        this.dbHelper = ObteRoDatabase.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    public Cursor queryAll() {
        return this.database.query("recommend_card_dialog_record_table", null, null, null, null, null, null);
    }
}
