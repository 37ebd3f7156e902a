/*
 * Runs the restart worker twice, first with the main switch off and then on, and checks that only
 * the second run starts ObteRoService. storeMainSwitch writes the value into the switch table.
 * runWorker enqueues the worker and waits on the enqueue result, which with the synchronous
 * executor means the worker has already run.
 */
package com.oplus.obteRo.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.oplus.obteRo.FreshProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.SwitchDao;

@RunWith(RobolectricTestRunner.class)
public class RestartTileServiceWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    private void storeMainSwitch(int value) {
        SwitchDao dao = new SwitchDao(app);
        ContentValues values = new ContentValues();
        values.put(SwitchDao.MAIN_SWITCH_KEY, value);
        // Inserts when there is no row yet and updates otherwise, so calling this twice still
        // leaves a single row.
        if (dao.isEmpty()) {
            dao.insert(values);
        } else {
            dao.update(values);
        }
    }

    private void runWorker() throws Exception {
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(RestartTileServiceWorker.class)).getResult().get();
    }

    @Test
    public void startsTheServiceOnlyWhileTheMainSwitchIsOn() throws Exception {
        FreshProcess.start();
        // Must be initialized before the first enqueue; otherwise WorkManager.getInstance would
        // not return this synchronous test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        storeMainSwitch(0);
        runWorker();
        // getNextStartedService removes intents from Robolectric's queue as it returns them. Null
        // here means the switch-off run started nothing, and the next call can only see the
        // switch-on run's start.
        assertNull(shadowOf(app).getNextStartedService());
        storeMainSwitch(1);
        runWorker();
        assertEquals("com.oplus.obteRo.service.ObteRoService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
