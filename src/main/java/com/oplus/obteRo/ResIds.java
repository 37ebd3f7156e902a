/*
 * Ten string resource ids held in static fields. The card set has a main and an alternative title
 * and message, plus open-settings and cancel. The weather set has a title, a message, agree and
 * refuse.
 */
package com.oplus.obteRo;

/**
 * Strings of CardDialogActivity's two dialogs (restore app, weather permission).
 */
public abstract class ResIds {
    public static int permissionTitle = R.string.card_permission_title;
    public static int permissionMessage = R.string.card_permission_message;
    public static int permissionTitleAlt = R.string.card_permission_title_alt;
    public static int permissionMessageAlt = R.string.card_permission_message_alt;
    public static int openSettings = R.string.card_open_settings;
    public static int cancel = R.string.card_cancel;
    public static int weatherPermissionTitle = R.string.weather_permission_title;
    public static int weatherPermissionMessage = R.string.weather_permission_message;
    public static int weatherPermissionAgree = R.string.weather_permission_agree;
    public static int weatherPermissionRefuse = R.string.weather_permission_refuse;
}
