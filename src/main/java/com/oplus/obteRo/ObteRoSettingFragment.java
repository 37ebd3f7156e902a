/*
 * Builds the settings screen for the rider mode: four feature switches, a desktop-card entry, a
 * shortcut entry and an energy-mode switch. Switch state is loaded from a SwitchDao row, and each
 * toggle goes through DrasariaManager. Its callback writes a system setting and updates the same
 * row, or resets the switch on error. The list adapter is a PreferenceHighlighter built from an
 * intent action or argument key. An adapter observer and a main-thread handler re-request the
 * highlight, debounced, whenever the list changes. A local broadcast receiver, registered in
 * onStart and removed in onDestroy, refreshes the card title or the switches when other components
 * announce updates.
 */
package com.oplus.obteRo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.obteRo.common.utils.ORiderLog;
import com.oplus.obteRo.provider.DeskCardWidget2By2Provider;
import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;
import com.oplus.obteRo.workbench.utils.AppInfoUtils;
import com.oplus.obteRo.workbench.utils.WorkbenchPrefsUtils;

import app.obtero.AssetUtils;
import app.obtero.ObteRoAppUtils;
import app.obtero.helper.SettingsHelper;
import app.valmera.DrasariaManager;
import obtero.ObteRoTracker;

import database.SwitchDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import model.ConfigItem;

import model.FeatureType;
import constant.SettingKey;

import highlight.PreferenceHighlighter;

/**
 * 骑手模式设置界面
 */
public class ObteRoSettingFragment extends com.garberex.appcompat.preference.COUIPreferenceFragment {

    /**
     * Highlight target used by resolveHighlightKey; it equals the key of the energy-mode switch,
     * so that action scrolls to and highlights that switch.
     */
    private final String HIGHLIGHT_KEY_TYPE_ENERGY_SLIP = "energy_mode_workbench_app_slip";
    private final String HIGHLIGHT_ACTION_ENERGY_SLIP = "com.oplus.obteRo.energy.workbench.slip";
    private final String TAG = "ObteRoSettingFragment";

    private COUISwitchPreference enhanceScreenBrightnessPreference;
    private COUISwitchPreference lockScreenLongestPreference;
    private COUISwitchPreference enhanceReminderPreference;
    private COUISwitchPreference handsFreeCallingPreference;
    private COUIJumpPreference deskCardPreference;
    private COUIJumpPreference xiaobuInstructionPreference;
    private COUIPreferenceCategory energyModeCategory;
    private COUISwitchPreference energyModeSlipPreference;
    private Context context;

    /**
     * Cached switch values read from the database, where 1 means on; until loadSwitchStates finds
     * a column they keep the default 1.
     */
    private int enhanceScreenBrightnessState = 1;
    private int lockScreenLongestState = 1;
    private int enhanceReminderState = 1;
    private int handsFreeCallingState = 1;
    /**
     * Gives access to the single stored row of switch values; it is created in
     * onCreatePreferences, which must run before any loadSwitchStates call.
     */
    private SwitchDao settingsDbHelper;

    private final String shortcutsPackage = "com.coloros.shortcuts";


    /**
     * Local broadcast receiver created once in onStart; receiverRegistered keeps later onStart
     * calls from registering a second one, and only onDestroy unregisters it.
     */
    private BroadcastReceiver updateReceiver;
    private Boolean receiverRegistered = false;

    /**
     * Adapter currently observed, kept so the observer can be detached from the same instance it
     * was attached to.
     */
    private RecyclerView.Adapter recyclerAdapter;
    private boolean adapterObserverRegistered = false;

    /**
     * Is the list adapter itself, created in onCreateAdapter; while it is null, scheduleRefresh
     * and the handler do nothing.
     */
    public PreferenceHighlighter highlightHelper;
    /**
     * Restored from saved state in onCreate and handed to the highlighter, so it knows whether a
     * highlight was already requested before the fragment was recreated.
     */
    public boolean preferenceHighlighted = false;

    /**
     * Volatile because desk-card query callbacks read it to drop results that arrive after
     * onDestroy.
     */
    private volatile boolean fragmentDestroyed = false;

    /**
     * Every kind of adapter change funnels into scheduleRefresh, so the highlight is requested
     * again once the list content settles.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    scheduleRefresh();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    scheduleRefresh();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    scheduleRefresh();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    scheduleRefresh();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    scheduleRefresh();
                }
            };

    /**
     * Bound to the main looper, so the highlight request always runs on the UI thread. Any message
     * triggers it, with the current root view and list.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (highlightHelper != null) {
                highlightHelper.requestHighlight(getView(), getListView());
            }
        }
    };

    /**
     * Idempotent through adapterObserverRegistered. It first detaches from any stale adapter, then
     * attaches to the list's current adapter and schedules one highlight pass. If the list has no
     * adapter yet, the flag is still set, so a later call will not retry until
     * unregisterAdapterObserver clears it.
     */
    public void registerAdapterObserver() {
        if (!adapterObserverRegistered) {
            if (recyclerAdapter != null) {
                recyclerAdapter.unregisterAdapterDataObserver(adapterDataObserver);
            }
            recyclerAdapter = getListView().getAdapter();
            if (recyclerAdapter != null) {
                recyclerAdapter.registerAdapterDataObserver(adapterDataObserver);
            }
            adapterObserverRegistered = true;
            scheduleRefresh();
        }
    }

    /**
     * Counterpart called from onUnbindPreferences; it clears the adapter reference and the flag so
     * the next bind attaches to the new adapter.
     */
    public void unregisterAdapterObserver() {
        if (adapterObserverRegistered) {
            if (recyclerAdapter != null) {
                recyclerAdapter.unregisterAdapterDataObserver(adapterDataObserver);
                recyclerAdapter = null;
            }
            adapterObserverRegistered = false;
        }
    }

    // 页面标题
    @Override
    public String getTitle() {
        return getString(StringIds.TITLE);
    }


    /**
     * Debounces highlight requests. Each call cancels any pending message 1003 and posts a new one
     * 200 ms later. For example, five adapter events within 100 ms produce a single highlight
     * request 200 ms after the last one. Calls are ignored while the fragment is not added or no
     * highlighter exists.
     */
    public void scheduleRefresh() {
        if (!isAdded()) return;

        if (highlightHelper != null) {
            uiHandler.removeMessages(1003);
            uiHandler.sendEmptyMessageDelayed(1003, 200);
        }
    }

    /**
     * Only the highlight flag is restored here; everything else is rebuilt in onCreatePreferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            preferenceHighlighted = savedInstanceState.getBoolean("android:preference_highlighted");
        }

    }

    /**
     * Marks the fragment destroyed before unregistering, so late desk-card callbacks are ignored.
     * It resets receiverRegistered so a new instance state starts clean.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentDestroyed = true;
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
        }
        receiverRegistered = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Re-reads everything that other apps or components may have changed while the page was
     * hidden: the desk-card title, the stored switches, the shortcut entry and the energy slip
     * switch. The context field is refreshed before the methods that read it.
     */
    @Override
    public void onResume() {
        super.onResume();
        ORiderLog.d(TAG, "onResume");
        refreshDeskCardTitle();
        context = getContext();
        loadSwitchStates();
        refreshXiaobuEntry();
        refreshEnergySlipState();
    }

    /**
     * Saves whether the highlighter has already requested its highlight, so onCreate can restore
     * it under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (highlightHelper != null) {
            outState.putBoolean("android:preference_highlighted", highlightHelper.isHighlightRequested());
        }
    }

    /**
     * Listens for three local actions. A desktop-card update refreshes the title. A UI update
     * reloads the switches from the database. The recommend-card action is only logged. The
     * receiver stays registered across onStop and is removed only in onDestroy.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!receiverRegistered) {
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without an action makes requireNonNull throw a
                    // NullPointerException; unmatched actions fall through silently.
                    switch (Objects.requireNonNull(intent.getAction())) {
                        case "rider_mode.update_desktop_card":
                            ORiderLog.d(TAG, "receive desktop card state update broadcast");
                            refreshDeskCardTitle();
                            break;
                        case "rider_mode_UPDATE_UI":
                            ORiderLog.d(TAG, "receive refresh settings page broadcast");
                            loadSwitchStates();
                            break;
                        case "rider_mode.recommend_card_alert_dialog":
                            ORiderLog.d(TAG, "receive recommend card broadcast");
                            break;
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("rider_mode_UPDATE_UI");
            filter.addAction("rider_mode.recommend_card_alert_dialog");
            filter.addAction("rider_mode.update_desktop_card");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 列表绑定后开始监听适配器变化
    @Override
    protected void onBindPreferences() {
        registerAdapterObserver();
    }

    /**
     * Chooses which preference to highlight. The key comes first from the fragment arguments, then
     * from the activity intent extras. A key derived from the intent action overrides both. The
     * returned PreferenceHighlighter serves as the list adapter, which is why the adapter observer
     * and handler can drive it.
     */
    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        String targetPreferenceKey = null;
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            targetPreferenceKey = arguments.getString(":settings:fragment_args_key");
        }
        Activity activity = this.getActivity();
        Intent actionIntent = activity != null ? activity.getIntent() : null;
        // The intent extras are consulted only when the arguments gave no key, an empty key
        // included.
        if (TextUtils.isEmpty(targetPreferenceKey) && actionIntent != null) {
            Bundle intentExtras = actionIntent.getExtras();
            targetPreferenceKey = intentExtras != null ? intentExtras.getString(":settings:fragment_args_key") : null;
        }

        // 根据Action处理不同的功能模块ID
        String highlightKey = resolveHighlightKey();

        // An empty result from resolveHighlightKey means the action had no mapping, so the
        // argument or extra key (possibly null) is used instead.
        if (highlightKey.isEmpty()) {
            highlightHelper = new PreferenceHighlighter(preferenceScreen, targetPreferenceKey, this.preferenceHighlighted);
        } else {
            highlightHelper = new PreferenceHighlighter(preferenceScreen, highlightKey, this.preferenceHighlighted);
        }
        return highlightHelper;
    }

    /**
     * Inflates the screen, looks up each preference by key, and sets visibility and summaries. It
     * seeds switch states from the database, then attaches listeners. The switch preferences are
     * dereferenced without null checks, so their keys must exist in the inflated XML.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        ORiderLog.d("rider_mode", "create setting fragment");
        setPreferencesFromResource(XmlIds.RIDER_MODE_SETTINGS, rootKey);

        enhanceScreenBrightnessPreference = (COUISwitchPreference) findPreference("auto_enhance_screen_brightness");

        lockScreenLongestPreference = (COUISwitchPreference) findPreference("auto_lock_screen_longest");
        enhanceReminderPreference = (COUISwitchPreference) findPreference("enhance_reminder");
        handsFreeCallingPreference = (COUISwitchPreference) findPreference("auto_hands_free_calling");
        energyModeCategory = (COUIPreferenceCategory) findPreference("energy_mode_content");
        // The energy-mode category is hidden unless isCategoryVisible reports the mode as both
        // supported and not disabled.
        if (energyModeCategory != null && !isCategoryVisible()) {
            energyModeCategory.setVisible(false);
        }
        energyModeSlipPreference = (COUISwitchPreference) findPreference("energy_mode_workbench_app_slip");
        // The hands-free summary text depends on ObteRoAppUtils.useDefaultHandsFreeSummary;
        // exactly one of the two strings is set.
        if (ObteRoAppUtils.useDefaultHandsFreeSummary(getContext())) {
            handsFreeCallingPreference.setSummary(getResources().getString(StringIds.HANDS_FREE_SUMMARY_DEFAULT));
        } else {
            handsFreeCallingPreference.setSummary(getResources().getString(StringIds.HANDS_FREE_SUMMARY_OTHER));
        }
        deskCardPreference = (COUIJumpPreference) findPreference("rider_mode_desktop_card");

        xiaobuInstructionPreference = (COUIJumpPreference) findPreference("open_xiaobu_instuction");
        if (!ObteRoAppUtils.isAutoEnhanceScreenBrightnessEnabled()) {
            enhanceScreenBrightnessPreference.setVisible(false);
        }

        // The DAO must exist before loadSwitchStates runs here and in every later onResume.
        settingsDbHelper = new SwitchDao(getContext());
        loadSwitchStates();
        DeskCardWidget4By2Provider.refreshWidget(requireContext(), false);
        DeskCardWidget2By2Provider.updateWidget(requireContext(), false);

        // With no stored row, all four switches start unchecked. Otherwise the cached states
        // decide, where 1 is checked and any other value is unchecked.
        if (settingsDbHelper.isEmpty()) {
            enhanceScreenBrightnessPreference.setChecked(false);
            lockScreenLongestPreference.setChecked(false);
            enhanceReminderPreference.setChecked(false);
            handsFreeCallingPreference.setChecked(false);
        } else {
            enhanceScreenBrightnessPreference.setChecked(enhanceScreenBrightnessState == 1);
            lockScreenLongestPreference.setChecked(lockScreenLongestState == 1);
            enhanceReminderPreference.setChecked(enhanceReminderState == 1);
            handsFreeCallingPreference.setChecked(handsFreeCallingState == 1);
        }

        // All four switches are enabled regardless of their checked state.
        enhanceScreenBrightnessPreference.setEnabled(true);
        lockScreenLongestPreference.setEnabled(true);
        enhanceReminderPreference.setEnabled(true);
        handsFreeCallingPreference.setEnabled(true);


        // Each switch's change listener decides whether the new value is accepted; returning false
        // keeps the switch as it was.
        enhanceScreenBrightnessPreference.setOnPreferenceChangeListener((preference, newValue) ->
                onEnhanceScreenBrightnessChanged(preference, newValue));

        lockScreenLongestPreference.setOnPreferenceChangeListener((preference, newValue) ->
                onLockScreenLongestChanged(preference, newValue));
        // The quantity and the format argument are both 5, so the plural form for five is chosen
        // and 5 fills its number placeholder.
        lockScreenLongestPreference.setSummary(
                getResources().getQuantityString(PluralIds.LOCK_SCREEN_LONGEST_SUMMARY, 5, 5));

        enhanceReminderPreference.setOnPreferenceChangeListener((preference, newValue) ->
                onEnhanceReminderChanged(preference, newValue));

        handsFreeCallingPreference.setOnPreferenceChangeListener((preference, newValue) ->
                onHandsFreeCallingChanged(preference, newValue));


        // The click reports analytics and queries both widget sizes; the result decides between a
        // toast and the add-widget dialog.
        deskCardPreference.setOnPreferenceClickListener(preference -> onDeskCardClicked(preference));

        refreshDeskCardTitle();
        context = getContext();
        // This default listener creates a new auto shortcut. refreshXiaobuEntry may later replace
        // the title and listener depending on the stored shortcut ids.
        xiaobuInstructionPreference.setOnPreferenceClickListener(preference -> onXiaobuClicked(preference));
        energyModeSlipPreference.setOnPreferenceClickListener(preference -> onEnergySlipClicked(preference));
    }

    // 列表解绑时移除适配器监听
    @Override
    protected void onUnbindPreferences() {
        unregisterAdapterObserver();
    }


    /**
     * Accepts the toggle immediately by returning true and starts the change through
     * DrasariaManager. If that reports an error, the callback later unchecks the switch.
     */
    private boolean onEnhanceScreenBrightnessChanged(Preference preference, Object newValue) {
        boolean isEnabled = (boolean) newValue;
        setEnhanceScreenBrightness(isEnabled);
        ObteRoTracker.getInstance().reportSwitch(FeatureType.EnhanceScreenBrightness, isEnabled);
        return true;
    }

    /**
     * Same flow as the brightness switch: accept at once, apply through the manager, report the
     * switch event.
     */
    private boolean onLockScreenLongestChanged(Preference preference, Object newValue) {
        boolean isEnabled = (boolean) newValue;
        setLockScreenLongest(isEnabled);
        ObteRoTracker.getInstance().reportSwitch(FeatureType.LockScreenLongest, isEnabled);
        return true;
    }

    /**
     * Rejects the toggle in either direction while Do Not Disturb or a silent or vibrate ringer is
     * active. Only otherwise does it apply the change and return true. It returns false when the
     * notification service is unavailable.
     */
    private boolean onEnhanceReminderChanged(Preference preference, Object newValue) {
        NotificationManager dndManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (dndManager == null) {
            return false;
        }

        // The alarms, priority and none interruption filters all count as Do Not Disturb being on;
        // only the filter that allows all interruptions counts as off.
        boolean isDndEnabled = false;
        switch (dndManager.getCurrentInterruptionFilter()) {
            case NotificationManager.INTERRUPTION_FILTER_ALARMS:
            case NotificationManager.INTERRUPTION_FILTER_PRIORITY:
            case NotificationManager.INTERRUPTION_FILTER_NONE:
                isDndEnabled = true;
                break;
            case NotificationManager.INTERRUPTION_FILTER_ALL:
                ORiderLog.d("DND_STATUS", "免打扰模式未开启");
                break;
            default:
                ORiderLog.d("DND_STATUS", "未知免打扰模式状态");
        }

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        boolean isLowRingerMode = false;
        int notificationResId = 0;

        // Silent and vibrate count as a low ringer mode and each selects its own tip string.
        // Normal and unknown modes leave the flag false and the resource id 0.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                isLowRingerMode = true;
                notificationResId = StringIds.RINGER_SILENT_TIP;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isLowRingerMode = true;
                notificationResId = StringIds.RINGER_VIBRATE_TIP;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                ORiderLog.d("ObteRoSettingFragment", "Ringer mode: Normal");
                break;
            default:
                ORiderLog.d("ObteRoSettingFragment", "Ringer mode: Unknown");
        }

        boolean isEnabled = (boolean) newValue;
        // Do Not Disturb wins the toast choice. For example, with a vibrate ringer and Do Not
        // Disturb off, the vibrate tip is shown. With both active, the Do Not Disturb tip is
        // shown, and the switch is left unchanged.
        if (isLowRingerMode || isDndEnabled) {
            ObteRoTracker.getInstance().reportSwitchError(FeatureType.EnhanceReminder, 5010, isEnabled);
            if (isDndEnabled) {
                Toast.makeText(context, StringIds.DND_ON_TIP, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, notificationResId, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        // Reached only when neither condition blocks, so notificationResId is never used while
        // still 0.
        setEnhanceReminder(isEnabled);
        ObteRoTracker.getInstance().reportSwitch(FeatureType.EnhanceReminder, isEnabled);
        return true;
    }

    /**
     * Same accept-then-apply flow as the other switches, targeting hands-free calling.
     */
    private boolean onHandsFreeCallingChanged(Preference preference, Object newValue) {
        boolean isEnabled = (boolean) newValue;
        setHandsFreeCalling(isEnabled);
        ObteRoTracker.getInstance().reportSwitch(FeatureType.HandsFreeCalling, isEnabled);
        return true;
    }

    /**
     * Returns true at once; the widget query result is handled asynchronously by onDeskCardAdded
     * with the preference's own context.
     */
    private boolean onDeskCardClicked(Preference preference) {
        ObteRoTracker.getInstance().reportClick("click_add_card");
        ObteRoAppUtils.queryTwoWidgetStates(preference.getContext(),
                (is2By2Added, is4By2Added) -> onDeskCardAdded(preference, is2By2Added, is4By2Added));
        return true;
    }

    /**
     * Always starts the new-shortcut flow, whatever the stored shortcut ids say.
     */
    private boolean onXiaobuClicked(Preference preference) {
        createNewAutoShortcut();
        return true;
    }

    /**
     * Persists the energy slip switch on click rather than on change.
     */
    private boolean onEnergySlipClicked(Preference preference) {
        applyEnergyModeSlip();
        return true;
    }

    /**
     * Listener installed by refreshXiaobuEntry when shortcut ids are stored but the first entry is
     * empty; it behaves like onXiaobuClicked.
     */
    private boolean onXiaobuInstructionClicked(Preference preference) {
        createNewAutoShortcut();
        return true;
    }

    /**
     * Listener installed by refreshXiaobuEntry when a shortcut id was parsed; the id is captured
     * when the listener is set, not when it is clicked.
     */
    private boolean onAutoShortcutClicked(int autoShortcutId, Preference preference) {
        openAutoShortcut(autoShortcutId);
        return true;
    }

    /**
     * The 2x2 flag from queryTwoWidgetStates arrives here as isAdded. When it is true, only a
     * toast is shown and no dialog is opened.
     */
    private void onDeskCardAdded(Preference preference, boolean isAdded, boolean is4By2Added) {
        // Otherwise, opening the dialog also sets the guide-card flag, which is written only if it
        // is not already set.
        if (isAdded) {
            Toast.makeText(getActivity(), getString(StringIds.DESK_CARD_EXISTS_TIP), Toast.LENGTH_SHORT).show();
        } else {
            openAppWidgetDialog(preference.getContext());
            if (!WorkbenchPrefsUtils.isGuideCardAdded(getContext())) {
                WorkbenchPrefsUtils.markGuideCardAdded(getContext());
            }
        }
    }

    /**
     * Skips the query when the fragment is detached. The callback still rechecks its state,
     * because the result can arrive after detachment.
     */
    private void refreshDeskCardTitle() {
        if (!isAdded() || getContext() == null) {
            ORiderLog.i(TAG, "fragment not add , do not refresh title");
            return;
        }
        queryDeskCardState((is2By2Added, is4By2Added) -> updateDeskCardTitle(is2By2Added, is4By2Added));
    }

    /**
     * Drops results once the fragment is destroyed or detached, and also when the card preference
     * was never found.
     */
    private void updateDeskCardTitle(boolean is2By2Added, boolean is4By2Added) {
        if (fragmentDestroyed || !isAdded() || getContext() == null) {
            ORiderLog.d(TAG, "Fragment destroyed or not added, ignore callback");
            return;
        }

        COUIPreference preference = deskCardPreference;
        if (preference == null) {
            ORiderLog.e(TAG, "mDeskTopCardPreference is null.");
            return;
        }

        // Either widget size counts as added. For example, 2x2 false and 4x2 true yields the
        // "added" title; only both false yields the "none" title.
        if (is2By2Added || is4By2Added) {
            preference.setTitle(getResources().getString(StringIds.DESK_CARD_ADDED));
        } else {
            preference.setTitle(getResources().getString(StringIds.DESK_CARD_NONE));
        }
    }

    /**
     * Shows the shortcut entry only when the shortcuts package is installed and it and a second
     * package meet minimum version codes. The title and click target come from the stored global
     * setting of shortcut ids.
     */
    private void refreshXiaobuEntry() {
        boolean shouldShow = AppInfoUtils.isAppInstalled(context, shortcutsPackage, null) &&
                ObteRoAppUtils.isVersionAtLeast(context, shortcutsPackage, 15000069L)
                && ObteRoAppUtils.isVersionAtLeast(context, "com.oplus.pantanal.ums", 15000042L);
        if (shouldShow) {
            // A null or empty setting leaves the title and listener from onCreatePreferences
            // untouched.
            String autoShortcutIds = SettingsHelper.getGlobalSetting(context, SettingKey.JUMP_AUTO_SHORTCUT_ID);
            if (autoShortcutIds != null && !autoShortcutIds.isEmpty()) {
                // Strips the first and last characters and splits on comma-space. For example,
                // "[12, 34]" becomes ["12", "34"], while "[]" becomes [""], which takes the
                // new-shortcut branch.
                String[] idList = autoShortcutIds.substring(1, autoShortcutIds.length() - 1).split(", ");
                if (idList != null && idList.length > 0 && !idList[0].isEmpty()) {
                    // Only the first id is used. Integer.parseInt throws NumberFormatException if
                    // that entry is not an integer.
                    int shortcutId = Integer.parseInt(idList[0]);
                    xiaobuInstructionPreference.setTitle(StringIds.OPEN_AUTO_SHORTCUT);
                    xiaobuInstructionPreference.setOnPreferenceClickListener(pref -> onAutoShortcutClicked(shortcutId, pref));
                } else {
                    xiaobuInstructionPreference.setTitle(StringIds.NEW_AUTO_SHORTCUT);
                    xiaobuInstructionPreference.setOnPreferenceClickListener(pref -> onXiaobuInstructionClicked(pref));
                }
            }
        }
        // Visibility follows shouldShow even when the setting is absent, so the entry is hidden
        // whenever the package or version checks fail.
        if (xiaobuInstructionPreference != null) {
            xiaobuInstructionPreference.setVisible(shouldShow);
        }
    }

    /**
     * Reads only the first row of the stored switch table and updates both the cached state and
     * the checked state for each column present. A missing column keeps the previous value. A null
     * or empty cursor changes nothing, and the cursor is closed by try-with-resources.
     */
    private void loadSwitchStates() {
        try (Cursor cursor = settingsDbHelper.queryAll()) {
            // Objects.nonNull is needed because queryAll may hand back null, which
            // try-with-resources tolerates without calling close.
            if (Objects.nonNull(cursor) && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("auto_enhance_screen_brightness_switch");
                if (index > -1) {
                    enhanceScreenBrightnessState = cursor.getInt(index);
                    enhanceScreenBrightnessPreference.setChecked(enhanceScreenBrightnessState == 1);
                }

                index = cursor.getColumnIndex("auto_lock_screen_longest_switch");
                if (index > -1) {
                    lockScreenLongestState = cursor.getInt(index);
                    lockScreenLongestPreference.setChecked(lockScreenLongestState == 1);
                }

                index = cursor.getColumnIndex("enhance_reminder_switch");
                if (index > -1) {
                    enhanceReminderState = cursor.getInt(index);
                    enhanceReminderPreference.setChecked(enhanceReminderState == 1);
                }

                index = cursor.getColumnIndex("auto_hands_free_calling_switch");
                if (index > -1) {
                    handsFreeCallingState = cursor.getInt(index);
                    handsFreeCallingPreference.setChecked(handsFreeCallingState == 1);
                }
            }
        }
    }

    /**
     * True only when energy mode is neither unsupported nor disabled; onCreatePreferences hides
     * the category otherwise.
     */
    private boolean isCategoryVisible() {
        return !ObteRoAppUtils.isEnergyModeUnsupported() && !ObteRoAppUtils.isEnergyModeDisabled();
    }

    /**
     * Re-syncs the energy slip switch on each resume from the workbench preference, so changes
     * made elsewhere show up.
     */
    private void refreshEnergySlipState() {
        energyModeSlipPreference.setChecked(WorkbenchPrefsUtils.isScreenshotEnabled(context));
    }

    /**
     * Persists whatever isChecked reports when the click listener runs and reports that same value
     * to the tracker.
     */
    private void applyEnergyModeSlip() {
        boolean isEnabled = energyModeSlipPreference.isChecked();
        WorkbenchPrefsUtils.setScreenshotEnabled(context, isEnabled);
        ObteRoTracker.getInstance().reportAppSlip(isEnabled);
    }

    /**
     * Maps the activity intent action to a preference key to highlight. A null or unmatched action
     * gives an empty string, which onCreateAdapter treats as no override.
     */
    private String resolveHighlightKey() {
        String action = getActivity().getIntent().getAction();
        ORiderLog.d(TAG, "actionPrepare, action: " + action);
        if (action == null) {
            return "";
        }

        return switch (action) {
            case HIGHLIGHT_ACTION_ENERGY_SLIP -> HIGHLIGHT_KEY_TYPE_ENERGY_SLIP;
            default -> "";
        };
    }

    /**
     * On success it writes the system setting first, then reads that setting back into the
     * database row, so the row mirrors what the system actually holds. On error it unchecks the
     * switch, and only when disabling failed does it force both stores to 0. A failed enable
     * leaves the stores unchanged. The toast formats the error message into the enable-failed or
     * disable-failed string.
     */
    private void setEnhanceScreenBrightness(Boolean isEnabled) {
        DrasariaManager.getInstance().setEnhanceScreenBrightness(isEnabled, new DrasariaManager.ActionCallback() {
            @Override
            public void onSuccess(FeatureType featureType) {
                // Booleans are stored as 1 for on and 0 for off, matching the == 1 checks in
                // loadSwitchStates.
                List<ConfigItem> entities = new ArrayList<>();
                entities.add(new ConfigItem(SettingKey.AUTO_ENHANCE_SCREEN_BRIGHTNESS, isEnabled ? 1 : 0));
                SettingsHelper.putSystemSettings(context, entities);
                ContentValues values = new ContentValues();
                values.put("auto_enhance_screen_brightness_switch",
                        SettingsHelper.getSystemSetting(context, SettingKey.AUTO_ENHANCE_SCREEN_BRIGHTNESS));
                settingsDbHelper.update(values);
                ObteRoTracker.getInstance().reportSwitchState(FeatureType.EnhanceScreenBrightness, 1, isEnabled);
            }

            @Override
            public void onError(int code, String errorMsg) {
                // The switch is unchecked even when the failed request was to turn it off, so the
                // UI shows off after any error.
                enhanceScreenBrightnessPreference.setChecked(false);
                ObteRoTracker.getInstance().reportSwitchError(FeatureType.EnhanceScreenBrightness, code, isEnabled);
                // When disabling fails, the off state is still written to both the database and
                // the system setting, keeping them consistent with the now-unchecked switch.
                if (!isEnabled) {
                    ContentValues values = new ContentValues();
                    values.put("auto_enhance_screen_brightness_switch", 0);
                    settingsDbHelper.update(values);
                    List<ConfigItem> entities = new ArrayList<>();
                    entities.add(new ConfigItem(SettingKey.AUTO_ENHANCE_SCREEN_BRIGHTNESS, 0));
                    SettingsHelper.putSystemSettings(context, entities);
                }
                // This path uses a long toast, while the other three switches use short ones.
                int messageRes = isEnabled ? StringIds.ENABLE_FAILED : StringIds.DISABLE_FAILED;
                String msg = getString(messageRes, errorMsg);
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same success and error handling as setEnhanceScreenBrightness, applied to the hands-free
     * calling setting and its database column.
     */
    private void setHandsFreeCalling(Boolean isEnabled) {
        DrasariaManager.getInstance().setHandsFreeCalling(isEnabled, new DrasariaManager.ActionCallback() {
            @Override
            public void onSuccess(FeatureType featureType) {
                List<ConfigItem> entities = new ArrayList<>();
                entities.add(new ConfigItem(SettingKey.AUTO_HANDS_FREE_CALLING, isEnabled ? 1 : 0));
                SettingsHelper.putSystemSettings(context, entities);
                ContentValues values = new ContentValues();
                values.put("auto_hands_free_calling_switch",
                        SettingsHelper.getSystemSetting(context, SettingKey.AUTO_HANDS_FREE_CALLING));
                settingsDbHelper.update(values);
                ObteRoTracker.getInstance().reportSwitchState(FeatureType.HandsFreeCalling, 1, isEnabled);
            }

            @Override
            public void onError(int code, String errorMsg) {
                handsFreeCallingPreference.setChecked(false);
                ObteRoTracker.getInstance().reportSwitchError(FeatureType.HandsFreeCalling, code, isEnabled);
                if (!isEnabled) {
                    ContentValues values = new ContentValues();
                    values.put("auto_hands_free_calling_switch", 0);
                    settingsDbHelper.update(values);
                    List<ConfigItem> entities = new ArrayList<>();
                    entities.add(new ConfigItem(SettingKey.AUTO_HANDS_FREE_CALLING, 0));
                    SettingsHelper.putSystemSettings(context, entities);
                }
                int messageRes = isEnabled ? StringIds.ENABLE_FAILED : StringIds.DISABLE_FAILED;
                String msg = getString(messageRes, errorMsg);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same success and error handling as setEnhanceScreenBrightness, applied to the lock-screen
     * setting and its database column.
     */
    private void setLockScreenLongest(Boolean isEnabled) {
        DrasariaManager.getInstance().setLockScreenLongest(isEnabled, new DrasariaManager.ActionCallback() {
            @Override
            public void onSuccess(FeatureType featureType) {
                List<ConfigItem> entities = new ArrayList<>();
                entities.add(new ConfigItem(SettingKey.AUTO_LOCK_SCREEN_LONGEST, isEnabled ? 1 : 0));
                SettingsHelper.putSystemSettings(context, entities);
                ContentValues values = new ContentValues();
                values.put("auto_lock_screen_longest_switch",
                        SettingsHelper.getSystemSetting(context, SettingKey.AUTO_LOCK_SCREEN_LONGEST));
                settingsDbHelper.update(values);
                ObteRoTracker.getInstance().reportSwitchState(FeatureType.LockScreenLongest, 1, isEnabled);
            }

            @Override
            public void onError(int code, String errorMsg) {
                lockScreenLongestPreference.setChecked(false);
                ObteRoTracker.getInstance().reportSwitchError(FeatureType.LockScreenLongest, code, isEnabled);
                if (!isEnabled) {
                    ContentValues values = new ContentValues();
                    values.put("auto_lock_screen_longest_switch", 0);
                    settingsDbHelper.update(values);
                    List<ConfigItem> entities = new ArrayList<>();
                    entities.add(new ConfigItem(SettingKey.AUTO_LOCK_SCREEN_LONGEST, 0));
                    SettingsHelper.putSystemSettings(context, entities);
                }
                int messageRes = isEnabled ? StringIds.ENABLE_FAILED : StringIds.DISABLE_FAILED;
                String msg = getString(messageRes, errorMsg);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Goes through the manager's ring-and-notification call and otherwise mirrors
     * setEnhanceScreenBrightness for the reminder setting and column.
     */
    private void setEnhanceReminder(Boolean isEnabled) {
        DrasariaManager.getInstance().setRingAndNotification(isEnabled, new DrasariaManager.ActionCallback() {
            @Override
            public void onSuccess(FeatureType featureType) {
                List<ConfigItem> entities = new ArrayList<>();
                entities.add(new ConfigItem(SettingKey.ENHANCE_REMINDER, isEnabled ? 1 : 0));
                SettingsHelper.putSystemSettings(context, entities);
                ContentValues values = new ContentValues();
                values.put("enhance_reminder_switch",
                        SettingsHelper.getSystemSetting(context, SettingKey.ENHANCE_REMINDER));
                settingsDbHelper.update(values);
                ObteRoTracker.getInstance().reportSwitchState(FeatureType.EnhanceReminder, 1, isEnabled);
            }

            @Override
            public void onError(int code, String errorMsg) {
                enhanceReminderPreference.setChecked(false);
                ObteRoTracker.getInstance().reportSwitchError(FeatureType.EnhanceReminder, code, isEnabled);
                if (!isEnabled) {
                    ContentValues values = new ContentValues();
                    values.put("enhance_reminder_switch", 0);
                    settingsDbHelper.update(values);
                    List<ConfigItem> entities = new ArrayList<>();
                    entities.add(new ConfigItem(SettingKey.ENHANCE_REMINDER, 0));
                    SettingsHelper.putSystemSettings(context, entities);
                }
                int messageRes = isEnabled ? StringIds.ENABLE_FAILED : StringIds.DISABLE_FAILED;
                String msg = getString(messageRes, errorMsg);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared entry for title refreshes; it uses the fragment context, while the click path passes
     * the preference's context.
     */
    private void queryDeskCardState(ObteRoAppUtils.TwoBooleanCallback callback) {
        ObteRoAppUtils.queryTwoWidgetStates(getContext(), callback);
    }

    /**
     * Sends the shortcut id to the shortcuts package to open that existing shortcut. Nothing
     * happens if the package is not installed.
     */
    private void openAutoShortcut(int autoShortcutId) {
        if (AppInfoUtils.isAppInstalled(context, shortcutsPackage, null)) {
            Intent intent = new Intent();
            intent.setAction("oplus.shortcut.autoshortcut.SKIP_TO_SPECIAL_AUTO_SHORTCUT");
            intent.setPackage(shortcutsPackage);
            intent.putExtra("targetShortcutId", autoShortcutId);
            context.startActivity(intent);
        }
    }

    /**
     * Reads a JSON template from assets, fills it with the page title, and passes it to the
     * shortcuts package to create a new shortcut. Nothing happens if the package is not installed.
     */
    private void createNewAutoShortcut() {
        if (AppInfoUtils.isAppInstalled(context, shortcutsPackage, null)) {
            String text = AssetUtils.readAssetText(context, "xiaobushortcuts.json");
            // String.format substitutes the page title into the template's format specifiers, so
            // the template must contain matching specifiers.
            String shortcutJson = String.format(text, context.getString(StringIds.TITLE));
            Intent intent = new Intent();
            intent.setAction("oplus.shortcut.action.NewAutoShortcut");
            intent.setPackage(shortcutsPackage);
            intent.putExtra("shortcutJson", shortcutJson);
            context.startActivity(intent);
        }
    }

    /**
     * Opens a transparent activity whose REQUEST_TYPE extra asks it to handle an app-widget
     * request; it uses the passed context, not the fragment's.
     */
    public void openAppWidgetDialog(Context context) {
        ORiderLog.i(TAG, "openAppWidgetDialog");
        Intent intent = new Intent(context, EmptyTransparentActivity.class);
        intent.putExtra("REQUEST_TYPE", "REQUEST_APP_WIDGET");
        context.startActivity(intent);
    }

}
