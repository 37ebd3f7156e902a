/*
 * An immutable pair of SettingKey and int, handed in lists to SettingsHelper.putSystemSettings;
 * for example, ENHANCE_REMINDER with 0 turns that setting off.
 */
package model;

import constant.SettingKey;

/**
 * One setting to write: the key and its int value.
 */
public class ConfigItem {
    private final SettingKey settingKey;
    private final int value;

    public ConfigItem(SettingKey settingKey, int value) {
        this.settingKey = settingKey;
        this.value = value;
    }

    public SettingKey getSettingKey() {
        return settingKey;
    }

    public int getValue() {
        return value;
    }
}
