/*
 * Each constant holds the Settings.System name it stands for, fixed at construction and returned
 * by getSettingName.
 */
package constant;

/**
 * The Settings entries that publish the riding-mode switches to the system (Settings.System int
 * values 0/1, read and written by SettingsHelper; the setting name is also the action of the
 * broadcast SettingsHelper sends after a write).
 */
public enum SettingKey {
    MAIN_SWITCH("rider_mode_main_switch"),
    AUTO_ENHANCE_SCREEN_BRIGHTNESS("rider_mode_auto_enhance_screen_brightness"),
    AUTO_LOCK_SCREEN_LONGEST("rider_mode_auto_lock_screen_longest"),
    ENHANCE_REMINDER("rider_mode_enhance_reminder"),
    AUTO_HANDS_FREE_CALLING("rider_mode_auto_hands_free_calling"),
    JUMP_AUTO_SHORTCUT_ID("rider_mode_jump_auto_shortcut_id");

    /**
     * Changing one of these strings moves the setting to a new name, and values stored under the
     * old name are no longer read.
     */
    private final String settingName;

    SettingKey(String settingName) {
        this.settingName = settingName;
    }

    public String getSettingName() {
        return settingName;
    }
}
