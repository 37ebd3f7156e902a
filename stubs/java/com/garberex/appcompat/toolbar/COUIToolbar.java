// Stand-in for the vendor UI library's COUIToolbar (com.garberex.appcompat.toolbar): an AndroidX
// Toolbar that can centre its title.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private boolean titleCentered;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Centres the title (true) or leaves it at the start (false). */
    public void setIsTitleCenterStyle(boolean center) {
        if (titleCentered != center) {
            titleCentered = center;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        CharSequence title = getTitle();
        if (!titleCentered || TextUtils.isEmpty(title)) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && child.getVisibility() != GONE
                    && TextUtils.equals(((TextView) child).getText(), title)) {
                int width = child.getMeasuredWidth();
                int left = (getMeasuredWidth() - width) / 2;
                child.layout(left, child.getTop(), left + width, child.getBottom());
                break;
            }
        }
    }
}
