/*
 * Checks that the supported-apps provider stores a string of package names in one column. It also
 * checks that the provider keeps what the app's own package writes and rejects inserts and updates
 * from any other package. lastApps reads the last returned row, so the most recent accepted write
 * is what gets compared.
 */
package com.oplus.obteRo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.oplus.obteRo.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportAppProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private String lastApps() {
        try (Cursor cursor = resolver.query(SupportAppProvider.CONTENT_URI, null, null, null, null)) {
            cursor.moveToLast();
            return cursor.getString(cursor.getColumnIndexOrThrow("support_apps"));
        }
    }

    private static ContentValues apps(String apps) {
        ContentValues values = new ContentValues();
        values.put("support_apps", apps);
        return values;
    }

    @Test
    public void theAppInsertsAndUpdatesTheSupportedAppsAndOthersCannot() throws Exception {
        Host.callProvidersAs("com.oplus.obteRo");
        // The insert answers the content URI itself, not one with a row id appended.
        assertEquals(SupportAppProvider.CONTENT_URI, resolver.insert(SupportAppProvider.CONTENT_URI, apps("com.a")));
        assertEquals("com.a", lastApps());
        // No selection is passed, so the update is not narrowed to particular rows.
        resolver.update(SupportAppProvider.CONTENT_URI, apps("com.a,com.b"), null, null);
        assertEquals("com.a,com.b", lastApps());

        Host.callProvidersAs("com.example.other");
        // Under another package, the insert answers null and the update reports 0 rows.
        assertNull(resolver.insert(SupportAppProvider.CONTENT_URI, apps("com.evil")));
        assertEquals(0, resolver.update(SupportAppProvider.CONTENT_URI, apps("com.evil"), null, null));
        // Unchanged by the two refused writes.
        assertEquals("com.a,com.b", lastApps());
    }
}
