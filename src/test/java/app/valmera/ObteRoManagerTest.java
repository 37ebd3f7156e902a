/*
 * Checks that the update_running_apps call on FeatureChannel sets the running-app list that
 * ObteRoManager returns to the Bundle's apps list, keeping its order, with the main switch setting
 * on.
 */
package app.valmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import org.brivirel.features.channel.FeatureChannel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ObteRoManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theRunningCardsSentOverTheChannelAreTheListTheWidgetsRead() {
        Settings.System.putInt(app.getContentResolver(), "rider_mode_main_switch", 1);
        Bundle running = new Bundle();
        running.putStringArrayList("apps", new ArrayList<>(Arrays.asList("com.example.maps", "com.example.music")));
        // The call answers with result true, and the manager's list matches the order sent.
        assertTrue(FeatureChannel.getInstance().call("update_running_apps", null, running).getBoolean("result"));
        assertEquals(Arrays.asList("com.example.maps", "com.example.music"),
                ObteRoManager.getInstance(app).getAppRunningList());

        // A second, shorter list replaces the first rather than adding to it: two entries become
        // one.
        running.putStringArrayList("apps", new ArrayList<>(Arrays.asList("com.example.music")));
        FeatureChannel.getInstance().call("update_running_apps", null, running);
        assertEquals(Arrays.asList("com.example.music"), ObteRoManager.getInstance(app).getAppRunningList());
    }
}
