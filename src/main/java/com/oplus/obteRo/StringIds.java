/*
 * Holds static string resource ids for the app's dialogs, toasts and screens: plain numbers first,
 * then named aliases of the generated R. All fields are public, static and not final, so they are
 * read at use time and any code can reassign them. Several names share one R entry, so changing a
 * mapping means updating each alias.
 */
package com.oplus.obteRo;

public abstract class StringIds {
    /**
     * Pin-widget dialog ids read by EmptyTransparentActivity.showPinDialog for its message, title
     * and both buttons; pinSuccessToast is the toast onPinResult shows when the widget is already
     * on the desktop.
     */
    public static int pinDialogMessage = 2131886115;
    public static int pinDialogTitle = 2131886112;
    public static int pinNegativeButton = 2131886110;
    public static int pinPositiveButton = 2131886111;
    public static int pinSuccessToast = 2131886256;
    /**
     * These numbered ids have no named alias here; any caller uses these exact field names, so
     * renaming or removing one breaks compilation of each such caller.
     */
    public static int string_7f12001c = 2131886108;
    public static int string_7f120196 = 2131886486;
    public static int string_7f120197 = 2131886487;
    public static int string_7f120198 = 2131886488;
    public static int string_7f12019c = 2131886492;
    public static int string_7f1201a1 = 2131886497;
    public static int string_7f120026 = 2131886118;
    public static int string_7f1201a2 = 2131886498;
    public static int string_7f120028 = 2131886120;
    public static int string_7f1201ac = 2131886508;
    public static int string_7f12003f = 2131886143;
    public static int string_7f1201b6 = 2131886518;
    public static int string_7f1201c3 = 2131886531;
    public static int string_7f120082 = 2131886210;
    public static int string_7f120083 = 2131886211;
    public static int string_7f120084 = 2131886212;
    public static int string_7f120085 = 2131886213;
    public static int string_7f120087 = 2131886215;
    public static int string_7f12008b = 2131886219;
    public static int string_7f12008c = 2131886220;
    public static int string_7f12008e = 2131886222;
    public static int string_7f1200ae = 2131886254;
    public static int string_7f1200bf = 2131886271;
    public static int string_7f1200c0 = 2131886272;
    public static int string_7f1200c1 = 2131886273;
    public static int string_7f1200cc = 2131886284;
    public static int string_7f1200cd = 2131886285;
    public static int string_7f120149 = 2131886409;
    public static int string_7f12014a = 2131886410;
    public static int string_7f120156 = 2131886422;
    public static int string_7f120157 = 2131886423;
    public static int string_7f12015f = 2131886431;
    public static int string_7f120160 = 2131886432;
    public static int string_7f120161 = 2131886433;
    public static int string_7f120162 = 2131886434;
    public static int string_7f120163 = 2131886435;
    public static int string_7f120166 = 2131886438;
    public static int string_7f120167 = 2131886439;
    public static int string_7f12016a = 2131886442;
    public static int string_7f12016b = 2131886443;
    public static int string_7f12016c = 2131886444;
    public static int string_7f12016d = 2131886445;
    public static int string_7f12016f = 2131886447;
    public static int string_7f120170 = 2131886448;
    public static int string_7f120171 = 2131886449;
    public static int string_7f120172 = 2131886450;
    public static int string_7f120173 = 2131886451;
    public static int string_7f120186 = 2131886470;
    public static int string_7f1200b4 = 2131886260;
    public static int string_7f1200b5 = 2131886261;
    public static int string_7f1200b7 = 2131886263;
    public static int string_7f1200ba = 2131886266;
    /**
     * Weather permission dialog ids read by EmptyTransparentActivity.showWeatherAuthDialog for its
     * message, negative button, positive button and title.
     */
    public static int weatherAuthMessage = 2131886206;
    public static int weatherAuthNegative = 2131886204;
    public static int weatherAuthPositive = 2131886205;
    public static int weatherAuthTitle = 2131886203;
    /**
     * Named ids read by the screens, cards, tile, notification, search provider and managers;
     * they follow the generated R.
     */
    public static int TITLE = R.string.rider_mode_settings_title;
    /**
     * Same resource as TITLE, so both names always resolve to the same text.
     */
    public static int RIDER_MODE_SETTING_TITLE = R.string.rider_mode_settings_title;
    public static int RIDER_MODE_INTRODUCE_TITLE = R.string.rider_mode_introduce_title;
    public static int ENERGY_MODE_SETTING_TITLE = R.string.energy_mode_setting_title;
    public static int ENERGY_MODE_APP_CHOOSE_TITLE = R.string.energy_mode_app_choose_title;
    public static int ENERGY_MODE_APP_SLIP_KEYWORD = R.string.energy_mode_app_slip_keyword;
    public static int WORKBENCH_CARDS_SM_CARD_TITLE = R.string.workbench_cards_sm_card_title;
    public static int HANDS_FREE_SUMMARY_DEFAULT = R.string.hands_free_summary_default;
    public static int HANDS_FREE_SUMMARY_OTHER = R.string.hands_free_summary_other;
    public static int RINGER_SILENT_TIP = R.string.ringer_silent_tip;
    public static int RINGER_VIBRATE_TIP = R.string.ringer_vibrate_tip;
    public static int DND_ON_TIP = R.string.dnd_on_tip;
    public static int DESK_CARD_EXISTS_TIP = R.string.desk_card_exists_tip;
    public static int DESK_CARD_ADDED = R.string.desk_card_added;
    public static int DESK_CARD_NONE = R.string.desk_card_none;
    public static int OPEN_AUTO_SHORTCUT = R.string.open_auto_shortcut;
    public static int NEW_AUTO_SHORTCUT = R.string.new_auto_shortcut;
    public static int ENABLE_FAILED = R.string.feature_enable_failed;
    public static int DISABLE_FAILED = R.string.feature_disable_failed;
    /**
     * LOW_POWER_MODE_CONFLICT_TIP, lowPowerConflict and lowPowerModeConflict are three names for
     * one resource, as are NOT_SYSTEM_USER_TIP and notSystemUser; editing that string changes
     * every name that points to it.
     */
    public static int LOW_POWER_MODE_CONFLICT_TIP = R.string.low_power_mode_conflict;
    public static int NOT_SYSTEM_USER_TIP = R.string.rider_mode_not_support;
    public static int notSystemUser = R.string.rider_mode_not_support;
    public static int lowPowerConflict = R.string.low_power_mode_conflict;
    public static int lowPowerModeConflict = R.string.low_power_mode_conflict;
    public static int openSwitchFailed = R.string.open_switch_failed;
    public static int closeSwitchFailed = R.string.close_switch_failed;
    public static int exit_rider_mode = R.string.exit_rider_mode;
    public static int notification_title = R.string.rider_notification_title;
    public static int notification_content = R.string.rider_notification_content;
    public static int notification_channel_name = R.string.rider_notification_channel_name;
    public static int notification_channel_description = R.string.rider_notification_channel_description;
    public static int feature_enhance_screen_brightness = R.string.feature_enhance_screen_brightness;
    public static int feature_lock_screen_longest = R.string.feature_lock_screen_longest;
    public static int feature_enhance_reminder = R.string.feature_enhance_reminder;
    public static int feature_hands_free_calling = R.string.feature_hands_free_calling;
    /**
     * These fields all point at R.string.widget_* entries, so renaming a widget string means
     * updating the matching field here.
     */
    public static int cardTitle = R.string.widget_card_title;
    public static int statusWithApps = R.string.widget_status_with_apps;
    public static int statusNoApps = R.string.widget_status_no_apps;
    public static int emptyCardsActionText = R.string.widget_empty_cards_action_text;
    public static int emptyCardsText = R.string.widget_empty_cards_text;
    public static int recentCardsText = R.string.widget_recent_cards_text;
    public static int switchButtonText = R.string.widget_switch_button_text;
    public static int statusPendingText = R.string.widget_status_pending_text;
    public static int switchButtonPendingText = R.string.widget_switch_button_pending_text;
    /**
     * openText and installText pair with the open and install color attributes in AttrIds.
     */
    public static int supportAppTitle = R.string.support_app_title;
    public static int openText = R.string.support_app_open;
    public static int installText = R.string.support_app_install;
    public static int headPageDescription = R.string.head_page_description;
    public static int headSupportAppDescription = R.string.head_support_app_description;
    public static int headSupportAppLink = R.string.head_support_app_link;
    public static int TASK_TITLE = R.string.task_title;
}
