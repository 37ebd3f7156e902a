/*
 * Drives WidgetConfigActivity the way a launcher does after binding a new 4x2 card. The configure
 * intent carries the widget id. The activity must return RESULT_OK with that same id and finish,
 * and by then the card must be drawn with its empty state. The HomeScreen shadow lets updates that
 * the provider sends to its component reach the bound id 44.
 */
package com.oplus.obteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;
import com.oplus.obteRo.provider.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.ShadowWidgetService.class)
public class WidgetConfigActivityTest {
    @Test
    public void confirmsTheNewCardAndDrawsIt() throws Exception {
        HomeScreen.setUp();
        // The launcher binds the new 4x2 card and asks the card's configure activity to confirm it.
        shadowOf(HomeScreen.widgets()).bindAppWidgetId(44, new ComponentName(HomeScreen.app(), DeskCardWidget4By2Provider.class));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 44);
        // setup runs the whole start-up, so the result code and intent are already set when it
        // returns.
        Activity activity = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The -1 default makes a missing extra fail the check instead of matching.
        assertEquals(44, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
        TextView status = HomeScreen.view(44).findViewById(IdRes.statusText);
        assertEquals(HomeScreen.app().getString(StringIds.emptyCardsText), status.getText().toString());
    }
}
