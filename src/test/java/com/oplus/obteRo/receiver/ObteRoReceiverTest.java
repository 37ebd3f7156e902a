/*
 * Turns the main switch on, builds the rider notification and fires its first action. It then
 * checks three results: the switch is off, the tracker recorded turn_off_abnormal_status as 1000,
 * and ObteRoService was the next service stopped. Provider calls run as the app's own package so
 * that its writes are accepted.
 */
package com.oplus.obteRo.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;

import com.oplus.obteRo.FreshProcess;
import com.oplus.obteRo.Host;
import com.oplus.obteRo.service.ObteRoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.obtero.helper.NotificationHelper;
import app.valmera.ObteRoManager2;
import model.CardType;
import tracker.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class ObteRoReceiverTest {

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    @Test
    public void theNotificationsExitActionTurnsTheSwitchOff() throws Exception {
        FreshProcess.start();
        Application app = RuntimeEnvironment.getApplication();
        Host.callProvidersAs(app.getPackageName());
        ObteRoManager2 manager = ObteRoManager2.getInstance(app);
        manager.turnOnMainSwitch(CardType.SETTING_PAGE, null);
        // The main looper is idled after each step so posted work lands before the switch is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.getMainSwitch());

        Notification notification = NotificationHelper.createRiderNotification(app);
        // Sends the first action's PendingIntent directly, as tapping that action would.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager.getMainSwitch());
        assertEquals(1000, EventTracker.getInstance(app).getInt("turn_off_abnormal_status"));
        assertEquals(ObteRoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
