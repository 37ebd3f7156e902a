/*
 * Enum of the features reported in statistics; declaration order fixes each ordinal, so reordering
 * changes ordinal() and values().
 */
package model;

/**
 * The riding-mode features that the main switch turns on together; AllSwitch stands for the main
 * switch itself in statistics, and PowerSaveMode the power saving state reported along with them.
 */
public enum FeatureType {
    AllSwitch,
    EnhanceScreenBrightness,
    LockScreenLongest,
    EnhanceReminder,
    HandsFreeCalling,
    PowerSaveMode
}
