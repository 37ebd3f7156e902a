// Stand-in for the vendor UI library's page-footer row
// (com.garberex.appcompat.preference.COUIPagerFooterPreference): a non-selectable row at the end of a
// settings page showing its summary text, built on COUIPreference (androidx Preference).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class COUIPagerFooterPreference extends COUIPreference {

    public COUIPagerFooterPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectable(false);
        setIconSpaceReserved(false);
    }
}
