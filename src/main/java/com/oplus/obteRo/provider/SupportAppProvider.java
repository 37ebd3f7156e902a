/*
 * Serves one support-app table through SupportAppDao with no URI matching, so every URI that
 * reaches this provider reads or writes the same table. Insert and update are gated by the calling
 * package and followed by a change notification. Query returns the DAO's full cursor after logging
 * each row.
 */
package com.oplus.obteRo.provider;

import database.SupportAppDao;

import app.obtero.ObteRoAppUtils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class SupportAppProvider extends ContentProvider {
    /**
     * Public URI that clients use to reach and observe this provider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.oplus.obteRo/supportApps");
    private static final String TAG = "obteRo_SupportAppProvider";
    private SupportAppDao supportAppDao;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletion does nothing and reports 0 rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd.com.oplus.obteRo.supportApps";
    }

    void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Log.d(TAG, "insert ,values :" + contentValues);
        // A rejected caller gets null, and no write or notification happens.
        if (!ObteRoAppUtils.getModulePackageName().contains(getCallingPackage())) {
            Log.d(TAG, "insert isObteRo = false");
            return null;
        }
        // Unlike update, the DAO result is not inspected: every accepted insert notifies observers
        // and returns the uri.
        this.supportAppDao.insert(contentValues);
        notifyChange(uri);
        return uri;
    }

    @Override
    public boolean onCreate() {
        this.supportAppDao = new SupportAppDao(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = this.supportAppDao.queryAll();
        // Log every row before handing the cursor back
        if (cursor != null && cursor.moveToFirst()) {
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    sb.append(cursor.getColumnName(i));
                    sb.append(": ");
                    sb.append(cursor.getString(i));
                    sb.append(", ");
                }
                // Removes the trailing ", " left by the column loop; e.g. columns pkg and flag
                // give "pkg: a, flag: 1". This needs at least one column: with none the builder is
                // empty and setLength(-2) would throw.
                sb.setLength(sb.length() - 2);
                Log.d(TAG, "querySupportApps :" + sb);
            } while (cursor.moveToNext());
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Log.d(TAG, "update ,values :" + contentValues);
        if (!ObteRoAppUtils.getModulePackageName().contains(getCallingPackage())) {
            Log.d(TAG, "update isObteRo = false");
            return 0;
        }
        int updated = this.supportAppDao.update(contentValues);
        // A negative DAO count is reported as 0 and does not notify; any count of 0 or more
        // notifies and is returned.
        if (-1 < updated) {
            notifyChange(uri);
            return updated;
        }
        return 0;
    }
}
