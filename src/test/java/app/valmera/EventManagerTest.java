/*
 * Checks one path of ObteRoService: once the service is created, a change to the secure setting
 * op_breath_mode_status is recorded by the MonitorData provider, where a query on its
 * breath_mode_status path reads it back.
 */
package app.valmera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.oplus.obteRo.FreshProcess;
import com.oplus.obteRo.Host;
import com.oplus.obteRo.service.ObteRoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FreshProcess.start();
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    @Test
    public void theServiceHandsABreathModeChangeToTheMonitorData() throws Exception {
        Host.callProvidersAs(app.getPackageName());
        Robolectric.buildService(ObteRoService.class).create();
        Settings.Secure.putInt(app.getContentResolver(), "op_breath_mode_status", 0);
        // Idling the main looper delivers the setting's change notification to the service.
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.oplus.obteRo.MonitorData/breath_mode_status"), null, null, null, null)) {
            // The last row holds the newest record, which must be the 0 just written.
            cursor.moveToLast();
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("breath_mode_status")));
        }
    }
}
