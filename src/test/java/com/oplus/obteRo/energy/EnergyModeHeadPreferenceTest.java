/*
 * Opens the riding mode settings page in a tall window so its head rows are laid out, then finds
 * rows of the preference list by key. The first test checks that the description's link and the
 * energy head's link both open SupportAppActivity, and that the two-page pager turns on the main
 * looper's clock. The second test detaches and reattaches the fragment and counts the carousel's
 * logged turns to show that turning stops with the old list and starts again on the new one.
 */
package com.oplus.obteRo.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.oplus.obteRo.FreshProcess;
import com.oplus.obteRo.IdRes;
import com.oplus.obteRo.ObteRoSettingFragment;
import com.oplus.obteRo.R;
import com.oplus.obteRo.RiderSettingFragmentActivity;
import com.oplus.obteRo.SupportAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import app.obtero.ClickThrottle;

import java.time.Duration;

/** The settings page's head rows: the description's link and the energy head's two self-turning pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class EnergyModeHeadPreferenceTest {
    private Application app;

    @Before
    public void setUp() {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        FreshProcess.end();
    }

    /**
     * Looks only at rows currently attached to the RecyclerView, mapping each child to its adapter
     * position and comparing the preference key. A row scrolled out of view is not found and fails
     * with the key in the message, which is why the window is tall.
     */
    private static View row(RecyclerView list, String key) {
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) list.getAdapter();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            if (key.equals(adapter.getItem(position).getKey())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps the text's link: the supported-apps page opens. */
    private void tapLinkOpensSupportedApps(TextView text) {
        // The throttle keeps the last tap time in wall-clock time: a tap of another test must not count.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastLongClickTime", 0L);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The span's onClick is called directly, skipping touch handling; the shadow application
        // then hands back the next started intent.
        links[0].onClick(text);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SupportAppActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void headRowsLinkToSupportedAppsAndThePagerTurnsItself() {
        RiderSettingFragmentActivity activity = Robolectric.buildActivity(RiderSettingFragmentActivity.class,
                new Intent(app, RiderSettingFragmentActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ObteRoSettingFragment fragment = (ObteRoSettingFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.id_view_dd);
        RecyclerView list = fragment.getListView();

        tapLinkOpensSupportedApps(row(list, "rider_mode_description").findViewById(R.id.id_view_dq));

        View head = row(list, "energy_mode_head");
        ViewPager2 pager = head.findViewById(IdRes.viewPager);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        // Every 3 s the pager moves on by itself (the first turn lands on the first page).
        for (int i = 0; i < 8 && pager.getCurrentItem() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(1, pager.getCurrentItem());
        // With two pages, the turn from page 1 wraps back to page 0.
        for (int i = 0; i < 8 && pager.getCurrentItem() == 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(0, pager.getCurrentItem());

        // ViewPager2 keeps its pages in an inner RecyclerView as its first child; page 0's holder
        // is bound because the pager is back on page 0.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        TextView description = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(IdRes.description);
        assertTrue(description.getText().toString().endsWith(app.getString(R.string.head_support_app_link)));
        tapLinkOpensSupportedApps(description);
    }

    /** How often the head's carousel has turned (each turn logs its target page). */
    private static long turns() {
        // Callers compare counts before and after a span of time, not absolute values, because
        // earlier turns in the same test are logged too.
        return ShadowLog.getLogsForTag("ObteRo_EdgePanelCarouselPreference").stream()
                .filter(l -> l.msg.startsWith("playAnimation")).count();
    }

    @Test
    public void headPager_stopsWhenItsListGoes_andTurnsOnTheNewList() {
        RiderSettingFragmentActivity activity = Robolectric.buildActivity(RiderSettingFragmentActivity.class,
                new Intent(app, RiderSettingFragmentActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ObteRoSettingFragment fragment = (ObteRoSettingFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.id_view_dd);
        // Four seconds let the carousel pass its first turn before the list is taken down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // The fragment's view goes (its preferences stay): the carousel stops turning.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        long turned = turns();
        // Ten seconds cover several periods; an unchanged count means nothing turned after the
        // detach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(turned, turns());

        // A new list binds the head to a new row: its pager has the pages and turns by itself.
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // A short idle lets the reattached list lay out and bind its rows before the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager2 pager = row(fragment.getListView(), "energy_mode_head").findViewById(IdRes.viewPager);
        assertNotNull(pager.getAdapter());
        for (int i = 0; i < 8 && pager.getCurrentItem() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(1, pager.getCurrentItem());
    }
}
