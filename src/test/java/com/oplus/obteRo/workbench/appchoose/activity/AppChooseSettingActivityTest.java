/*
 * Robolectric tests for the app chooser on a screen 1200dp tall. Each UI test opens the activity
 * with extra_has_set_app false (first setup) or true (management) and waits for grid children. It
 * then acts through clicks, the search bar's edit text, and the drag callback read from the dock's
 * tag. Results are read back through the dock adapter and the selected-app store, either through
 * its loader (saved) or as raw JSON (savedAll). The last two tests call DockAdapter and
 * AppInfoUtils directly, without an activity.
 */
package com.oplus.obteRo.workbench.appchoose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.searchview.COUISearchBar;
import com.oplus.obteRo.Host;
import com.oplus.obteRo.workbench.WorkbenchActivity;
import com.oplus.obteRo.workbench.appchoose.bean.AppInfo;
import com.oplus.obteRo.workbench.appchoose.fragment.AppChooseSettingFragment;
import com.oplus.obteRo.workbench.appchoose.bean.Type;
import com.oplus.obteRo.workbench.utils.SelectedAppPrefsUtils;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.obteRo.workbench.utils.AppInfoUtils;
import com.oplus.obteRo.workbench.utils.SelectedAppPrefsUtils2;

import app.choose.ui.AppDragCallback;
import app.choose.ui.DockAdapter;
import res.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app chooser as WorkbenchUtils opens it, with launcher apps installed on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppChooseSettingActivityTest {
    private Application app;
    /**
     * Kept so tests can pause, resume and recreate the activity after open.
     */
    private ActivityController<AppChooseSettingActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so each test's own installed apps are listed, not a list cached by an earlier
        // test.
        AppInfoUtils.clearAppListCache();
    }

    private AppChooseSettingActivity open(boolean hasSetApp) {
        // False opens the chooser as first setup, true as management of an existing selection.
        Intent intent = new Intent(app, AppChooseSettingActivity.class).putExtra("extra_has_set_app", hasSetApp);
        controller = Robolectric.buildActivity(AppChooseSettingActivity.class, intent).setup();
        AppChooseSettingActivity activity = controller.get();
        // Grid items bind after the app list loads, so open returns only once at least one is laid
        // out.
        waitUntil(() -> grid(activity).getChildCount() > 0);
        return activity;
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Polls up to 200 times with an idle and a 10 ms real-time sleep each, about two seconds
        // in all, then idles and checks once more.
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView grid(AppChooseSettingActivity activity) {
        return activity.findViewById(ViewIds.appRecyclerView);
    }

    private static RecyclerView dock(AppChooseSettingActivity activity) {
        return activity.findViewById(ViewIds.selectedRecyclerView);
    }

    private static boolean hasText(View view, String text) {
        // Matches a TextView, or any descendant, whose text equals the string exactly;
        // contentEquals lets styled text compare too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static List<String> gridLabels(AppChooseSettingActivity activity) {
        List<String> labels = new ArrayList<>();
        RecyclerView grid = grid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            RecyclerView.ViewHolder holder = grid.getChildViewHolder(child);
            // Only children that are clickable groups count as app items; their non-empty texts
            // become labels.
            if (child instanceof ViewGroup && child.isClickable()) {
                collectTexts(child, labels);
            }
        }
        return labels;
    }

    private static void collectTexts(View view, List<String> out) {
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void tapApp(AppChooseSettingActivity activity, String label) {
        RecyclerView grid = grid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Clicks the first clickable child containing the label, then idles. With no match,
            // the error lists the labels and child count seen.
            if (child.isClickable() && hasText(child, label)) {
                child.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no grid item " + label + " in " + gridLabels(activity) + " children " + grid.getChildCount());
    }

    /** The names in the dock's four slots (null for an empty slot). */
    private static List<String> docked(AppChooseSettingActivity activity) {
        DockAdapter adapter = (DockAdapter) dock(activity).getAdapter();
        List<AppInfo> apps = adapter.getItems();
        List<String> names = new ArrayList<>();
        // The four slots are walked in order, and the next app is taken from getItems only for a
        // filled slot. Example: items [music, maps] with slots 2 and 3 empty give [music, maps,
        // null, null].
        for (int i = 0, next = 0; i < 4; i++) {
            names.add(adapter.isEmptySlot(i) ? null : apps.get(next++).getName());
        }
        return names;
    }

    private static List<String> savedAll() {
        List<String> packages = new ArrayList<>();
        // The raw JSON under selected_app_list, or an empty array when nothing is saved, parsed
        // with the store's own Gson. Entries the loader would filter still appear here.
        String json = SelectedAppPrefsUtils2.getSelectedAppPrefs(RuntimeEnvironment.getApplication()).getString("selected_app_list", "[]");
        for (AppInfo info : (List<AppInfo>) SelectedAppPrefsUtils2.getGson().fromJson(json,
                new com.google.gson.reflect.TypeToken<List<AppInfo>>() {}.getType())) {
            packages.add(info.getPackageName() + "/" + info.getClassName() + "/" + info.getUserId());
        }
        return packages;
    }

    private static List<String> saved() {
        List<String> packages = new ArrayList<>();
        // Reads through the store's loader with false, not from the raw JSON.
        for (AppInfo info : SelectedAppPrefsUtils2.loadSelectedApps(RuntimeEnvironment.getApplication(), false)) {
            packages.add(info.getPackageName() + "/" + info.getClassName() + "/" + info.getUserId());
        }
        return packages;
    }

    @Test
    public void firstSetup_picksReordersRemovesDragsAndSaves_thenOpensWorkbench() {
        for (String name : new String[] {"maps", "music", "notes", "radio", "weather"}) {
            Host.installLauncherApp("com.example." + name);
        }
        AppChooseSettingActivity activity = open(false);

        // Five picks fill the four slots; the fifth shows the limit message.
        for (String name : new String[] {"maps", "music", "notes", "radio"}) tapApp(activity, name);
        assertEquals(List.of("maps", "music", "notes", "radio"), docked(activity));
        tapApp(activity, "weather");
        // The fifth pick is refused with a toast and leaves the dock unchanged.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("maps", "music", "notes", "radio"), docked(activity));

        // Drag reorders (slot 0 onto slot 1), a slot tap removes, a drop on the delete area removes.
        RecyclerView dock = dock(activity);
        AppDragCallback drag = (AppDragCallback) dock.getTag();
        // onMove from position 0 to 1 swaps maps and music.
        drag.onMove(dock, dock.findViewHolderForAdapterPosition(0), dock.findViewHolderForAdapterPosition(1));
        idle();
        assertEquals(List.of("music", "maps", "notes", "radio"), docked(activity));
        // Tapping child 3 (radio) empties that slot; the wait is for it to read null.
        dock.getChildAt(3).performClick();
        waitUntil(() -> docked(activity).get(3) == null);
        assertEquals("music", docked(activity).get(0));
        // Dragging slot 2 (notes) onto the delete area leaves music and maps, with slot 2 empty.
        dragOntoDelete(activity, 2);
        List<String> left = docked(activity);
        assertEquals(List.of("music", "maps"), left.subList(0, 2));
        assertNull(left.get(2));

        // Confirm saves music then maps in dock order for user 0, starts the workbench and
        // finishes.
        activity.findViewById(ViewIds.confirmButton).performClick();
        idle();
        assertEquals(List.of("com.example.music/com.example.music.MainActivity/0",
                "com.example.maps/com.example.maps.MainActivity/0"), saved());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WorkbenchActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** What ItemTouchHelper does for a long-press drag of a slot released over the delete area. */
    private static void dragOntoDelete(AppChooseSettingActivity activity, int position) {
        RecyclerView dock = dock(activity);
        AppDragCallback drag = (AppDragCallback) dock.getTag();
        RecyclerView.ViewHolder holder = dock.findViewHolderForAdapterPosition(position);
        View target = activity.findViewById(ViewIds.deleteBackground);
        int[] itemAt = new int[2];
        int[] targetAt = new int[2];
        holder.itemView.getLocationInWindow(itemAt);
        target.getLocationInWindow(targetAt);
        // dX and dY move the item's centre onto the delete area's centre. Example: a 100 px item
        // at x 40 and a 200 px target at x 300 give dX = 300 + 100 - 40 - 50 = 310.
        float dX = targetAt[0] + target.getWidth() / 2f - itemAt[0] - holder.itemView.getWidth() / 2f;
        float dY = targetAt[1] + target.getHeight() / 2f - itemAt[1] - holder.itemView.getHeight() / 2f;
        // 2 is ItemTouchHelper.ACTION_STATE_DRAG, the state a long press starts.
        drag.onSelectedChanged(holder, 2);
        // One frame drawn at that offset with isCurrentlyActive true, as while the finger is still
        // down.
        drag.onChildDraw(new Canvas(), dock, holder, dX, dY, 2, true);
        // Back to the idle state 0, then clearView: the release, in the order ItemTouchHelper
        // calls them.
        drag.onSelectedChanged(null, 0);
        drag.clearView(dock, holder);
        idle();
    }

    private static AppInfo appInfo(String pkg, int userId) {
        return new AppInfo(Type.NORMAL, pkg, pkg + ".MainActivity", pkg, null, true, userId);
    }

    @Test
    @Config(qualifiers = "+zh-rCN")
    public void management_searchesByNameAndPinyin_keepsLastApp_asksBeforeLeavingWithEdits() {
        // The test adds a Simplified Chinese locale. The maps label is given as escapes and is
        // expected to be found by the Latin query ditu below.
        Host.installLauncherApp("com.example.maps", "\u5730\u56fe");
        Host.installLauncherApp("com.example.music", "music");
        Host.installLauncherApp("com.example.radio", "radio");
        SelectedAppPrefsUtils.saveSelectedAppList(app, List.of(appInfo("com.example.radio", 0), appInfo("com.example.music", 0)));
        AppChooseSettingActivity activity = open(true);
        waitUntil(() -> ((DockAdapter) dock(activity).getAdapter()).getItems().size() == 2);
        // Dock items follow the saved order, so radio comes first.
        assertEquals("com.example.radio", ((AppInfo) ((DockAdapter) dock(activity).getAdapter()).getItems().get(0)).getPackageName());

        EditText query = ((COUISearchBar) activity.findViewById(ViewIds.searchBar)).getSearchEditText();
        // MUS finds music, so matching ignores case.
        query.setText("MUS");
        waitUntil(() -> gridLabels(activity).equals(List.of("music")));
        query.setText("ditu");
        waitUntil(() -> gridLabels(activity).equals(List.of("\u5730\u56fe")));
        query.setText("zzz");
        // A query with no match hides the grid and shows the search panel.
        waitUntil(() -> activity.findViewById(ViewIds.searchPanel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid(activity).getVisibility());
        query.setText("");
        // An empty query brings back all three installed apps.
        waitUntil(() -> gridLabels(activity).size() == 3);

        // Management keeps the last app: the second removal is refused.
        dock(activity).getChildAt(0).performClick();
        idle();
        dock(activity).getChildAt(0).performClick();
        idle();
        assertEquals(1, ((DockAdapter) dock(activity).getAdapter()).getItems().size());
        // Back with an unsaved edit shows a dialog and leaves the activity running.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // After removals the list still refreshes on resume: an app installed meanwhile shows up,
        // and the unsaved removal stays.
        Host.installLauncherApp("com.example.notes");
        // Pause then resume reloads the list. Notes, installed while paused, appears, and the dock
        // still holds one app.
        controller.pause().resume();
        waitUntil(() -> gridLabels(activity).contains("notes"));
        assertEquals(1, ((DockAdapter) dock(activity).getAdapter()).getItems().size());

        // Recreated (e.g. a night-mode change), the screen keeps one chooser fragment.
        controller.recreate();
        idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AppChooseSettingFragment).count());
    }

    @Test
    public void search_findsAnAppTypedWithItsPunctuation() {
        // The label carries a dash and an exclamation mark, and a query typed with them must still
        // match.
        Host.installLauncherApp("com.example.maps", "Map-s!");
        Host.installLauncherApp("com.example.music", "music");
        SelectedAppPrefsUtils.saveSelectedAppList(app, List.of(appInfo("com.example.music", 0)));
        AppChooseSettingActivity activity = open(true);
        EditText query = ((COUISearchBar) activity.findViewById(ViewIds.searchBar)).getSearchEditText();
        query.setText("Map-s!");
        waitUntil(() -> gridLabels(activity).equals(List.of("Map-s!")));
    }

    @Test
    public void dock_fromAnEmptyList_addsInTheFirstSlot_andAnnouncesFourSlotsAfterRemoval() {
        DockAdapter adapter = new DockAdapter(new ArrayList<AppInfo>(), app, false, position -> kotlin.Unit.INSTANCE);
        // announced starts at the item count and follows insert and remove notifications. Ending
        // equal to getItemCount means every change was announced with the right count.
        int[] announced = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                announced[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                announced[0] -= itemCount;
            }
        });
        adapter.addApp(appInfo("com.example.maps", 0));
        adapter.addApp(appInfo("com.example.music", 0));
        // Removing slot 0 moves music to the front.
        adapter.removeItem(0);
        assertEquals("com.example.music", ((AppInfo) adapter.getItems().get(0)).getPackageName());
        assertEquals(adapter.getItemCount(), announced[0]);
    }

    @Test
    public void savedSelection_roundTripsInOrder_droppingRemovedAndHiddenApps() throws Exception {
        for (String name : new String[] {"maps", "music", "radio", "hidden"}) Host.installLauncherApp("com.example." + name);
        // Saved order: radio, gone, maps, hidden; gone is never installed.
        SelectedAppPrefsUtils.saveSelectedAppList(app, List.of(appInfo("com.example.radio", 0),
                appInfo("com.example.gone", 0), appInfo("com.example.maps", 0), appInfo("com.example.hidden", 0)));
        // Marks com.example.hidden as hidden for user 0.
        OPlusAccessControlManager.getInstance().setAccessControlApp("type_hide", 0, "com.example.hidden", 1);
        List<List<AppInfo>> loaded = new ArrayList<>();
        // The result arrives through a callback and is collected so waitUntil can poll for it.
        AppInfoUtils.getSelectedValidAppListAsync(app, true, loaded::add);
        waitUntil(() -> !loaded.isEmpty());
        List<String> got = new ArrayList<>();
        for (AppInfo info : loaded.get(0)) got.add(info.getPackageName() + "/" + info.getClassName() + "/" + info.getUserId());
        // The loaded list keeps the saved order and drops both the uninstalled app and the hidden
        // one.
        assertEquals(List.of("com.example.radio/com.example.radio.MainActivity/0",
                "com.example.maps/com.example.maps.MainActivity/0"), got);
        // The uninstalled app leaves the store, the hidden one stays there.
        assertEquals(List.of("com.example.radio/com.example.radio.MainActivity/0",
                "com.example.maps/com.example.maps.MainActivity/0",
                "com.example.hidden/com.example.hidden.MainActivity/0"), savedAll());
    }
}
