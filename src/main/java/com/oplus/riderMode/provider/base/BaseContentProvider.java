/*
 * Gives providers that serve only call() a common base. attachInfo loads the adapter lists while
 * the provider is being attached. Every table method returns an empty answer: null for query,
 * getType and insert, and 0 for delete and update.
 */
package com.oplus.riderMode.provider.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import adapter.AdapterBase;

/**
 * Base of the providers that are reached only through call(): the table methods have no data,
 * and the supported-app lists are loaded when the provider is attached.
 */
public abstract class BaseContentProvider extends ContentProvider {
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // super.attachInfo sets the provider's context and runs onCreate, so AdapterBase.load runs
        // after onCreate with a valid context.
        super.attachInfo(context, info);
        AdapterBase.load(context);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // There is no table to read, so the result is a null cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports 0 rows; neither delete nor update ever changes anything here.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
