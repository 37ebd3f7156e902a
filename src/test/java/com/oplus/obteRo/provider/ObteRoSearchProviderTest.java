/*
 * Queries the settings-search index provider's two tables and compares whole columns, in row
 * order, against the expected keys, intent actions and titles. A process-wide feature flag for
 * foldable hardware changes which raw rows come back. Because of that, tearDown puts the flag back
 * to false after each test.
 */
package com.oplus.obteRo.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.obteRo.StringIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings-search index: raw rows and non-indexable keys, read through the manifest's authority. */
@RunWith(RobolectricTestRunner.class)
public class ObteRoSearchProviderTest {
    private static final String BASE = "content://com.oplus.obteRo.search/settings/";

    @After
    public void tearDown() {
        // The flag lives on a shared singleton. If it were left on, the slip row would be missing
        // for later tests.
        OplusFeatureConfigManager.getInstance().setFeature("oplus.hardware.type.fold", false);
    }

    /**
     * Collects the named column from every row in cursor order, so the assertions also pin the
     * order of rows. An unknown column name throws from getColumnIndexOrThrow.
     */
    private static List<String> column(String path, String name) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> values = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(BASE + path), null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }

    @Test
    public void rawRowsPointAtTheSettingsRowsAndSlipRowIsLeftOutOnFoldables() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList("rider_mode_desktop_card", "energy_mode_workbench_app_slip"), column("indexables_raw", "key"));
        assertEquals(Arrays.asList("android.intent.action.MAIN", "com.oplus.obteRo.energy.workbench.slip"),
                column("indexables_raw", "intentAction"));
        // Titles are compared with the app's own resolved strings, so the check follows whatever
        // locale the resources resolve to.
        assertEquals(Arrays.asList(app.getString(StringIds.RIDER_MODE_SETTING_TITLE), app.getString(StringIds.ENERGY_MODE_APP_CHOOSE_TITLE)),
                column("indexables_raw", "title"));

        // Set only after the first reads; with it on, the same query returns just the desktop-card
        // row.
        OplusFeatureConfigManager.getInstance().setFeature("oplus.hardware.type.fold", true);
        assertEquals(Arrays.asList("rider_mode_desktop_card"), column("indexables_raw", "key"));
    }

    @Test
    public void nonIndexableKeysAreTheFeatureSwitches() {
        // Compared as a list, so both the order and the count of keys matter, not only membership.
        assertEquals(Arrays.asList("rider_mode_preference_header", "auto_enhance_screen_brightness", "auto_hands_free_calling",
                "auto_lock_screen_longest", "enhance_reminder", "open_xiaobu_instuction"), column("non_indexables_key", "key"));
    }
}
