// Stand-in for the vendor UI library's COUICardListSelectedItemLayout
// (com.garberex.appcompat.cardlist): a card container whose children are laid out as in a
// FrameLayout; the stand-in clips its children to rounded corners like a card.
package com.garberex.appcompat.cardlist;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class COUICardListSelectedItemLayout extends FrameLayout {
    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = 16 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
