// Stand-in for the vendor UI library's "jump" row (com.garberex.appcompat.preference.COUIJumpPreference):
// a preference row that opens something when tapped, built on COUIPreference (androidx Preference).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class COUIJumpPreference extends COUIPreference {

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
