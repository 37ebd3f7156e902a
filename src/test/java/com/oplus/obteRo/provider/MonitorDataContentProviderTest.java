/*
 * Exercises the monitor-data provider through the application's ContentResolver. For each of seven
 * paths under one authority, it inserts a value, updates it, reads the latest row back and checks
 * the MIME type, while one observer on the base URI records every change notification. The second
 * test switches the calling package between writes. It shows that writes from another package are
 * refused and leave the stored value as it was, and that a query on an unknown path throws.
 */
package com.oplus.obteRo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.oplus.obteRo.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorDataContentProviderTest {
    private static final String BASE = "content://com.oplus.obteRo.MonitorData/";
    private static final String[] PATHS = {"call_state", "phone_temperature_state",
            "auto_enhance_screen_brightness_state", "lock_screen_time", "power_saving_mode_status",
            "breath_mode_status", "recommend_access"};
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Reads the column from the last row the cursor returns, so that row is taken as the current
     * value. A null cursor would throw a NullPointerException here, and an empty result is not
     * handled.
     */
    private int lastValue(Uri uri, String column) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToLast();
            return cursor.getInt(cursor.getColumnIndexOrThrow(column));
        }
    }

    private static ContentValues values(String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    @Test
    public void eachPathStoresWhatTheAppInsertsAndUpdatesAndNotifies() throws Exception {
        Host.callProvidersAs("com.oplus.obteRo");
        List<Uri> changed = new ArrayList<>();
        // Registered on the base URI with notifyForDescendants true, so each per-path notification
        // lands in changed.
        resolver.registerContentObserver(Uri.parse(BASE), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        for (String path : PATHS) {
            Uri uri = Uri.parse(BASE + path);
            // The insert answers the same URI it was given, not one with a row id appended.
            assertEquals(uri, resolver.insert(uri, values(path, 7)));
            assertEquals(path, 7, lastValue(uri, path));
            // No selection is passed, so nothing narrows which rows the update is asked to change.
            resolver.update(uri, values(path, 3), null, null);
            assertEquals(path, 3, lastValue(uri, path));
            assertEquals("vnd.android.cursor.item/vnd.com.oplus.obteRo." + path, resolver.getType(uri));
        }
        // One notification per insert and one per update: the 7 paths give 14. The first is for
        // call_state because that path is inserted first.
        assertEquals(2 * PATHS.length, changed.size());
        assertEquals(Uri.parse(BASE + "call_state"), changed.get(0));
    }

    @Test
    public void anotherPackageCannotWriteAndAnUnknownPathIsRefused() throws Exception {
        Uri uri = Uri.parse(BASE + "call_state");
        Host.callProvidersAs("com.oplus.obteRo");
        resolver.insert(uri, values("call_state", 1));
        Host.callProvidersAs("com.example.other");
        // Under the other package, the insert answers null and the update reports 0 rows changed.
        assertNull(resolver.insert(uri, values("call_state", 5)));
        assertEquals(0, resolver.update(uri, values("call_state", 5), null, null));
        // Still the 1 written under the app's own package.
        assertEquals(1, lastValue(uri, "call_state"));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(Uri.parse(BASE + "no_such_path"), null, null, null, null));
    }
}
