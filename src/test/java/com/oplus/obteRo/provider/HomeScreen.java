/*
 * Gives the card tests one path through the widget system. setUp registers the launcher's
 * favourites provider and resets singletons. addCard binds an id and sends the update broadcast.
 * settle drains the main looper and the app's widget executor, and view reads what was drawn for
 * an id. Cards must be bound before a provider updates them by component, or the update reaches no
 * id.
 */
package com.oplus.obteRo.provider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.android.launcher.OplusFavoritesProvider;
import com.oplus.obteRo.FreshProcess;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import app.obtero.ObteRoAppUtils;

/**
 * The home screen's part in the card tests, as a device does it: the launcher's favourites
 * provider (host stand-in), cards placed on the screen, and the widget service that draws what a
 * provider sends to its component (Robolectric draws only updates by widget id).
 */
public final class HomeScreen {
    private HomeScreen() {
    }

    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetService extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds gives every id bound to the provider, so one component update
            // redraws all of its cards; with none bound, nothing is drawn.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static AppWidgetManager widgets() {
        return AppWidgetManager.getInstance(app());
    }

    /** Registers the launcher stand-in; the app's singletons start anew (FreshProcess). */
    public static void setUp() throws Exception {
        Robolectric.setupContentProvider(OplusFavoritesProvider.class, "com.android.launcher.OplusFavoritesProvider");
        FreshProcess.start();
        // ObteRoManager's static instance is nulled too, so the next call builds one for this
        // test's application.
        clear(app.valmera.ObteRoManager.class, "instance");
    }

    /** Sets a static field of the app back to null (singletons and caches that outlive a test). */
    public static void clear(Class<?> cls, String name) throws Exception {
        // getDeclaredField sees only fields declared on cls itself, not inherited ones; a wrong
        // name throws NoSuchFieldException.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The user places a card: the launcher binds an id and the system sends APPWIDGET_UPDATE. */
    public static int addCard(Class<? extends AppWidgetProvider> provider, int id) {
        ComponentName component = new ComponentName(app(), provider);
        shadowOf(widgets()).bindAppWidgetId(id, component);
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        settle();
        return id;
    }

    public static View view(int id) {
        return shadowOf(widgets()).getViewFor(id);
    }

    /** Lets the widget-state queries (widget executor) and the main looper finish. */
    public static void settle() {
        try {
            // Three rounds, because a main-looper task can post to the widget executor and the
            // executor's task can post back. Each round idles the looper and then waits up to 5 s
            // for an empty task submitted to the executor; any failure or timeout becomes an
            // AssertionError. The final idle runs what the last round posted.
            for (int i = 0; i < 3; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                ObteRoAppUtils.getWidgetExecutor().submit(() -> { }).get(5, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
