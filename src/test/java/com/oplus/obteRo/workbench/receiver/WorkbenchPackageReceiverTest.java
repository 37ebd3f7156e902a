/*
 * Checks that a package-added broadcast makes the app list refresh. The list is read once so it is
 * cached. A second launcher app is then installed without any broadcast, and the cached list must
 * not show it yet. Only after the broadcast is sent and the main looper is drained does the new
 * app appear. listed() turns the asynchronous getAllAppInfos callback into a set of package names
 * by pumping the main looper until the first result arrives.
 */
package com.oplus.obteRo.workbench.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.oplus.obteRo.Host;
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo;
import com.oplus.obteRo.workbench.utils.AppInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The receiver that the Application registers, reached by the system's package broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchPackageReceiverTest {

    /** The app list that the chooser and workbench read (the cached one when there is one). */
    private static Set<String> listed(Application app) throws InterruptedException {
        List<List<AppInfo>> result = new ArrayList<>();
        AppInfoUtils.getAllAppInfos(app, false, (list, fromCache) -> {
            result.add(list);
            return kotlin.Unit.INSTANCE;
        });
        // Polls for up to 300 rounds of 10 ms, about three seconds, idling the main looper each
        // round so callbacks posted to it can run; if nothing arrives, result.get(0) below throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 300 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Set<String> packages = new TreeSet<>();
        // Only the first delivered list is read, and collecting into a set makes the assertions
        // ignore order and duplicates.
        for (AppInfo info : result.get(0)) packages.add(info.getPackageName());
        return packages;
    }

    @Test
    public void packageAdded_refreshesTheListedApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts with no cached list, so the first read can only show the one app installed below.
        AppInfoUtils.clearAppListCache();
        Host.installLauncherApp("com.example.maps");
        assertEquals(Set.of("com.example.maps"), listed(app));

        Host.installLauncherApp("com.example.music");
        // The app is installed but not yet announced, and the test expects the old list; this
        // shows that a read alone does not rescan, and that the later change comes from the
        // broadcast.
        assertEquals(Set.of("com.example.maps"), listed(app));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.music")));
        // Drains the main looper so the broadcast is delivered to the receiver before the next
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("com.example.maps", "com.example.music"), listed(app));
    }
}
