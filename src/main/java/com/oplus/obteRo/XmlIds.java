/*
 * Exposes the two preference-screen XML resource ids as static fields for loading.
 */
package com.oplus.obteRo;

/**
 * Preference screens of the settings page and the supported-apps list.
 */
public abstract class XmlIds {
    public static int RIDER_MODE_SETTINGS = R.xml.rider_mode_settings;
    public static int supportAppPreferences = R.xml.support_app_preferences;
}
