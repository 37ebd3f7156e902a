// Stand-in for the vendor UI library's spring animation (spring.SpringAnimator; not served by any
// registry), built on androidx.dynamicanimation.SpringAnimation.
package spring;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

public class SpringAnimator extends PropertyAnimation {

    public SpringAnimator(View view, DynamicAnimation.ViewProperty property) {
        super(new SpringAnimation(view, property));
    }

    public SpringAnimator setStartValue(float startValue) {
        animation.setStartValue(startValue);
        return this;
    }

    public SpringAnimator setSpring(SpringConfig config) {
        ((SpringAnimation) animation).setSpring(config.toSpringForce());
        return this;
    }
}
