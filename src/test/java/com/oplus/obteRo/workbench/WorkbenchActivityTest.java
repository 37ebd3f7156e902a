/*
 * Robolectric tests that drive the workbench activity the way the app opens it. Each test saves a
 * selection of fake launcher apps, calls WorkbenchUtils.openWorkbench, and builds the activity
 * from the intent that call queued. It then polls the main looper until an expected activity
 * start, dock child count or dialog appears. setUp and tearDown bracket every test with
 * FreshProcess.start and end, and reset the shared view-model factory and app list cache, so one
 * test's state does not leak into the next. The started list keeps intents across startedClass
 * calls, so a test that cares only about later starts must clear it first.
 */
package com.oplus.obteRo.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;

import app.ui.DockBarAdapter;
import app.ui.LineAnimator;
import app.valmera.ObteRoManager2;
import model.CardType;
import com.oplus.obteRo.workbench.appchoose.activity.AppChooseSettingActivity;
import org.robolectric.shadows.ShadowDialog;
import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.obteRo.FreshProcess;
import com.oplus.obteRo.Host;
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo;
import com.oplus.obteRo.workbench.appchoose.bean.Type;
import com.oplus.obteRo.workbench.utils.AppInfoUtils;
import com.oplus.obteRo.workbench.utils.SelectedAppPrefsUtils;
import com.oplus.obteRo.workbench.utils.WorkbenchUtils;
import com.oplus.obteRo.workbench.utils.WorkbenchPrefsUtils;

import org.junit.After;
import org.robolectric.util.ReflectionHelpers;
import androidx.lifecycle.ViewModelProvider;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The workbench as WorkbenchUtils opens it, with a saved selection of installed apps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkbenchActivityTest {
    private Application app;
    /**
     * Every intent drained from the shadow application's started-activity queue. It is kept across
     * startedClass calls because the queue empties as it is read.
     */
    private final List<Intent> started = new ArrayList<>();
    /**
     * Set by open and torn down in tearDown; stays null in a test that fails before opening.
     */
    private ActivityController<WorkbenchActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Paired with FreshProcess.end in tearDown, and run before the cache reset and installs
        // below.
        FreshProcess.start();
        // AndroidX keeps its view-model factory with the first Application made in this JVM; a
        // device has one Application, a test run one per test.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // Cleared before the installs below, so a list cached by an earlier test is not reused.
        AppInfoUtils.clearAppListCache();
        // Every test starts with these two launcher apps; tests that need more install them
        // themselves.
        for (String name : new String[] {"maps", "music"}) Host.installLauncherApp("com.example." + name);
    }

    private static AppInfo appInfo(String pkg) {
        // The last argument is the user id, 0 here. The class name is the package plus
        // .MainActivity, which is what the tests look for among started intents.
        return new AppInfo(Type.NORMAL, pkg, pkg + ".MainActivity", pkg, null, true, 0);
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitUntil(BooleanSupplier condition) {
        // Polls up to 200 times, idling the main looper and sleeping 10 ms of real time between
        // checks. Work on background threads thus gets about two seconds to post back; a final
        // idle and check then fail the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Collects the activities started since the last call and tells whether one is of the class. */
    private boolean startedClass(String className) {
        // Drains the whole queue first, because getNextStartedActivity removes each intent it
        // returns; later calls still see earlier starts through started.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            started.add(i);
        }
        for (Intent i : started) {
            // Intents without an explicit component never match.
            if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    private WorkbenchActivity open() {
        // Opening through the utility checks the intent the app itself sends, rather than one
        // built by the test.
        WorkbenchUtils.openWorkbench(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WorkbenchActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so views and observers exist on return.
        controller = Robolectric.buildActivity(WorkbenchActivity.class, intent).setup();
        return controller.get();
    }

    /** The activity is destroyed as on a device, so its observers of the app-wide event bus go. */
    @After
    public void tearDown() {
        // Null when open was never called.
        if (controller != null) controller.pause().stop().destroy();
        // Runs tasks posted during destruction before FreshProcess.end.
        idle();
        FreshProcess.end();
    }

    @Test
    public void opensWithSavedSelection_startsSelectedApp() {
        SelectedAppPrefsUtils.saveSelectedAppList(app, List.of(appInfo("com.example.maps"), appInfo("com.example.music")));
        WorkbenchActivity activity = open();
        // Maps is the first saved app and is started on open.
        waitUntil(() -> startedClass("com.example.maps.MainActivity"));
        // Counts every dialog of that type shown so far; exactly one means opening shows it once,
        // not twice.
        long guides = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof g3.GuideDialog).count();
        assertEquals(1, guides);
    }

    private static RecyclerView dockBar(WorkbenchActivity activity) {
        // The recycler is found depth first inside the container rather than by an id of its own.
        ViewGroup container = activity.findViewById(R.id.dock_bar_container);
        return findRecycler(container);
    }

    private static RecyclerView findRecycler(View view) {
        // Depth-first search returning the first RecyclerView, the view itself included, or null
        // when the subtree has none.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tapDock(WorkbenchActivity activity, int position) {
        // Waits for a child at the position to be laid out, since dock items appear only after the
        // app list loads.
        waitUntil(() -> dockBar(activity) != null && dockBar(activity).getChildCount() > position);
        dockBar(activity).getChildAt(position).performClick();
        // Advances the clock 100 ms so delayed work from the click runs, then idles for anything
        // that work posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idle();
    }

    /** Opens "more" (the last dock entry) and taps the popup's entry at the position. */
    private void runMoreEntry(WorkbenchActivity activity, int entries, int position) {
        RecyclerView dock = dockBar(activity);
        // The last adapter item is the more entry. With two saved apps the dock has three
        // children, so position 2 is tapped.
        tapDock(activity, dock.getAdapter().getItemCount() - 1);
        // The most recent popup the shadow application saw, which is the one this tap opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = findList(popup.getContentView());
        assertEquals(entries, list.getAdapter().getCount());
        // The position is passed as both position and id, and getChildAt expects every entry to be
        // laid out.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void dockTap_switchesToTheTappedApp() {
        SelectedAppPrefsUtils.saveSelectedAppList(app, List.of(appInfo("com.example.maps"), appInfo("com.example.music")));
        WorkbenchActivity activity = open();
        waitUntil(() -> startedClass("com.example.maps.MainActivity"));
        // Two saved apps plus the more entry make three children.
        waitUntil(() -> dockBar(activity).getChildCount() == 3);
        // Position 1 is music, the second saved app.
        tapDock(activity, 1);
        waitUntil(() -> startedClass("com.example.music.MainActivity"));
    }

    private static View selectionLine(RecyclerView dock, int position) {
        return dock.getChildAt(position).findViewById(res.ViewIds.dock_bar_item_selection_line);
    }

    @Test
    public void dockTap_afterAnUnchangedUpdate_leavesOneLine_thatFadesOut() {
        SelectedAppPrefsUtils.saveSelectedAppList(app, List.of(appInfo("com.example.maps"), appInfo("com.example.music")));
        WorkbenchActivity activity = open();
        waitUntil(() -> startedClass("com.example.maps.MainActivity"));
        waitUntil(() -> dockBar(activity).getChildCount() == 3);
        RecyclerView dock = dockBar(activity);
        DockBarAdapter adapter = (DockBarAdapter) dock.getAdapter();
        List<AppInfo> same = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) same.add(adapter.getAppInfo(i));
        // A list equal to the current one, with item 0 still selected, is the unchanged update the
        // test name refers to.
        adapter.updateItems(same, adapter.getAppInfo(0));
        idle();
        assertEquals(View.VISIBLE, selectionLine(dock, 0).getVisibility());
        dock.getChildAt(1).performClick();
        // After one second of looper time, only the tapped item's line is visible; the old line
        // must not stay shown beside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(selectionLine(dock, 0).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, selectionLine(dock, 1).getVisibility());

        // Hiding the shown line fades it out over a while instead of ending at once.
        long start = SystemClock.uptimeMillis();
        // An array so the lambda can write to it. If the callback never runs it stays 0, and the
        // difference below is negative and fails.
        long[] hiddenAt = {0};
        LineAnimator.hideLine(selectionLine(dock, 1), () -> {
            hiddenAt[0] = SystemClock.uptimeMillis();
            // The callback is a Kotlin function returning Unit, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(hiddenAt[0] - start > 100);
    }

    @Test
    public void dockBar_tooWideForTheScreen_takesTheCompactSize() {
        // A third app plus the more entry gives four dock children, the case the test name calls
        // too wide.
        Host.installLauncherApp("com.example.notes");
        SelectedAppPrefsUtils.saveSelectedAppList(app,
                List.of(appInfo("com.example.maps"), appInfo("com.example.music"), appInfo("com.example.notes")));
        WorkbenchActivity activity = open();
        waitUntil(() -> dockBar(activity) != null && dockBar(activity).getChildCount() == 4);
        RecyclerView dock = dockBar(activity);
        // The message shows both widths when the layout width exceeds the display width.
        assertTrue(dock.getLayoutParams().width + " > " + dock.getResources().getDisplayMetrics().widthPixels,
                dock.getLayoutParams().width <= dock.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void moreEntries_eachRunTheirOwnAction_withAndWithoutSelection() {
        // With a selection: full screen, app chooser, settings, exit dialog.
        SelectedAppPrefsUtils.saveSelectedAppList(app, List.of(appInfo("com.example.maps")));
        WorkbenchActivity activity = open();
        waitUntil(() -> startedClass("com.example.maps.MainActivity"));
        // One app plus the more entry gives two children; the popup then lists four entries.
        waitUntil(() -> dockBar(activity).getChildCount() == 2);
        runMoreEntry(activity, 4, 1);
        // Entry 1 opens the chooser with extra_has_set_app true, because a selection exists.
        waitUntil(() -> startedClass(AppChooseSettingActivity.class.getName()));
        assertTrue(started.get(started.size() - 1).getBooleanExtra("extra_has_set_app", false));
        runMoreEntry(activity, 4, 2);
        waitUntil(() -> startedClass("com.oplus.obteRo.RiderSettingFragmentActivity"));
        // Entry 3 shows the exit dialog, dismissed here without confirming.
        runMoreEntry(activity, 4, 3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // Cleared so the maps start found next comes from the full-screen entry, not from the one
        // on open.
        started.clear();
        runMoreEntry(activity, 4, 0);
        waitUntil(() -> startedClass("com.example.maps.MainActivity"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Full screen also finishes the workbench.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreEntries_withoutSelection_shiftButKeepTheirActions() {
        // An app that opens only in full screen is never selected: the popup has no full-screen entry.
        Host.installLauncherApp("com.android.settings");
        SelectedAppPrefsUtils.saveSelectedAppList(app, List.of(appInfo("com.android.settings")));
        WorkbenchActivity activity = open();
        waitUntil(() -> dockBar(activity) != null && dockBar(activity).getChildCount() == 2);
        // With that app alone, the popup has three entries and entry 0 is the chooser.
        runMoreEntry(activity, 3, 0);
        waitUntil(() -> startedClass(AppChooseSettingActivity.class.getName()));
    }

    @Test
    public void emptySelection_reopensFirstSetupAndFinishes() {
        WorkbenchActivity activity = open();
        waitUntil(() -> startedClass(AppChooseSettingActivity.class.getName()));
        // The default true makes the check fail when the extra is missing, so it must be present
        // and false.
        assertFalse(started.get(started.size() - 1).getBooleanExtra("extra_has_set_app", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialog_turnsRidingModeOff_promptsWidgetOnce_andFinishes() throws Exception {
        Host.callProvidersAs(app.getPackageName());
        SelectedAppPrefsUtils.saveSelectedAppList(app, List.of(appInfo("com.example.maps")));
        ObteRoManager2 manager = ObteRoManager2.getInstance(app);
        // The main switch is turned on first, reading 1, so the exit dialog has something to turn
        // off.
        manager.turnOnMainSwitch(CardType.NOTIFICATION_BAR, new Handler(Looper.getMainLooper()));
        idle();
        assertEquals(1, manager.getMainSwitch());
        WorkbenchActivity activity = open();
        waitUntil(() -> dockBar(activity) != null && dockBar(activity).getChildCount() == 2);
        runMoreEntry(activity, 4, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The switch reaches 0 only after background work, hence the wait.
        waitUntil(() -> manager.getMainSwitch() == 0);
        assertTrue(activity.isFinishing());
        // Confirming also starts the transparent activity and marks the guide card as added.
        assertTrue(startedClass("com.oplus.obteRo.EmptyTransparentActivity"));
        assertTrue(WorkbenchPrefsUtils.isGuideCardAdded(app));
    }
}
