/*
 * Checks that TestViewActivity shows the recommendation record stored in the app database. The
 * test builds a record through ReminderManager, sets three counters, inserts it, and only then
 * opens the activity and reads its info text. FreshProcess.start runs before any singleton is
 * touched. tearDown closes the database and ends the process so the next test starts without
 * either.
 */
package com.oplus.obteRo;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.oplus.obteRo.provider.dao.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.RecommendInfo;
import reminder.ReminderManager;

@RunWith(RobolectricTestRunner.class)
public class TestViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppDatabase.getInstance(app).close();
        FreshProcess.end();
    }

    /**
     * Runs the activity through create, start and resume in one call, so the text is filled before
     * it is read; each call builds a new activity.
     */
    private String shownText() {
        TestViewActivity activity = Robolectric.buildActivity(TestViewActivity.class).setup().get();
        return ((TextView) activity.findViewById(IdRes.infoText)).getText().toString();
    }

    @Test
    public void showsTheStoredRecommendationState() {
        FreshProcess.start();
        RecommendInfo info = ReminderManager.getInstance(app).createRecommendInfo(System.currentTimeMillis());
        info.startAppsCount = 12;
        info.isRider = true;
        info.openRmAppCount = 3;
        // The insert comes before shownText because the activity reads the database during setup.
        AppDatabase.getInstance(app).getRecommendInfoDao().insert(info);
        String text = shownText();
        assertTrue(text, text.contains("启动外卖APP次数：12"));
        assertTrue(text, text.contains("是否是骑手:是"));
        assertTrue(text, text.contains("启动高能户外模式界面次数：3"));
        assertTrue(text, text.contains("新功能上线的第一个月"));
    }
}
