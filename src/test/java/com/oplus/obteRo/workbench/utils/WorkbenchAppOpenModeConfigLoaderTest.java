/*
 * Checks where the app open-mode map comes from and when it changes. Before any provider is
 * registered, the loader answers with the bundled assets. A provider is then registered and its
 * static version and xml fields are varied. The test expects a push to be accepted only when its
 * version is higher than the stored one and its map is non-empty; an accepted push replaces the
 * stored map. await() turns the loader's Kotlin callbacks into plain return values by pumping the
 * main looper.
 */
package com.oplus.obteRo.workbench.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app open-mode config: assets, then the file, replaced by a newer RUS push. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchAppOpenModeConfigLoaderTest {

    /** Stand-in for the device's ROM-update provider (a host): one row per filter name. */
    public static class RusHost extends ContentProvider {
        /**
         * Static so the test can set them directly, while the provider instance that Robolectric
         * creates reads them on every query.
         */
        static long version;
        static String xml;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"version", "xml"});
            // args[0] is the filter name; the cursor has a row only for this one filter name and
            // is empty for any other.
            if ("ridermodel_workbench_app_open_mode_config".equals(args[0])) cursor.addRow(new Object[] {version, xml});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Hands the call a consumer that appends to a list, then idles the main looper for up to 300 ×
     * 10 ms until a value arrives. The first value is returned, and an empty list makes get(0)
     * throw.
     */
    private static <T> T await(java.util.function.Consumer<java.util.function.Consumer<T>> call) throws InterruptedException {
        List<T> result = new ArrayList<>();
        call.accept(result::add);
        for (int i = 0; i < 300 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get(0);
    }

    private static Map<String, Integer> load(Application app) throws InterruptedException {
        // The loader's callback is a Kotlin function returning Unit, so the Java lambda must
        // return Unit.INSTANCE.
        return await(done -> WorkbenchAppOpenModeConfigLoader.INSTANCE.loadConfigOn(app, map -> {
            done.accept(map);
            return kotlin.Unit.INSTANCE;
        }));
    }

    private static boolean checkRus(Application app) throws InterruptedException {
        return await(done -> WorkbenchAppOpenModeConfigLoader.INSTANCE.checkRusUpdateOn(app, updated -> {
            done.accept(updated);
            return kotlin.Unit.INSTANCE;
        }));
    }

    @Test
    public void loadsAssets_thenANewerRusPushReplacesTheFile_olderOrEmptyPushesDoNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No provider is registered yet, so this map can only come from the assets: two packages
        // with modes 1 and 2.
        assertEquals(Map.of("com.android.settings", 1, "com.oplus.obteRo", 2), load(app));

        // Registered only after the asset load, so that first load could not have seen a push.
        Robolectric.setupContentProvider(RusHost.class, "com.oplus.romupdate.provider.db");
        RusHost.version = 5;
        RusHost.xml = "<resources><string name=\"json_field\">{\"com.example.maps\": 2}</string></resources>";
        // Version 5 with a one-entry map is accepted. The next load returns exactly that map and
        // neither asset entry, so a push replaces the config rather than merging with it.
        assertTrue(checkRus(app));
        assertEquals(Map.of("com.example.maps", 2), load(app));

        RusHost.xml = "<resources><string name=\"json_field\">{\"com.example.music\": 1}</string></resources>";
        // Same version 5 with other content is refused: an equal version does not count as newer.
        assertFalse(checkRus(app));
        RusHost.version = 6;
        RusHost.xml = "<resources><string name=\"json_field\">{}</string></resources>";
        // Version 6 is newer, but its map is empty, and that is refused as well.
        assertFalse(checkRus(app));
        // After both refusals, the map from the version-5 push is still what load returns.
        assertEquals(Map.of("com.example.maps", 2), load(app));
    }
}
