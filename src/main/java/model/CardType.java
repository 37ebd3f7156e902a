/*
 * Every constant depends on its place and its name. SHUT_DOWN is ordinal 0 and BOOT_COMPLETED is
 * 1, and a constant inserted before SETTING_PAGE would push it to 3. Renaming a constant changes
 * the string written into intents.
 */
package model;

/**
 * Where a riding-mode request comes from (the page, card, bar or system trigger that turned the
 * main switch on or off). ObteRoTracker.updatePage matches on the ordinal: SETTING_PAGE must stay
 * 2, the 4x2 and 2x2 widget cards 3 and 4, RECOMMEND_CARD 9, CONTROLLER_CENTER 10 and
 * NOTIFICATION_BAR 11. Intents carry the constant's name().
 */
public enum CardType {
    SHUT_DOWN,
    BOOT_COMPLETED,
    SETTING_PAGE,
    DESKTOP_WIDGET_CARD_4_BY_2,
    DESKTOP_WIDGET_CARD_2_BY_2,
    DESKTOP_QUICK_APP_CARD_4_BY_2,
    DESKTOP_QUICK_APP_CARD_2_BY_2,
    XIAO_BU_ASSISTANT,
    XIAO_BU_SHORTCUTS,
    RECOMMEND_CARD,
    CONTROLLER_CENTER,
    NOTIFICATION_BAR,
    CANCEL_NOTIFICATION_ACCESS,
    APP_BACKGROUND_KILL,
    DESKTOP_CARD,
    BATTERY_SAVER_CONFLICT,
    BREATH_MODE_CONFLICT
}
