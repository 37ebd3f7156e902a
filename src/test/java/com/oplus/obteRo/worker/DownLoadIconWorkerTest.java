/*
 * Runs the icon download worker once against a local HTTP server, then checks the table rows and
 * the files directory. Three rows go into support_app_update_table: one not ready with a plain
 * name, one not ready whose name climbs out of the files directory, and one already ready.
 * WorkManager runs on a SynchronousExecutor, so the worker has finished by the time the assertions
 * read the results. FreshProcess.start() in the test is paired with end() in tearDown.
 */
package com.oplus.obteRo.worker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.sun.net.httpserver.HttpServer;

import com.oplus.obteRo.FreshProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import database.ObteRoDatabase;

@RunWith(RobolectricTestRunner.class)
public class DownLoadIconWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after every test, a failing one too, as the partner of FreshProcess.start().
        FreshProcess.end();
    }

    /**
     * Inserts one row for the fixed package with the given ready flag, file name and URL, and
     * returns the new row id that ready() looks up.
     */
    private long row(SQLiteDatabase db, int ready, String file, String uri) {
        ContentValues values = new ContentValues();
        values.put("ready", ready);
        values.put("packageName", "me.ele");
        values.put("iconFileName", file);
        values.put("iconDownloadUri", uri);
        return db.insert("support_app_update_table", null, values);
    }

    /**
     * Reads one row's ready flag; an id with no row leaves the cursor unpositioned, so getInt
     * throws instead of returning a default.
     */
    private int ready(SQLiteDatabase db, long id) {
        try (Cursor cursor = db.rawQuery("SELECT ready FROM support_app_update_table WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void downloadsEachIconNotReadyIntoFilesAndMarksItReady() throws Exception {
        FreshProcess.start();
        // The assertion compares these bytes exactly, so the worker must store the response body
        // byte for byte.
        byte[] icon = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Binds to loopback on port 0, so the system picks a free port, which is read back below;
        // a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path under /icons/ answers 200 with the same bytes. The escaping row's download
        // would therefore succeed, and only its file name can make the worker refuse it.
        server.createContext("/icons/", exchange -> {
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/icons/";
            SQLiteDatabase db = ObteRoDatabase.getInstance(app).getWritableDatabase();
            long fresh = row(db, 0, "ele.png", base + "ele.png");
            long escaping = row(db, 0, "../ele.png", base + "escape.png");
            long done = row(db, 1, "old.png", base + "old.png");

            // SynchronousExecutor runs each worker on the calling thread, so its final state is
            // already set when getResult() completes.
            WorkManagerTestInitHelper.initializeTestWorkManager(app,
                    new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
            OneTimeWorkRequest request = OneTimeWorkRequest.from(DownLoadIconWorker.class);
            WorkManager.getInstance(app).enqueue(request).getResult().get();
            // The run succeeds even though one row was refused, so a bad name does not fail the
            // whole run.
            assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState());

            assertArrayEquals(icon, Files.readAllBytes(new File(app.getFilesDir(), "ele.png").toPath()));
            assertEquals(1, ready(db, fresh));
            // A name that leaves the files directory is refused and stays to be tried again.
            assertEquals(0, ready(db, escaping));
            // "../ele.png" resolved against the files directory lands in its parent, so looking
            // there shows nothing was written outside.
            assertFalse(new File(app.getFilesDir().getParentFile(), "ele.png").exists());
            // A ready icon is not fetched again.
            assertFalse(new File(app.getFilesDir(), "old.png").exists());
            assertEquals(1, ready(db, done));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound; a delay of 0
            // means the server does not wait for exchanges in progress.
            server.stop(0);
        }
    }
}
