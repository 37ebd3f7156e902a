/*
 * Answers one call() method, getVisibilityAttr, with integer flags in a Bundle. The standard
 * content-provider methods all return empty results, and onCreate returns false.
 */
package com.oplus.obteRo.provider;

import app.obtero.ObteRoAppUtils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;

public class VisibilityAttrProvider extends ContentProvider {
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // method must be non-null; any other method name returns an empty Bundle.
        if (method.equals("getVisibilityAttr")) {
            // The checks run in order. A user for whom isSpecialUser is true gets item_visible 1.
            // Otherwise the system user gets item_visible 0 plus item_jump 0, and any other user
            // gets item_visible 1 only.
            if (ObteRoAppUtils.isSpecialUser()) {
                result.putInt("com.oplus.settings.item_visible", 1);
            } else if (((UserManager) getContext().getSystemService(Context.USER_SERVICE)).isSystemUser()) {
                result.putInt("com.oplus.settings.item_visible", 0);
                result.putInt("com.oplus.settings.item_jump", 0);
            } else {
                result.putInt("com.oplus.settings.item_visible", 1);
            }
        }
        return result;
    }
}
