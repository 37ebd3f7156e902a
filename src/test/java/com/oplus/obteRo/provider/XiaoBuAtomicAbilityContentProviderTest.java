/*
 * Drives the assistant-facing provider method that turns the main switch on or off, with setUp
 * making the calls come from the assistant's package. Each answer bundle carries a business code
 * and a switch status string. When turning on is refused, it also carries a card type and JSON
 * jump data. The tests read the stored main switch afterwards through ObteRoManager2, idling the
 * main looper first so posted work has finished. FreshProcess.start and end bracket every test.
 */
package com.oplus.obteRo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.oplus.obteRo.FreshProcess;
import com.oplus.obteRo.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.valmera.ObteRoManager2;

@RunWith(RobolectricTestRunner.class)
public class XiaoBuAtomicAbilityContentProviderTest {
    private static final Uri ASSISTANT = Uri.parse("content://com.oplus.obteRo.xiaobu");
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        Host.callProvidersAs("com.heytap.speechassist");
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    @Test
    public void assistantTurnsTheSwitchOnAndOffAndGetsTheSwitchCard() throws Exception {
        Bundle on = resolver.call(ASSISTANT, "com.oplus.METHOD_RIDER_MODE_ENABLE", null, enable(true));
        // Lets the work the call posted to the main thread run before the stored switch is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, on.getInt("apiproxy_biz_code", -1));
        assertEquals("1", on.getString("apiproxy_biz_switch_status"));
        assertEquals(1, ObteRoManager2.getInstance(app).getMainSwitch());

        Bundle off = resolver.call(ASSISTANT, "com.oplus.METHOD_RIDER_MODE_ENABLE", null, enable(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, off.getInt("apiproxy_biz_code", -1));
        assertEquals("0", off.getString("apiproxy_biz_switch_status"));
        assertEquals(0, ObteRoManager2.getInstance(app).getMainSwitch());
    }

    @Test
    public void refusedTurnOnAnswersWithAJumpToTheAppsOwnScreen() throws Exception {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // The op code is read by reflection because the constant is hidden from the public SDK.
        int postNotification = ReflectionHelpers.getStaticField(AppOpsManager.class, "OP_POST_NOTIFICATION");
        // Denies the app notification posting, which is what makes this turn-on refused.
        shadowOf(appOps).setMode(postNotification, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Bundle answer = resolver.call(ASSISTANT, "com.oplus.METHOD_RIDER_MODE_ENABLE", null, enable(true));
        assertEquals("8", answer.getString("apiproxy_biz_ui_card_type"));
        // The jump data is a JSON string whose data object names a package and a class, plus an
        // extra object holding the mode.
        JSONObject data = new JSONObject(answer.getString("apiproxy_biz_jump_data")).getJSONObject("data");
        assertEquals("notification", data.getJSONObject("extra").getString("mode"));
        // The named component has to resolve to an activity the package manager knows, so the jump
        // has a real target.
        assertNotNull(app.getPackageManager().getActivityInfo(
                new ComponentName(data.getString("packageName"), data.getString("className")), 0));

        // Low-power mode: an error answer with its message, and no jump.
        shadowOf(appOps).setMode(postNotification, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Notification access is allowed again first, so only low-power mode blocks this turn-on.
        // The value is written through the platform Settings.Global using the wrapper's key name.
        android.provider.Settings.Global.putInt(resolver, com.oplus.wrapper.provider.Settings.Global.LOW_POWER_MODE, 1);
        Bundle lowPower = resolver.call(ASSISTANT, "com.oplus.METHOD_RIDER_MODE_ENABLE", null, enable(true));
        // Code 500 with no jump data, and the switch stays 0.
        assertEquals(500, lowPower.getInt("apiproxy_biz_code"));
        assertEquals(null, lowPower.getString("apiproxy_biz_jump_data"));
        assertEquals(0, ObteRoManager2.getInstance(app).getMainSwitch());

        // A call without the extra changes nothing and answers an empty bundle.
        assertEquals(0, resolver.call(ASSISTANT, "com.oplus.METHOD_RIDER_MODE_ENABLE", null, new Bundle()).size());
    }

    @Test
    public void anotherAppCannotTurnTheSwitchOn() throws Exception {
        // Replaces the assistant package that setUp chose.
        Host.callProvidersAs("com.example.other");
        Bundle answer = resolver.call(ASSISTANT, "com.oplus.METHOD_RIDER_MODE_ENABLE", null, enable(true));
        shadowOf(Looper.getMainLooper()).idle();
        // Another package gets an empty bundle, and the switch stays 0 even after idling.
        assertEquals(0, answer.size());
        assertEquals(0, ObteRoManager2.getInstance(app).getMainSwitch());
    }

    /**
     * Builds the extras the method reads; the boolean under this key picks on or off.
     */
    private static Bundle enable(boolean on) {
        Bundle extras = new Bundle();
        extras.putBoolean("rider_mode_enable", on);
        return extras;
    }
}
