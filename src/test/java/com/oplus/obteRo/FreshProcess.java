/*
 * Static setup and teardown that each Robolectric test calls around its body. It clears the app's
 * cached singletons by reflection, seeds device settings, and then initializes DrasariaManager
 * with the current Application.
 */
package com.oplus.obteRo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.valmera.DrasariaManager;
import app.valmera.EventManager;
import app.valmera.ObteRoManager2;
import database.ObteRoDatabase;
import reminder.ReminderManager;
import tracker.EventTracker;

/**
 * What a new process gives the app and Robolectric does not: Robolectric keeps static fields from
 * one test to the next, so the singletons that hold a context (and with it an older test's database,
 * preferences and services) are made anew for this test's Application, as its start would make them.
 * {@link #end} drops them again, so that the next test's Application starts clean as well.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void start() {
        // Clearing first also discards singletons left by a test that never called end.
        end();
        // Settings go in before DrasariaManager.init, so anything init reads already finds them.
        Host.deviceSettings();
        DrasariaManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    public static void end() {
        // The field names are looked up by string, so renaming a field in one of these classes
        // makes setStaticField throw here.
        ReflectionHelpers.setStaticField(ObteRoDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(com.oplus.obteRo.provider.dao.AppDatabase.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(ObteRoManager2.class, "instance", null);
        ReflectionHelpers.setStaticField(EventTracker.class, "instance", null);
        ReflectionHelpers.setStaticField(ReminderManager.class, "instance", null);
        ReflectionHelpers.setStaticField(EventManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Reset as well, since this static flag would otherwise carry one test's foreground state
        // into the next.
        ObteRoApplication.inForeground = false;
    }
}
