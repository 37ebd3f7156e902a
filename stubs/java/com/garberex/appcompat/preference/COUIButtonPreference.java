// Stand-in for the vendor UI library's button row (com.garberex.appcompat.preference.COUIButtonPreference):
// the app only uses its click-listener type `OnButtonClickListener` (one method `onButtonClick()`,
// called when the row's button is clicked), so the stand-in holds just that type; the app's own
// row is MyCOUIButtonPreference.
package com.garberex.appcompat.preference;

public class COUIButtonPreference {

    /** Listener for a click on the row's button. */
    public interface OnButtonClickListener {
        void onButtonClick();
    }
}
