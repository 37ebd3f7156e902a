// Stand-in for the vendor UI library's COUIToolbar (com.garberex.appcompat.toolbar): a toolbar
// that can centre its title, here Material's MaterialToolbar (an androidx Toolbar).
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.MaterialToolbar;

public class COUIToolbar extends MaterialToolbar {
    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Centres the title (true) or puts it at the start (false). */
    public void setIsTitleCenterStyle(boolean center) {
        setTitleCentered(center);
    }
}
