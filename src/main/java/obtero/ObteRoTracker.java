/*
 * Turns feature-switch changes, clicks, page changes and switch errors into analytics events. Each
 * report method builds a string map and passes it through sendEvent to StatisticsSdk.onEvent under
 * one of two event ids. One lazily created instance keeps shared page state in pageType,
 * currentPage and cardPage. setPageType, updatePage and the click helpers write that state, and
 * later click and exception events read it. init must run first because it supplies the Context
 * and the SwitchTimeDao. Switch states reported on channel 3 are stored in preferences instead of
 * being sent, and repushShutDownEvents, called from init, sends and clears them later.
 */
package obtero;

import database.SwitchTimeDao;
import database.SwitchDao;

import app.obtero.PreferenceUtils;

import statistics.StatisticsConfig;
import statistics.StatisticsSdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import model.CardType;
import model.FeatureType;

public class ObteRoTracker {
    /**
     * These are the ids passed to StatisticsSdk.onEvent. The main id carries click, page,
     * runtime-state and workbench events; the exception id is used only by reportException.
     */
    private final String mainEventId = "13970201";
    private final String exceptionEventId = "13970202";
    private final String thirdEventId = "13970203";
    private final String clickEventName = "rider_mode_click_event";
    private final String pageEventName = "rider_mode_page_event";
    private final String runtimeStateEventName = "rider_mode_runtime_state_event";
    private final String exceptionEventName = "rider_mode_exception_event";
    /**
     * These are the parameter keys shared by the click, page, runtime-state and exception maps.
     * The workbench methods use their own literal keys instead.
     */
    private final String currentPageKey = "current_page";
    private final String clickObjectKey = "click_object";
    private final String fromPageKey = "from_page";
    private final String runStateKey = "run_state";
    private final String switchCodeKey = "switch_code";
    private final String channelKey = "channel";
    private final String durationKey = "duration";
    private final String exceptionPageKey = "exception_page";
    private final String exceptionTypeKey = "exception_type";
    private final String exceptionCodeKey = "exception_code";
    private final String exceptionCountKey = "exception_count";
    /**
     * updatePage assigns these values to cardPage. setPageType writes the same bar strings as
     * literals, so both places must keep identical spelling or one source produces two page names.
     */
    private final String settingsValue = "settings";
    private final String notificationBarValue = "notificaiton_bar";
    private final String controllerBarValue = "controller_bar";
    /**
     * Guards the lazy creation of the singleton in getInstance.
     */
    private static final Object lock = new Object();
    private static ObteRoTracker instance;
    /**
     * Set only by init. Every sendEvent and PreferenceUtils call reads it, so it is null until
     * init has run.
     */
    private Context context;
    /**
     * Holds the source page name used as from_page by updatePage. setPageType leaves it unchanged
     * for SETTING_PAGE and for the non-card types.
     */
    private String cardPage;
    /**
     * Created by init. The three-argument reportSwitchState dereferences it, so calling that
     * method before init fails.
     */
    private SwitchTimeDao durationStore;
    /**
     * The page attached to click and exception events. reportClick fills in "rider_setting" when
     * it is null, but reportException sends whatever it holds, null included.
     */
    private String currentPage;
    /**
     * Starts as SETTING_PAGE. getSourceCode falls back to it when called with null.
     */
    private CardType pageType;
    private String TAG = "StatisticsEvent";

    private ObteRoTracker() {
        this.pageType = CardType.SETTING_PAGE;
    }

    /**
     * Every call synchronizes on lock, so concurrent first callers still create only one instance.
     */
    public static ObteRoTracker getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ObteRoTracker();
            }
            return instance;
        }
    }

    /**
     * The order matters: context must be set before repushShutDownEvents reads preferences through
     * it, and durationStore must exist before any switch state is reported.
     */
    public void init(Context context) {
        this.context = context;
        StatisticsSdk.init(context, new StatisticsConfig.Builder().build());
        durationStore = new SwitchTimeDao(context);
        getInstance().repushShutDownEvents();
    }

    /**
     * Picks the click object from the feature and the direction, then sends it as an ordinary
     * click on the current page. For example, (HandsFreeCalling, false) sends
     * "auto_speaker_phone_switch_close". A feature with no case here, such as PowerSaveMode,
     * leaves clickObject null and sends a null click_object.
     */
    public void reportSwitch(FeatureType featureType, boolean open) {
        String clickObject = null;
        if (open) {
            switch (featureType) {
                case AllSwitch:
                    clickObject = "main_switch_open";
                    break;
                case LockScreenLongest:
                    clickObject = "screen_locked_longest_switch_open";
                    break;
                case EnhanceScreenBrightness:
                    clickObject = "enhanced_brightness_switch_open";
                    break;
                case HandsFreeCalling:
                    clickObject = "auto_speaker_phone_switch_open";
                    break;
                case EnhanceReminder:
                    clickObject = "enhanced_reminder_switch_open";
                    break;
            }
        } else {
            switch (featureType) {
                case AllSwitch:
                    clickObject = "main_switch_close";
                    break;
                case LockScreenLongest:
                    clickObject = "screen_locked_longest_switch_close";
                    break;
                case EnhanceScreenBrightness:
                    clickObject = "enhanced_brightness_switch_close";
                    break;
                case HandsFreeCalling:
                    clickObject = "auto_speaker_phone_switch_close";
                    break;
                case EnhanceReminder:
                    clickObject = "enhanced_reminder_switch_close";
                    break;
            }
        }
        this.reportClick(clickObject);
    }

    /**
     * Sends an exception event whose type comes from the feature and direction. Open types are
     * even and each close type is one higher, for example 5004 and 5005 for brightness. Features
     * without a case keep "-1". The error number is translated by mapErrorCode, so
     * (EnhanceScreenBrightness, -6, true) yields type "5004" and code "1004".
     */
    public void reportSwitchError(FeatureType featureType, int error, boolean open) {
        String exceptionType = "-1";
        if (open) {
            switch (featureType) {
                case AllSwitch:
                    exceptionType = "5002";
                    break;
                case LockScreenLongest:
                    exceptionType = "5006";
                    break;
                case EnhanceScreenBrightness:
                    exceptionType = "5004";
                    break;
                case HandsFreeCalling:
                    exceptionType = "5008";
                    break;
                case EnhanceReminder:
                    exceptionType = "5010";
                    break;
            }

        } else {
            switch (featureType) {
                case AllSwitch:
                    exceptionType = "5003";
                    break;
                case LockScreenLongest:
                    exceptionType = "5007";
                    break;
                case EnhanceScreenBrightness:
                    exceptionType = "5005";
                    break;
                case HandsFreeCalling:
                    exceptionType = "5009";
                    break;
                case EnhanceReminder:
                    exceptionType = "5011";
                    break;
            }
        }
        this.reportException(exceptionType, this.mapErrorCode(error));
    }

    /**
     * Maps the feature to a switch code from 1000 to 1005 and to its duration key in
     * SwitchTimeDao. A feature without a case keeps code -1 and a null key. An on event records
     * the state and reports duration 0, while an off event reports the elapsed seconds read for
     * that key. For example, LockScreenLongest turned off on channel 1 sends switch_code "1002"
     * with its elapsed seconds.
     */
    public void reportSwitchState(FeatureType featureType, int channel, boolean state) {
        String switchTimeKey = null;
        int switchCode = -1;
        switch (featureType) {
            case AllSwitch:
                switchCode = 1000;
                switchTimeKey = SwitchTimeDao.MAIN_SWITCH_KEY;
                break;
            case EnhanceScreenBrightness:
                switchCode = 1001;
                switchTimeKey = SwitchTimeDao.AUTO_ENHANCE_SCREEN_BRIGHTNESS_SWITCH_KEY;
                break;
            case LockScreenLongest:
                switchCode = 1002;
                switchTimeKey = SwitchTimeDao.AUTO_LOCK_SCREEN_LONGEST_SWITCH_KEY;
                break;
            case HandsFreeCalling:
                switchCode = 1003;
                switchTimeKey = SwitchTimeDao.AUTO_HANDS_FREE_CALLING_SWITCH_KEY;
                break;
            case EnhanceReminder:
                switchCode = 1004;
                switchTimeKey = SwitchTimeDao.ENHANCE_REMINDER_SWITCH_KEY;
                break;
            case PowerSaveMode:
                switchCode = 1005;
                switchTimeKey = SwitchTimeDao.POWER_SAVE_MODE_SWITCH_KEY;
                break;
        }

        // Only an on event writes state 1 to the store; an off event reads elapsed seconds for the
        // same key instead of writing.
        if (state) {
            durationStore.saveSwitchState(switchTimeKey, 1);
        }

        long duration = 0;
        if (!state) {
            duration = durationStore.getSwitchElapsedSeconds(switchTimeKey);
            Log.i(TAG, "durationTime: " + duration);
        }
        if (channel == 3) { // shutdown: keep the duration so it is re-pushed on the next start
            // Channel 3 is what getSourceCode returns for SHUT_DOWN. Each switch code keeps its own
            // duration, so the re-push sends only the switches reported here, each with its own.
            PreferenceUtils.putLong(context, "durationTime" + switchCode, duration);
            PreferenceUtils.putBoolean(context, "shutDown", true);
        } else {
            // Every channel other than 3 is sent at once; the channel is sent as its decimal
            // string.
            this.reportRuntimeState(String.valueOf(switchCode), String.valueOf(channel), state, duration);
        }
    }

    /**
     * Card, assistant and bar types set currentPage and cardPage to the same name. SETTING_PAGE
     * sets only currentPage. Any other type, such as SHUT_DOWN, changes neither page field but
     * still replaces pageType, which getSourceCode(null) reads afterwards.
     */
    public void setPageType(CardType pageType) {
        this.pageType = pageType;
        switch (pageType) {
            case DESKTOP_WIDGET_CARD_2_BY_2:
                currentPage = cardPage = "desktop_car_widget_2*2";
                break;
            case DESKTOP_WIDGET_CARD_4_BY_2:
                currentPage = cardPage = "desktop_car_widget_4*2";
                break;
            case DESKTOP_QUICK_APP_CARD_4_BY_2:
                currentPage = cardPage = "quick_app_card_4*2";
                break;
            case DESKTOP_QUICK_APP_CARD_2_BY_2:
                currentPage = cardPage = "quick_app_card_2*2";
                break;
            case XIAO_BU_ASSISTANT:
                currentPage = cardPage =  "xiaobu_assistant";
                break;
            case XIAO_BU_SHORTCUTS:
                currentPage = cardPage = "xiaobu_shortcuts";
                break;
            case SETTING_PAGE:
                currentPage = "rider_setting";
                break;
            case NOTIFICATION_BAR:
                currentPage = cardPage = "notificaiton_bar";
                break;
            case CONTROLLER_CENTER:
                currentPage = cardPage = "controller_bar";
                break;
        }
    }

    /**
     * Returns the channel number used by reportSwitchState. A null argument uses the stored
     * pageType, so after setPageType(BOOT_COMPLETED), getSourceCode(null) returns 7. All UI
     * sources and unlisted types give 1, SHUT_DOWN gives 3, BREATH_MODE_CONFLICT gives 8 and
     * BATTERY_SAVER_CONFLICT gives 9.
     */
    public int getSourceCode(CardType pageType) {
        if (pageType == null) {
            pageType = this.pageType;
        }
        switch (pageType) {
            case DESKTOP_QUICK_APP_CARD_4_BY_2:
            case DESKTOP_WIDGET_CARD_4_BY_2:
            case DESKTOP_QUICK_APP_CARD_2_BY_2:
            case DESKTOP_WIDGET_CARD_2_BY_2:
                return 1;
            case SHUT_DOWN:
                return 3;
            case XIAO_BU_ASSISTANT:
            case XIAO_BU_SHORTCUTS:
            case CONTROLLER_CENTER:
            case NOTIFICATION_BAR:
                return 1;
            case BOOT_COMPLETED:
                return 7;
            case BATTERY_SAVER_CONFLICT:
                return 9;
            case BREATH_MODE_CONFLICT:
                return 8;
            case SETTING_PAGE:
            default:
                return 1;
        }
    }


    /**
     * Changes only the page later clicks and exceptions carry; it sends no event.
     */
    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * pageType must be non-null because its ordinal is read. The card page is chosen by the enum
     * constant's position, so reordering CardType changes the result, and an unlisted ordinal
     * leaves cardPage as it was. For example, a type at position 2 with currentPage
     * "rider_setting" sends a page event from "settings" to "rider_setting".
     */
    public void updatePage(CardType pageType, String currentPage) {
        this.currentPage = currentPage;
        // matched by the declaration position of the card type
        switch (pageType.ordinal()) {
            case 3:
                cardPage = "desktop_car_widget_4*2";
                break;
            case 4:
                cardPage = "desktop_car_widget_2*2";
                break;
            case 10:
                cardPage = controllerBarValue;
                break;
            case 11:
                cardPage = notificationBarValue;
                break;
            case 2:
                cardPage = settingsValue;
                break;
            case 9:
                cardPage = "recommendation";
                break;
        }
        // When the new page is "recommendation", from_page is sent as an empty string rather than
        // the held card page.
        if ("recommendation".equals(currentPage)) {
            this.reportPageChange("", this.currentPage);
        } else {
            this.reportPageChange(cardPage, this.currentPage);
        }

    }

    /**
     * Reloads every stored switch and reports each one that is on through the three-argument
     * overload, starting with the main switch. Nothing is reported when the main switch is off,
     * even if sub-switches are stored as on. The given context is used only for SwitchDao; events
     * still go through the field context. With channel 3 these calls are stored in preferences
     * instead of being sent.
     */
    public void reportSwitchState(Context context, int channel) {
        SwitchDao switchDao = new SwitchDao(context);
        switchDao.loadSwitches();

        if (switchDao.getMainSwitch() == 1) {
            this.reportSwitchState(FeatureType.AllSwitch, channel, true);

            // 自动增亮屏幕亮度
            if (switchDao.getAutoEnhanceScreenBrightnessSwitch() == 1) {
                this.reportSwitchState(FeatureType.EnhanceScreenBrightness, channel, true);
            }

            if (switchDao.getAutoLockScreenLongestSwitch() == 1) {
                this.reportSwitchState(FeatureType.LockScreenLongest, channel, true);
            }
            if (switchDao.getEnhanceReminderSwitch() == 1) {
                this.reportSwitchState(FeatureType.EnhanceReminder, channel, true);
            }
            // 来电自动免提
            if (switchDao.getAutoHandsFreeCallingSwitch() == 1) {
                this.reportSwitchState(FeatureType.HandsFreeCalling, channel, true);
            }
        }

    }

    /**
     * A Java switch on a null String throws NullPointerException, so clickObject must be non-null.
     * The two card objects listed here also replace currentPage for every later click and
     * exception; other objects keep the current page.
     */
    public void reportCardClick(final String clickObject) {
        switch (clickObject) {
            case "click_card_weather":
            case "click_card_recharge":
                this.currentPage = "desktop_car_widget_4*2";
        }
        this.reportClick(clickObject);
    }

    /**
     * The page change persists, so later clicks and exceptions also carry "workbench_setting"
     * until something sets a different page.
     */
    public void reportWorkbenchClick(final String clickObject) {
        this.currentPage = "workbench_setting";
        this.reportClick(clickObject);
    }

    /**
     * Sends a fixed page event that ignores currentPage and cardPage.
     */
    public void reportSupportPage() {
        Map<String, String> params = new HashMap();
        params.put("from_page", "rider_setting");
        params.put("current_page", "support_app");
        this.sendEvent(context, mainEventId, pageEventName, params);
    }

    /**
     * Runs only when the shutDown flag is set. It checks switch codes 1000 through 1004, where -1
     * means nothing was stored and 0 is still sent. Each stored duration is sent as run_state 0 on
     * channel "3", whatever state was first reported, and its key is removed. For example, a
     * stored durationTime1000 of 120 sends switch_code "1000" with duration "120". The flag is
     * cleared last, along with the bare "durationTime" key.
     */
    public void repushShutDownEvents() {
        boolean hasShutDownEvent = PreferenceUtils.getBoolean(context, "shutDown", false);
        if (hasShutDownEvent) {
            for (int switchCode = 1000; switchCode <= 1004; switchCode++) {
                long duration = PreferenceUtils.getLong(context, "durationTime" + switchCode, -1);
                Log.i(TAG, "rePushShutDownEvent:" + duration);
                if (duration >= 0) {
                    this.reportRuntimeState(String.valueOf(switchCode), String.valueOf(3), false, duration);
                    PreferenceUtils.remove(context, "durationTime" + switchCode);
                }
            }
            PreferenceUtils.remove(context, "shutDown");
            PreferenceUtils.remove(context, "durationTime");
        }
    }

    /**
     * The workbench events below use their own event names and literal parameter keys, and they do
     * not touch page state.
     */
    public void reportWorkbenchAppOpen(String packageName) {
        Map<String, String> params = new HashMap();
        params.put("packageName", packageName);
        this.sendEvent(context, mainEventId, "event_obtero_workbench_app_open", params);
    }

    /**
     * The flag is sent as the string "true" or "false", as in the two methods that follow.
     */
    public void reportWorkbenchEnable(boolean enable) {
        Map<String, String> params = new HashMap();
        params.put("enable", enable ? "true" : "false");
        this.sendEvent(context, mainEventId, "event_obtero_workbench_enable", params);
    }

    public void reportScreenshotTaskbarEnable(boolean enable) {
        Map<String, String> params = new HashMap();
        params.put("enable", enable ? "true" : "false");
        this.sendEvent(context, mainEventId, "event_obtero_workbench_screenshot_taskbar_enable", params);
    }

    public void reportAppSlip(boolean enable) {
        Map<String, String> params = new HashMap();
        params.put("enable", enable ? "true" : "false");
        this.sendEvent(context, mainEventId, "event_obtero_workbench_app_slip_enable", params);
    }

    /**
     * Both values may be empty or null; they are placed into the map as given.
     */
    private void reportPageChange(String fromPage, String currentPage) {
        Map<String, String> params = new HashMap();
        params.put(fromPageKey, fromPage);
        params.put(currentPageKey, currentPage);
        this.sendEvent(context, mainEventId, pageEventName, params);
    }


    /**
     * A null page is defaulted and stored, so the default also applies to later exception events.
     */
    public void reportClick(String clickObject) {
        Map<String, String> params = new HashMap();
        if (this.currentPage == null) {
            this.currentPage = "rider_setting";
        }
        params.put(currentPageKey, this.currentPage);
        params.put(clickObjectKey, clickObject);
        this.sendEvent(context, mainEventId, clickEventName, params);
    }

    /**
     * All values are sent as strings: run_state is "1" or "0", and the duration is the decimal
     * form of the long.
     */
    private void reportRuntimeState(String switchCode, String channel, boolean state, long totalDuration) {
        Map<String, String> params = new HashMap();
        params.put(runStateKey, String.valueOf(state ? 1 : 0));
        params.put(switchCodeKey, switchCode);
        params.put(channelKey, channel);
        params.put(durationKey, String.valueOf(totalDuration));
        this.sendEvent(context, mainEventId, runtimeStateEventName, params);
    }

    /**
     * exception_count is always sent as "0", and the event goes under the exception id rather than
     * the main id.
     */
    private void reportException(String exceptionType, String exceptionCode) {
        Map<String, String> params = new HashMap();
        params.put(exceptionPageKey, this.currentPage);
        params.put(exceptionTypeKey, exceptionType);
        params.put(exceptionCodeKey, exceptionCode);
        params.put(exceptionCountKey, "0");
        this.sendEvent(context, exceptionEventId, exceptionEventName, params);
    }

    /**
     * Groups the error numbers into four codes. -9 gives 1001 and -10000 gives 1003. -5, -6, -7,
     * -11, -12 and -17 give 1004. Everything else, including 0 and any positive number, gives
     * 1002, so -12 returns "1004" and 4 returns "1002".
     */
    private String mapErrorCode(int errorCode) {
        int exceptionCode;
        switch (errorCode) {
            case -9:
                exceptionCode = 1001;
                break;
            case -7:
            case -6:
            case -5:
                exceptionCode = 1004;
                break;
            case -17:
                exceptionCode = 1004;
                break;
            case -3:
            case -2:
            case -1:
                exceptionCode = 1002;
                break;
            case -14:
            case -13:
                exceptionCode = 1002;
                break;
            case -12:
            case -11:
                exceptionCode = 1004;
                break;
            case -10000:
                exceptionCode = 1003;
                break;
            default:
                exceptionCode = 1002;
        }

        return String.valueOf(exceptionCode);
    }


    /**
     * The event is logged before it is sent. Every caller in this class passes the field context
     * and a newly built, non-null map.
     */
    private void sendEvent(Context context, String eventId, String eventName, Map<String, String> params) {
        Log.i(TAG, eventId + "," + eventName + "," + params.toString());
        StatisticsSdk.onEvent(context, eventId, eventName, params);
    }
}
