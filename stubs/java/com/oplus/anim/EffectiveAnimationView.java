// Stand-in for the vendor's EffectiveAnimationView (com.oplus.anim), a player of JSON vector
// animations from the assets. The stand-in reads the animation's length from the asset (frame
// rate "fr", in/out points "ip"/"op") and runs a timer of that length; it draws nothing.
package com.oplus.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class EffectiveAnimationView extends AppCompatImageView {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public EffectiveAnimationView(Context context) {
        this(context, null);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setDuration(1000);
    }

    /** Loads the animation from the asset file of that name. */
    public void setAnimation(String assetName) {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            double fr = json.optDouble("fr", 30);
            double frames = json.optDouble("op", 30) - json.optDouble("ip", 0);
            if (fr > 0 && frames > 0) {
                animator.setDuration((long) (frames * 1000 / fr));
            }
        } catch (Exception e) {
            android.util.Log.w("EffectiveAnimationView", "cannot load animation " + assetName + ": " + e);
        }
    }

    public int getRepeatCount() {
        return animator.getRepeatCount();
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    /** Plays the animation from the start. */
    public void v() {
        animator.cancel();
        animator.start();
    }

    /** Stops the animation. */
    public void i() {
        animator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
