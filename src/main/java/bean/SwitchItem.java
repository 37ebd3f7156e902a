/*
 * Mutable record of one feature. The feature type is fixed at construction, while callers set the
 * checked flag before a run and the success flag after it.
 */
package bean;

import model.FeatureType;

/**
 * One feature handed to DrasariaManager.handleSwitches: whether it is to be applied (checked) and,
 * after the run, whether applying it succeeded.
 */
public class SwitchItem {
    private final FeatureType featureType;
    private boolean checked;
    // An item that is not applied has not failed: only a run that fails clears this.
    private boolean success = true;

    public SwitchItem(FeatureType featureType, boolean checked) {
        this.featureType = featureType;
        this.checked = checked;
    }

    public FeatureType getFeatureType() {
        return featureType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
