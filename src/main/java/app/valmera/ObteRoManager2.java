/*
 * Turns a group of device features on and off together under one main switch. It keeps a local
 * switch table, system settings, widgets, a foreground service and a midnight alarm in step.
 * turnOnMainSwitch checks the user, notification access and low power mode, then writes every
 * managed setting as 1. It asks DrasariaManager to apply the features stored as on and resets any
 * that fail through revertFailedSwitches. turnOffMainSwitch does the reverse with 0 and stops the
 * service. Messages reach the user as a toast, a transparent activity or a posted event, chosen by
 * foreground state and card type.
 */
package app.valmera;

import tracker.EventTracker;

import database.RecommendCardDialogRecordDao;
import database.SupportAppDao;
import database.SwitchDao;
import database.UseRecordDao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bean.SwitchItem;
import model.ConfigItem;
import reminder.ReminderManager;
import store.AppListStore;
import model.CardType;
import model.FeatureType;
import constant.SettingKey;
import obtero.ObteRoTracker;

import com.oplus.osense.OsenseResEventClient;
import com.oplus.obteRo.DeskCardWidgetProvider;
import com.oplus.obteRo.EmptyTransparentActivity;
import com.oplus.obteRo.StringIds;
import com.oplus.obteRo.NotificationTransparentActivity;
import com.oplus.obteRo.ObteRoApplication;
import com.oplus.obteRo.common.utils.EnergyModeActivityManager;
import com.oplus.obteRo.provider.DeskCardWidget2By2Provider;
import com.oplus.obteRo.provider.DeskCardWidget4By2Provider;
import com.oplus.obteRo.service.ObteRoService;
import com.oplus.wrapper.provider.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.obtero.ObteRoAppUtils;
import app.obtero.helper.AlarmHelper;
import app.obtero.helper.NotificationHelper;
import app.obtero.helper.SettingsHelper;
import app.obtero.helper.SupportAppHelper;

/**
 * One shared instance per process, obtained through getInstance. The cached switch fields are
 * current only after loadSwitchStates has run, so every path that builds switch lists reloads them
 * first.
 */
public class ObteRoManager2 {
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile ObteRoManager2 instance;
    /**
     * Last request Bundle built for the two quick-app card types, either a toast or the recommend
     * dialog; each new request replaces the one before.
     */
    public Bundle pendingBundle;

    private final Context context;
    private final UseRecordDao cardUsedTable;
    private final SwitchDao switchTable;
    private final RecommendCardDialogRecordDao recommendRecordTable;
    private final DrasariaManager switchStateManager;
    private final Handler mainHandler;
    /**
     * Key-value store for the abnormal status codes and the dialog counter read and written below.
     */
    private final EventTracker preferenceStore;

    /**
     * These four feature fields mirror the first switch-table row, with 1 meaning on.
     * loadSwitchStates fills them and buildSwitchConfigs reads them.
     */
    private int autoEnhanceScreenBrightnessSwitch;

    private int autoLockScreenLongestSwitch;

    private int enhanceReminderSwitch;

    private int autoHandsFreeCallingSwitch;
    /**
     * Looked up on the first turnOnMainSwitch call and then reused.
     */
    private UserManager userManager;

    /**
     * Cached main_switch column, refreshed by loadSwitchStates and getMainSwitch; it is 0 until a
     * row is read.
     */
    private int mainSwitch;
    /**
     * Handed to AlarmHelper both when the midnight alarm is set and when it is cancelled.
     */
    private CountDownTimer countDownTimer;
    private final int delayMillis;
    /**
     * Unmodifiable list of five package names, filled in the static initializer at the end of the
     * class.
     */
    private static final List dozeWhitelistPackages;

    /**
     * Builds the DAOs from the given context and binds mainHandler to the main looper, so work
     * posted to it runs on the UI thread whatever thread calls in.
     */
    public ObteRoManager2(Context context) {
        this.autoEnhanceScreenBrightnessSwitch = 0;
        this.autoLockScreenLongestSwitch = 0;
        this.enhanceReminderSwitch = 0;
        this.autoHandsFreeCallingSwitch = 0;
        this.userManager = null;
        this.delayMillis = 1000;
        this.switchTable = new SwitchDao(context);
        this.cardUsedTable = new UseRecordDao(context);
        this.recommendRecordTable = new RecommendCardDialogRecordDao(context);
        this.switchStateManager = DrasariaManager.getInstance();
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.preferenceStore = EventTracker.getInstance(context);
    }

    /**
     * The first caller's context is kept for the life of the process, and contexts passed later
     * are ignored. The inner null check stops two threads that both passed the outer check from
     * each building an instance.
     */
    public static ObteRoManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (ObteRoManager2.class) {
                if (instance == null) {
                    instance = new ObteRoManager2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Joins the second comma-separated field of each support-app entry into one comma-separated
     * string; for example, entries "A,pkg.a" and "B,pkg.b" give "pkg.a,pkg.b". Every entry must
     * contain a comma, or the [1] index throws. The string is written only when it differs from
     * the stored support_apps value, and it is inserted when no row exists.
     */
    private void syncSupportApps() {
        String[] supportAppArray = SupportAppHelper.getSupportApps(this.context);
        StringBuilder packageNames = new StringBuilder();
        for (int i = 0; i < supportAppArray.length; i++) {
            packageNames.append(supportAppArray[i].split(",")[1]);
            if (i != supportAppArray.length - 1) {
                packageNames.append(",");
            }
        }
        Cursor cursor = new SupportAppDao(this.context).queryAll();
        // An existing row is rewritten only when the joined string changed, so an unchanged list
        // causes no provider write.
        if (cursor != null && cursor.moveToFirst()) {
            String oldPackageNames = cursor.getString(cursor.getColumnIndex("support_apps"));
            if (!packageNames.toString().equals(oldPackageNames)) {
                ContentValues values = new ContentValues();
                values.put("support_apps", packageNames.toString());
                updateSupportApps(values);
            }
            cursor.close();
            return;
        }
        // Reached when the cursor is null or has no rows. The string is inserted as a new row even
        // when the support-app array was empty and the string is empty.
        if (cursor != null) {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("support_apps", packageNames.toString());
        insertSupportApps(values);
    }

    private void insertSupportApps(ContentValues values) {
        // Writes through the content resolver to the supportApps URI rather than through
        // SupportAppDao.
        Uri uri = Uri.parse("content://com.oplus.obteRo/supportApps");
        this.context.getContentResolver().insert(uri, values);
    }

    private void updateSupportApps(ContentValues values) {
        Uri uri = Uri.parse("content://com.oplus.obteRo/supportApps");
        // With a null selection the provider decides which rows change; a returned count of 0 is
        // only logged, not retried.
        int num = this.context.getContentResolver().update(uri, values, null, null);
        if (num > 0) {
            Log.d("ObteRoManager", "update breath_mode state success");
        } else {
            Log.e("ObteRoManager", "update breath_mode state failed");
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see it; the
     * state travels as the switch_state extra.
     */
    public void sendMainSwitchBroadcast(boolean switchState) {
        Intent intent = new Intent("rider_mode.main_switch_state");
        intent.putExtra("switch_state", switchState);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Both switch methods skip this for SETTING_PAGE. The intent carries no extras.
     */
    public void sendUpdateUiBroadcast() {
        Log.d("ObteRoManager", "sendUpdateUiBroadcast");
        Intent intent = new Intent("rider_mode_UPDATE_UI");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Stops at the first failed precondition and returns false: a non-system user, missing
     * notification access, or low power mode on, writing 0, 1 or 2 to turn_on_abnormal_status.
     * Otherwise it applies the switches and returns true, even when some features fail and are
     * reset to 0.
     */
    public boolean turnOnMainSwitch(CardType cardType, Handler handler) {
        Log.d("ObteRoManager", "turnOnMainSwitch " + cardType);
        // The doze whitelist update is best effort: NoSuchMethodError covers a client without this
        // method, and any failure is only logged, so turning on goes ahead.
        try {
            OsenseResEventClient client = OsenseResEventClient.getInstance();
            boolean addRes = client.updateDozeWhitelist(context, SupportAppHelper.getWhiteList(context), true);
            Log.d("ObteRoManager", "add Whitelist result : " + addRes);
        } catch (NoSuchMethodError e) {
            Log.e("ObteRoManager", "updateDozeWhitelist method not found! This may be due to:", e);
        } catch (Exception e) {
            Log.e("ObteRoManager", "updateDozeWhitelist error! This may be due to:", e);
        }
        // -1 marks the attempt as started. Each early return and the end of the method write a
        // different value over it.
        this.preferenceStore.putInt("turn_on_abnormal_status", -1);
        if (this.userManager == null) {
            // The lookup result is cached. If it is null, the system user check is skipped.
            this.userManager = (UserManager) this.context.getSystemService(Context.USER_SERVICE);
        }
        if (userManager != null && !userManager.isSystemUser()) {
            Log.d("ObteRoManager", "not system user ,turn on mainSwitch failed");
            Toast.makeText(context, context.getText(StringIds.notSystemUser), Toast.LENGTH_LONG).show();
            this.preferenceStore.putInt("turn_on_abnormal_status", 0);
            return false;
        } else if (!NotificationHelper.isNotificationAccessEnabled(this.context)) {
            Log.d("ObteRoManager", "Notification not Enabled");
            Intent intent = createNotificationIntent(cardType);
            intent.putExtra("counter", this.preferenceStore.getInt("Notification_dialog_time_key") + 1);
            intent.putExtra("mode", "notification");
            intent.putExtra("from", cardType.name());
            this.context.startActivity(intent);
            this.preferenceStore.putInt("turn_on_abnormal_status", 1);
            return false;
        } else {
            // If the low power setting is missing, the exception is logged and mode stays 0, so
            // the switch is allowed to turn on.
            int mode = 0;
            try {
                mode = android.provider.Settings.Global.getInt(this.context.getContentResolver(), Settings.Global.LOW_POWER_MODE);
            } catch (android.provider.Settings.SettingNotFoundException e) {
                Log.e("ObteRoManager", "get low power mode failed");
            }
            if (mode > 0) {
                Log.e("ObteRoManager", "conflict with low power mode , turn on mainSwitch failed");
                showMessage(context, context.getString(StringIds.lowPowerModeConflict), 0, cardType);
                this.preferenceStore.putInt("turn_on_abnormal_status", 2);
                return false;
            }
            // Page type and the all-switch report are recorded before any switch state changes, so
            // they are kept even if a feature later fails.
            ObteRoTracker.getInstance().setPageType(cardType);
            notifyQuickCards(true, cardType);
            // With a missing column, the fields keep their earlier values (0 in a new instance).
            // With no row yet, they are read again from the first-use row stored below.
            loadSwitchStates();
            // Every managed setting, the main switch included, is written as 1 before the features
            // are applied; revertFailedSwitches sets failed ones back to 0.
            SettingsHelper.putSystemSettings(this.context, buildSwitchStates(1));
            // On first use the row is built from the system settings just written, so its columns
            // start at 1. The brightness column takes whatever that setting holds when brightness
            // is not in the list.
            if (this.switchTable.isEmpty()) {
                Log.d("ObteRoManager", "is first user, need to save switch data");
                ContentValues values = new ContentValues();
                values.put("main_switch", SettingsHelper.getSystemSetting(this.context, SettingKey.MAIN_SWITCH));
                values.put("auto_enhance_screen_brightness_switch", SettingsHelper.getSystemSetting(this.context, SettingKey.AUTO_ENHANCE_SCREEN_BRIGHTNESS));
                values.put("auto_lock_screen_longest_switch", SettingsHelper.getSystemSetting(this.context, SettingKey.AUTO_LOCK_SCREEN_LONGEST));
                values.put("enhance_reminder_switch", SettingsHelper.getSystemSetting(this.context, SettingKey.ENHANCE_REMINDER));
                values.put("auto_hands_free_calling_switch", SettingsHelper.getSystemSetting(this.context, SettingKey.AUTO_HANDS_FREE_CALLING));
                this.switchTable.insert(values);
                loadSwitchStates();
            }
            // Only features whose cached field is 1 are requested on. The callback receives the
            // per-feature results and an error message, and it resets the failures.
            this.switchStateManager.handleSwitches(true, cardType, buildSwitchConfigs(), (reverts, errorMessage) -> {
                this.revertFailedSwitches(handler, cardType, reverts, errorMessage);
            });
            // main_switch is stored as 1 however many features failed.
            ContentValues values = new ContentValues();
            values.put("main_switch", 1);
            this.switchTable.update(values);
            // Mode 1 selects the turn-on record in the recommend-dialog check.
            checkRecommendCard(1, cardType);
            sendMainSwitchBroadcast(true);
            if (!cardType.equals(CardType.SETTING_PAGE)) {
                sendUpdateUiBroadcast();
            }
            // The support-app list is refreshed on each turn-on, before the service starts.
            syncSupportApps();
            Intent startServiceIntent = new Intent(this.context, ObteRoService.class);
            // Throwable is caught so a refused foreground-service start does not stop the alarm,
            // widget and store updates that follow.
            try {
                Log.d("ObteRoManager", "------startServiceIntent------" + cardType.name());
                ContextCompat.startForegroundService(this.context, startServiceIntent);
            } catch (Throwable e) {
                Log.e("ObteRoManager", "startForegroundService failed," + e.getMessage());
            }
            // Arms the alarm for the next midnight; turnOffMainSwitch cancels it.
            scheduleNextDayTask();
            DeskCardWidget4By2Provider.refreshWidget(this.context, false);
            DeskCardWidget2By2Provider.updateWidget(this.context, false);
            DeskCardWidgetProvider.updateDeskCard(this.context);
            AppListStore.updateSwitchState(1);
            ReminderManager.getInstance(this.context).markOpened();
            // 1000 is written only if the status still reads -1, so a code stored during the call,
            // such as 1002 from showRecommendDialog, is kept. Both branches return true.
            if (this.preferenceStore.getInt("turn_on_abnormal_status") == -1) {
                this.preferenceStore.putInt("turn_on_abnormal_status", 1000);
                return true;
            }
            return true;
        }
    }

    /**
     * Called only when notification access is missing; the caller adds the extras and starts the
     * activity.
     */
    private Intent createNotificationIntent(CardType cardType) {
        Intent intent = new Intent(this.context, NotificationTransparentActivity.class);
        // These entry points get 268468224 (FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK).
        // The rest get NEW_TASK with FLAG_ACTIVITY_REORDER_TO_FRONT, plus CLEAR_TASK when
        // support_app_fragment_state is 1. Starting an activity from a non-activity context
        // requires NEW_TASK.
        if (cardType == CardType.DESKTOP_WIDGET_CARD_4_BY_2 || cardType == CardType.XIAO_BU_ASSISTANT || cardType == CardType.XIAO_BU_SHORTCUTS) {
            intent.addFlags(268468224);
        } else {
            intent.addFlags(268566528);
            if (EventTracker.getInstance(this.context).getIntOrDefault("support_app_fragment_state", 0) == 1) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }
        return intent;
    }

    /**
     * Only features whose switching failed are reset to 0, in both the switch table and system
     * settings; other feature types are ignored.
     */
    private void revertFailedSwitches(Handler handler, CardType cardType, ArrayList reverts, String errorMessage) {
        ContentValues values = new ContentValues();
        List revertKeys = new ArrayList();
        List revertConfigs = new ArrayList();
        // Each item's feature type selects the table column and setting key to reset, and a
        // successful item adds nothing.
        Iterator it = reverts.iterator();
        while (it.hasNext()) {
            SwitchItem revert = (SwitchItem) it.next();
            switch (revert.getFeatureType()) {
                case HandsFreeCalling:
                    if (!revert.isSuccess()) {
                        Log.d("ObteRoManager", "HandsFreeCalling turn on failed");
                        values.put("auto_hands_free_calling_switch", 0);
                        revertKeys.add("auto_hands_free_calling_switch");
                        revertConfigs.add(new ConfigItem(SettingKey.AUTO_HANDS_FREE_CALLING, 0));
                    }
                    break;
                case EnhanceReminder:
                    if (!revert.isSuccess()) {
                        Log.d("ObteRoManager", "EnhanceReminder turn on failed");
                        values.put("enhance_reminder_switch", 0);
                        revertKeys.add("enhance_reminder_switch");
                        revertConfigs.add(new ConfigItem(SettingKey.ENHANCE_REMINDER, 0));
                    }
                    break;
                case LockScreenLongest:
                    if (!revert.isSuccess()) {
                        Log.d("ObteRoManager", "LockScreenLongest turn on failed");
                        values.put("auto_lock_screen_longest_switch", 0);
                        revertKeys.add("auto_lock_screen_longest_switch");
                        revertConfigs.add(new ConfigItem(SettingKey.AUTO_LOCK_SCREEN_LONGEST, 0));
                    }
                    break;
                case EnhanceScreenBrightness:
                    if (!revert.isSuccess()) {
                        Log.d("ObteRoManager", "EnhanceScreenBrightness turn on failed");
                        values.put("auto_enhance_screen_brightness_switch", 0);
                        revertKeys.add("auto_enhance_screen_brightness_switch");
                        revertConfigs.add(new ConfigItem(SettingKey.AUTO_ENHANCE_SCREEN_BRIGHTNESS, 0));
                    }
                    break;
                default:
                    break;
            }
        }
        // The handler is messaged even when nothing failed: msg.obj is the list of reset column
        // names, and that list may be empty.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.obj = revertKeys;
            handler.sendMessage(msg);
        }
        // The table and settings are written only when at least one feature failed, and both get
        // the same features reset.
        if (!values.isEmpty()) {
            this.switchTable.update(values);
            SettingsHelper.putSystemSettings(this.context, revertConfigs);
        }
        // The message is shown whenever the manager reports one, whether or not any item failed.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            String string = this.context.getString(StringIds.openSwitchFailed, errorMessage);
            showMessage(this.context, string, 0, cardType);
        }
    }

    /**
     * Computes the next local midnight and arms the alarm from the main thread.
     */
    private void scheduleNextDayTask() {
        // Next midnight
        Calendar calendar = Calendar.getInstance();
        // Milliseconds are not cleared, so a call at 14:30:12.345 on day D yields 00:00:00.345 on
        // day D+1. Adding to DAY_OF_MONTH rolls over month and year ends.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long millis = calendar.getTimeInMillis();
        // Posted to mainHandler so AlarmHelper.setAlarm runs on the main looper thread.
        this.mainHandler.post(() -> {
            startTimer(millis);
        });
    }

    /**
     * Passes the countDownTimer field along with the trigger time in epoch milliseconds.
     */
    private void startTimer(long triggerTime) {
        AlarmHelper.setAlarm(this.context, triggerTime, this.countDownTimer);
    }

    /**
     * Takes one of three routes: a toast when the app is in the foreground, a stored Bundle plus a
     * posted event for the two quick-app card types, or a transparent activity for every other
     * case. A duration of 0 equals Toast.LENGTH_SHORT.
     */
    private void showMessage(Context context, String content, int duration, CardType cardType) {
        if (ObteRoApplication.isInForeground()) {
            Log.d("ObteRoManager", "is app foreground");
            // Posting keeps the toast on the main looper whatever thread this runs on.
            this.mainHandler.post(() -> {
                showToast(context, content, duration);
            });
            return;
        }
        if (CardType.DESKTOP_QUICK_APP_CARD_4_BY_2 == cardType || CardType.DESKTOP_QUICK_APP_CARD_2_BY_2 == cardType) {
            Bundle data = new Bundle();
            data.putString("REQUEST_TYPE", "TYPE_SHOW_TOAST");
            data.putString("arg_toast_msg", content);
            // The text goes into both pendingBundle and the event payload; 8011 is the same event
            // id that showRecommendDialog posts.
            this.pendingBundle = data;
            AppListStore.postEvent(8011, content);
            return;
        }
        Intent intent = new Intent(context, EmptyTransparentActivity.class);
        intent.putExtra("REQUEST_TYPE", "TYPE_SHOW_TOAST");
        intent.putExtra("arg_toast_msg", content);
        // Same flag value as the first branch in createNotificationIntent, NEW_TASK | CLEAR_TASK.
        // NEW_TASK is needed because the context need not be an activity.
        intent.setFlags(268468224);
        context.startActivity(intent);
    }

    private static void showToast(Context context, String content, int duration) {
        Toast.makeText(context, content, duration).show();
    }

    /**
     * The query answers through a callback, so the dialog decision happens when that callback
     * fires, with state and cardType passed through unchanged.
     */
    private void checkRecommendCard(Integer state, CardType cardType) {
        ObteRoAppUtils.queryWidget4By2Or2By2(this.context, isAdd -> {
            showRecommendDialog(state, cardType, isAdd);
        });
    }

    /**
     * The dialog is considered only when add is false, the used table has no rows and the record
     * cursor is not null. With mode 1 it shows unless turnOnRecommendRecord is 1, and with mode 0
     * unless turnOffRecommendRecord is 1. For example, mode 0 with turnOff 0 shows it, while mode
     * 1 with turnOn 1 does not.
     */
    private void showRecommendDialog(Integer mode, CardType cardType, boolean add) {
        Log.i("ObteRoManager", "is add Card :" + add);
        if (!add) {
            boolean used = this.cardUsedTable.hasRecords();
            Log.i("ObteRoManager", "is used :" + used);
            if (!used) {
                Cursor cursor = this.recommendRecordTable.queryAll();
                if (cursor != null) {
                    try {
                        // Stays true when there is no row or either column is missing, so by
                        // default the dialog is shown.
                        boolean shouldRecommend = true;
                        if (cursor.moveToFirst()) {
                            int turnOnRecommendRecordIndex = cursor.getColumnIndex("turnOnRecommendRecord");
                            int turnOffRecommendRecordIndex = cursor.getColumnIndex("turnOffRecommendRecord");
                            if (turnOnRecommendRecordIndex != -1 && turnOffRecommendRecordIndex != -1) {
                                int turnOnRecommendRecord = cursor.getInt(turnOnRecommendRecordIndex);
                                int turnOffRecommendRecord = cursor.getInt(turnOffRecommendRecordIndex);
                                Log.d("ObteRoManager", "mode : " + mode + " , turnOnRecommendRecord :" + turnOnRecommendRecord + " , turnOffRecommendRecord:" + turnOffRecommendRecord);
                                // For mode 1 this sets the flag from the turn-on record; the next
                                // check can only raise it, and only for mode 0.
                                shouldRecommend = mode.intValue() == 1 && turnOnRecommendRecord != 1;
                                if (mode.intValue() == 0 && turnOffRecommendRecord != 1) {
                                    shouldRecommend = true;
                                }
                            }
                        } else {
                            Log.d("ObteRoManager", "mode : " + mode + ",with no recommend record");
                        }
                        if (shouldRecommend) {
                            Bundle data = new Bundle();
                            data.putInt("switchMode", mode.intValue());
                            data.putString("REQUEST_TYPE", "CARD_RECOMMEND_DIALOG");
                            if (!CardType.DESKTOP_QUICK_APP_CARD_4_BY_2.equals(cardType) && !CardType.DESKTOP_QUICK_APP_CARD_2_BY_2.equals(cardType)) {
                                // For this card type no dialog is started. 1002 goes to the status
                                // key of the current mode and the method returns.
                                if (CardType.XIAO_BU_ASSISTANT.equals(cardType)) {
                                    if (mode.intValue() == 1) {
                                        this.preferenceStore.putInt("turn_on_abnormal_status", 1002);
                                    } else {
                                        this.preferenceStore.putInt("turn_off_abnormal_status", 1002);
                                    }
                                    // This return, like the one after the quick-app event, skips
                                    // the is_used insert at the end of the method.
                                    return;
                                }
                                Intent intent = new Intent(this.context, EmptyTransparentActivity.class);
                                intent.putExtras(data);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // CLEAR_TASK is added for the notification bar and whenever
                                // support_app_fragment_state is 1; either condition alone is
                                // enough.
                                if (cardType.equals(CardType.NOTIFICATION_BAR)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }
                                if (EventTracker.getInstance(this.context).getIntOrDefault("support_app_fragment_state", 0) == 1) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }
                                this.context.startActivity(intent);
                            } else {
                                // Quick-app cards get the dialog request through pendingBundle and
                                // an event with an empty payload instead of an activity.
                                AppListStore.postEvent(8011, "");
                                this.pendingBundle = data;
                                return;
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        // The first turn-off stores a marker row, so later calls find hasRecords true and skip the
        // dialog. Turn-on never writes this row.
        if (mode.intValue() == 0 && !this.cardUsedTable.hasRecords()) {
            ContentValues values = new ContentValues();
            values.put("is_used", 1);
            this.cardUsedTable.insert(values);
        }
    }

    /**
     * Only reports the error. Unlike the turn-on path, nothing is reset, so the table and settings
     * keep the 0 already written.
     */
    private void onCloseSwitchFailed(CardType cardType, ArrayList reverts, String errorMessage) {
        if (errorMessage != null && !errorMessage.isEmpty()) {
            Log.e("ObteRoManager", "close switch failed : " + errorMessage);
            String string = this.context.getString(StringIds.closeSwitchFailed, errorMessage);
            showMessage(this.context, string, 0, cardType);
        }
    }

    /**
     * Reports the all-switch change only for the eight listed card types; any other type, such as
     * SETTING_PAGE, reports nothing. The non-short-circuit | evaluates every comparison, and none
     * of them has side effects.
     */
    private void notifyQuickCards(boolean isOpen, CardType cardType) {
        if ((cardType == CardType.DESKTOP_WIDGET_CARD_4_BY_2) | (cardType == CardType.DESKTOP_WIDGET_CARD_2_BY_2) | (cardType == CardType.DESKTOP_QUICK_APP_CARD_4_BY_2) | (cardType == CardType.DESKTOP_QUICK_APP_CARD_2_BY_2) | (cardType == CardType.NOTIFICATION_BAR) | (cardType == CardType.CONTROLLER_CENTER) | (cardType == CardType.XIAO_BU_ASSISTANT) | (cardType == CardType.XIAO_BU_SHORTCUTS)) {
            ObteRoTracker.getInstance().reportSwitch(FeatureType.AllSwitch, isOpen);
        }
    }

    /**
     * Needs loadSwitchStates first, since each item is on only when its cached field is 1.
     * Brightness is added last and only when the device check allows it, the same check
     * buildSwitchStates uses.
     */
    private ArrayList buildSwitchConfigs() {
        SwitchItem autoEnhanceScreenBrightness = new SwitchItem(FeatureType.EnhanceScreenBrightness, this.autoEnhanceScreenBrightnessSwitch == 1);
        SwitchItem autoLockScreenLongest = new SwitchItem(FeatureType.LockScreenLongest, this.autoLockScreenLongestSwitch == 1);
        SwitchItem enhancedReminder = new SwitchItem(FeatureType.EnhanceReminder, this.enhanceReminderSwitch == 1);
        SwitchItem autoHandsFreeCalling = new SwitchItem(FeatureType.HandsFreeCalling, this.autoHandsFreeCallingSwitch == 1);
        ArrayList switchItems = new ArrayList();
        switchItems.add(autoLockScreenLongest);
        switchItems.add(enhancedReminder);
        switchItems.add(autoHandsFreeCalling);
        if (ObteRoAppUtils.isAutoEnhanceScreenBrightnessEnabled()) {
            switchItems.add(autoEnhanceScreenBrightness);
        }
        return switchItems;
    }

    /**
     * Every entry carries the same state, so turning on sets each managed setting to 1 and turning
     * off sets it to 0.
     */
    private List buildSwitchStates(int state) {
        List items = new ArrayList();
        items.add(new ConfigItem(SettingKey.MAIN_SWITCH, Integer.valueOf(state)));
        items.add(new ConfigItem(SettingKey.AUTO_LOCK_SCREEN_LONGEST, Integer.valueOf(state)));
        items.add(new ConfigItem(SettingKey.ENHANCE_REMINDER, Integer.valueOf(state)));
        items.add(new ConfigItem(SettingKey.AUTO_HANDS_FREE_CALLING, Integer.valueOf(state)));
        if (ObteRoAppUtils.isAutoEnhanceScreenBrightnessEnabled()) {
            items.add(new ConfigItem(SettingKey.AUTO_ENHANCE_SCREEN_BRIGHTNESS, Integer.valueOf(state)));
        }
        return items;
    }

    /**
     * Reads only the first row, and a missing column leaves its field unchanged. With no rows,
     * every field keeps its earlier value. The cursor is used without a null check, so queryAll
     * must return one.
     */
    private void loadSwitchStates() {
        Cursor cursor = this.switchTable.queryAll();
        if (cursor.moveToFirst()) {
            int mainSwitchIndex = cursor.getColumnIndex("main_switch");
            if (mainSwitchIndex > -1) {
                this.mainSwitch = cursor.getInt(mainSwitchIndex);
                Log.d("ObteRoManager", "get mainSwitch :" + this.mainSwitch);
            }
            int autoEnhanceScreenBrightnessSwitchIndex = cursor.getColumnIndex("auto_enhance_screen_brightness_switch");
            if (autoEnhanceScreenBrightnessSwitchIndex > -1) {
                this.autoEnhanceScreenBrightnessSwitch = cursor.getInt(autoEnhanceScreenBrightnessSwitchIndex);
                Log.d("ObteRoManager", "get autoEnhanceScreenBrightnessSwitch :" + this.autoEnhanceScreenBrightnessSwitch);
            }
            int autoLockScreenLongestSwitchIndex = cursor.getColumnIndex("auto_lock_screen_longest_switch");
            if (autoLockScreenLongestSwitchIndex > -1) {
                this.autoLockScreenLongestSwitch = cursor.getInt(autoLockScreenLongestSwitchIndex);
                Log.d("ObteRoManager", "get autoLockScreenLongestSwitch :" + this.autoLockScreenLongestSwitch);
            }
            int enhanceReminderSwitchIndex = cursor.getColumnIndex("enhance_reminder_switch");
            if (enhanceReminderSwitchIndex > -1) {
                this.enhanceReminderSwitch = cursor.getInt(enhanceReminderSwitchIndex);
                Log.d("ObteRoManager", "get enhanceReminderSwitch :" + this.enhanceReminderSwitch);
            }
            int autoHandsFreeCallingSwitchIndex = cursor.getColumnIndex("auto_hands_free_calling_switch");
            if (autoHandsFreeCallingSwitchIndex > -1) {
                this.autoHandsFreeCallingSwitch = cursor.getInt(autoHandsFreeCallingSwitchIndex);
                Log.d("ObteRoManager", "get autoHandsFreeCallingSwitch :" + this.autoHandsFreeCallingSwitch);
            }
        }
        cursor.close();
    }

    /**
     * Re-reads main_switch on each call. With no row or column, it returns the last cached value,
     * which is 0 in a new instance.
     */
    public int getMainSwitch() {
        Cursor cursor = this.switchTable.queryAll();
        if (cursor.moveToFirst()) {
            int mainSwitchIndex = cursor.getColumnIndex("main_switch");
            if (mainSwitchIndex > -1) {
                this.mainSwitch = cursor.getInt(mainSwitchIndex);
            }
        }
        cursor.close();
        Log.d("ObteRoManager", "get mainSwitch : " + this.mainSwitch);
        return this.mainSwitch;
    }

    /**
     * Has no preconditions and never returns early. It always writes 0 to every managed setting
     * and to main_switch, then stops the service and cancels the alarm.
     */
    public void turnOffMainSwitch(CardType cardType) {
        Log.d("ObteRoManager", "turnOffMainSwitch " + cardType);
        try {
            OsenseResEventClient client = OsenseResEventClient.getInstance();
            boolean removeRes = client.updateDozeWhitelist(context, SupportAppHelper.getWhiteList(context), false);
            Log.d("ObteRoManager", "remove Whitelist result : " + removeRes);
        } catch (NoSuchMethodError e) {
            Log.e("ObteRoManager", "updateDozeWhitelist method not found! This may be due to:", e);
        } catch (Exception e) {
            Log.e("ObteRoManager", "updateDozeWhitelist error! This may be due to:", e);
        }
        // -1 marks the start. It becomes 1000 at the end unless a code such as 1002 was written in
        // between.
        this.preferenceStore.putInt("turn_off_abnormal_status", -1);
        ObteRoTracker.getInstance().setPageType(cardType);
        notifyQuickCards(false, cardType);
        EventTracker sp = EventTracker.getInstance(this.context);
        // Fields are reloaded so buildSwitchConfigs lists the features stored as on, and those are
        // the ones asked to turn off.
        loadSwitchStates();
        SettingsHelper.putSystemSettings(this.context, buildSwitchStates(0));
        // Failures while turning off are only reported through onCloseSwitchFailed, never reset.
        this.switchStateManager.handleSwitches(false, cardType, buildSwitchConfigs(), (switchItems, message) -> {
            onCloseSwitchFailed(cardType, switchItems, message);
        });
        ContentValues values = new ContentValues();
        values.put("main_switch", 0);
        this.switchTable.update(values);
        checkRecommendCard(0, cardType);
        sendMainSwitchBroadcast(false);
        if (!cardType.equals(CardType.SETTING_PAGE)) {
            sendUpdateUiBroadcast();
        }
        Log.d("ObteRoManager", "------stopServiceIntent------" + cardType.name());
        Intent serviceIntent = new Intent(this.context, ObteRoService.class);
        // stopService on a service that is not running has no effect, so this is safe to reach
        // without a matching start.
        this.context.stopService(serviceIntent);
        EnergyModeActivityManager.clearActivity("WorkbenchActivity");
        AlarmHelper.cancelTimer(this.countDownTimer);
        DeskCardWidget4By2Provider.refreshWidget(this.context, false);
        DeskCardWidget2By2Provider.updateWidget(this.context, false);
        DeskCardWidgetProvider.updateDeskCard(this.context);
        AppListStore.updateSwitchState(0);
        if (sp.getInt("turn_off_abnormal_status") == -1) {
            sp.putInt("turn_off_abnormal_status", 1000);
        }
    }

    static {
        // The five names are wrapped in an unmodifiable view, so code reading
        // dozeWhitelistPackages cannot add or remove entries.
        List arrayList = new ArrayList();
        arrayList.add("me.ele.hbdteam");
        arrayList.add("com.dada.mobile.android");
        arrayList.add("com.sfexpress.knight");
        arrayList.add("com.ishansong");
        arrayList.add("com.slkj.paotui.worker");
        dozeWhitelistPackages = Collections.unmodifiableList(arrayList);
    }
}
