// Stand-in for the vendor UI library's COUIToolbar (com.garberex.appcompat.toolbar): Material's
// MaterialToolbar, which can centre its title.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.MaterialToolbar;

public class COUIToolbar extends MaterialToolbar {

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Centres the title (true) or leaves it at the start (false). */
    public void setIsTitleCenterStyle(boolean center) {
        setTitleCentered(center);
    }
}
