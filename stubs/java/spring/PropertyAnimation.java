// Stand-in for the vendor UI library's physics animation base (spring.PropertyAnimation; not served
// by any registry), built on androidx.dynamicanimation.
package spring;

import androidx.dynamicanimation.animation.DynamicAnimation;

public abstract class PropertyAnimation {
    public static final DynamicAnimation.ViewProperty SCALE_X = DynamicAnimation.SCALE_X;
    public static final DynamicAnimation.ViewProperty SCALE_Y = DynamicAnimation.SCALE_Y;
    public static final DynamicAnimation.ViewProperty ALPHA = DynamicAnimation.ALPHA;

    protected final DynamicAnimation<?> animation;

    protected PropertyAnimation(DynamicAnimation<?> animation) {
        this.animation = animation;
    }

    public void start() {
        animation.start();
    }

    public void cancel() {
        animation.cancel();
    }

    public PropertyAnimation addEndListener(EndListener listener) {
        animation.addEndListener((anim, canceled, value, velocity) -> listener.onAnimationEnd(this, canceled, value, velocity));
        return this;
    }

    public interface EndListener {
        void onAnimationEnd(PropertyAnimation animation, boolean canceled, float value, float velocity);
    }
}
