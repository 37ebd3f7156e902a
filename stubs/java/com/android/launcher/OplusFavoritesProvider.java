// Stand-in for the launcher's favourites provider (a host: the home-screen app, authority
// com.android.launcher.OplusFavoritesProvider), registered only by a test or the start command.
// It answers the two calls the app makes from what the platform's AppWidgetManager knows: whether a
// card of the app is on the home screen, and a request to add one (the pin request).
package com.android.launcher;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class OplusFavoritesProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ComponentName widget = arg == null ? null : ComponentName.unflattenFromString(arg);
        AppWidgetManager manager = AppWidgetManager.getInstance(getContext());
        Bundle result = new Bundle();
        if (widget == null || manager == null) {
            return result;
        }
        if ("isWidgetAddedInLauncher".equals(method)) {
            int[] ids = manager.getAppWidgetIds(widget);
            result.putBoolean("widget_is_added", ids != null && ids.length > 0);
        } else if ("requestAddWidget".equals(method)) {
            result.putBoolean("is_request_success", manager.requestPinAppWidget(widget, null, null));
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
