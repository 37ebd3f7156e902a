// Stand-in for the vendor's EffectiveAnimationView (com.oplus.anim), a player of JSON vector
// animations from the assets. This is a player stand-in that draws and plays nothing: it keeps only
// the repeat count, which callers set and can read back.
package com.oplus.anim;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class EffectiveAnimationView extends AppCompatImageView {
    private int repeatCount;

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Names the asset file of the animation; nothing is loaded. */
    public void setAnimation(String assetName) {
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    /** Would play the animation from the start; plays nothing. */
    public void playAnimation() {
    }

    /** Would stop the animation; there is nothing to stop. */
    public void cancelAnimation() {
    }
}
