// Stand-in for the vendor UI library's button row (com.garberex.appcompat.preference.COUIButtonPreference):
// the app only uses its click-listener type `b_2` (one method `a()`, called when the row's button
// is clicked).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class COUIButtonPreference extends COUIPreference {

    /** Listener for a click on the row's button. */
    public interface b_2 {
        void a();
    }

    public COUIButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
