/*
 * Flips the shadowed power-save mode, broadcasts the change and reads the stored status back from
 * the monitor-data provider. The helper asserts exactly one row every time, so a second change has
 * to update that row rather than append another.
 */
package com.oplus.obteRo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import com.oplus.obteRo.FreshProcess;
import com.oplus.obteRo.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class PowerSaveModeReceiverTest {
    private static final Uri STATUS = Uri.parse("content://com.oplus.obteRo.MonitorData/power_saving_mode_status");
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    private int powerSaveModeChangesTo(boolean on) {
        // Set before the broadcast, so the mode has already changed when the receiver runs.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(on);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor cursor = app.getContentResolver().query(STATUS, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(cursor.getColumnIndexOrThrow("power_saving_mode_status"));
        }
    }

    @Test
    public void storesThePowerSaveModeInTheMonitorData() throws Exception {
        FreshProcess.start();
        // Calls run as the app's own package, so the status writes are accepted.
        Host.callProvidersAs(app.getPackageName());
        // 1 for on, then 0 for off, held in the same single row.
        assertEquals(1, powerSaveModeChangesTo(true));
        assertEquals(0, powerSaveModeChangesTo(false));
    }
}
