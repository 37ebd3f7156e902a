/*
 * Animates line views in and out with springs, keeping each view's running animators in one lazily
 * created concurrent map. Every start first cancels and removes the view's previous animators, so
 * a new show or hide replaces one still running. showLine springs scale and alpha from 0 to 1;
 * hideLine springs alpha from its current value to 0, then makes the view invisible and runs an
 * optional action. cancelAll cancels every tracked animator and empties the map.
 */
package app.ui;

import android.view.View;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import spring.PropertyAnimation;
import spring.SpringAnimator;
import spring.SpringConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class LineAnimator {
    public static final LineAnimator INSTANCE = new LineAnimator();
    /**
     * Created on first use from AnimationMapFactory; maps each line view to the list of its spring
     * animators.
     */
    private static final Lazy animatorsByLine = LazyKt.lazy(AnimationMapFactory.INSTANCE);

    private LineAnimator() {
    }

    public static final void showLine(View view) {
        Intrinsics.checkNotNullParameter(view, "line");
        cancelLineAnimators(view);
        // Starts from zero scale and alpha so the spring grows the line from nothing.
        resetLineState(view, true);
        view.setVisibility(View.VISIBLE);

        List list = new ArrayList();
        // One config serves both scale axes, so X and Y grow together with the same bounce and
        // response.
        SpringConfig scaleSpring = new SpringConfig().setBounce(0.3f).setResponse(0.35f).setFinalPosition(1.0f);

        SpringAnimator scaleXAnimation = new SpringAnimator(view, PropertyAnimation.SCALE_X);
        scaleXAnimation.setStartValue(0.0f);
        scaleXAnimation.setSpring(scaleSpring);
        scaleXAnimation.start();
        list.add(scaleXAnimation);

        SpringAnimator scaleYAnimation = new SpringAnimator(view, PropertyAnimation.SCALE_Y);
        scaleYAnimation.setStartValue(0.0f);
        scaleYAnimation.setSpring(scaleSpring);
        scaleYAnimation.start();
        list.add(scaleYAnimation);

        SpringConfig alphaSpring = new SpringConfig().setBounce(0.0f).setResponse(0.2f).setFinalPosition(1.0f);

        SpringAnimator alphaAnimation = new SpringAnimator(view, PropertyAnimation.ALPHA);
        alphaAnimation.setStartValue(0.0f);
        alphaAnimation.setSpring(alphaSpring);
        alphaAnimation.start();
        list.add(alphaAnimation);

        // Stored after all three have started, so a later cancel for this view stops them
        // together.
        INSTANCE.getAnimatorMap().put(view, list);
    }

    public static final void hideLine(View view, Function0 action) {
        Intrinsics.checkNotNullParameter(view, "line");
        cancelLineAnimators(view);

        List list = new ArrayList();
        SpringConfig alphaSpring = new SpringConfig().setBounce(0.0f).setResponse(0.15f).setFinalPosition(0.0f);

        SpringAnimator alphaAnimation = new SpringAnimator(view, PropertyAnimation.ALPHA);
        // Starting from the current alpha lets a hide that interrupts a show fade from wherever
        // the show left it.
        alphaAnimation.setStartValue(view.getAlpha());
        alphaAnimation.setSpring(alphaSpring);
        // onHideLineEnd does not check the canceled flag, so the view is made invisible and the
        // action runs whenever this end listener fires.
        alphaAnimation.addEndListener((animation, canceled, value, velocity) -> onHideLineEnd(view, action, animation, canceled, value, velocity));
        alphaAnimation.start();
        list.add(alphaAnimation);

        INSTANCE.getAnimatorMap().put(view, list);
    }

    /**
     * When bit value 2 is set in mask, the given action is replaced by null; the last parameter is
     * not read.
     */
    public static void hideLineWithDefaults(View view, Function0 action, int mask, Object unused) {
        hideLine(view, (mask & 2) != 0 ? null : action);
    }

    private static final void onHideLineEnd(View line, Function0 action, PropertyAnimation animation, boolean canceled, float value, float velocity) {
        Intrinsics.checkNotNullParameter(line, "$line");
        line.setVisibility(View.INVISIBLE);
        if (action != null) {
            action.invoke();
        }
    }

    public static final void cancelLineAnimators(View view) {
        Intrinsics.checkNotNullParameter(view, "line");
        // remove both fetches and untracks the list, so a second call finds nothing and a new list
        // can be stored right after.
        List list = (List) INSTANCE.getAnimatorMap().remove(view);
        if (list != null) {
            for (Object obj : list) {
                PropertyAnimation animation = (SpringAnimator) obj;
                try {
                    animation.cancel();
                } catch (Throwable ignored) {
                    // failures while cancelling are ignored
                }
            }
        }
    }

    public static final void cancelAll() {
        // Iterating a ConcurrentHashMap's values does not throw if other threads change the map;
        // the map is cleared only after every list has been walked.
        Collection values = INSTANCE.getAnimatorMap().values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        Iterator it = values.iterator();
        while (it.hasNext()) {
            List list = (List) it.next();
            Intrinsics.checkNotNull(list);
            Iterator animationIterator = list.iterator();
            while (animationIterator.hasNext()) {
                PropertyAnimation animation = (SpringAnimator) animationIterator.next();
                try {
                    animation.cancel();
                } catch (Throwable ignored) {
                    // failures while cancelling are ignored
                }
            }
        }
        INSTANCE.getAnimatorMap().clear();
    }

    private final ConcurrentHashMap getAnimatorMap() {
        return (ConcurrentHashMap) animatorsByLine.getValue();
    }

    public static final void cancelLine(View view) {
        Intrinsics.checkNotNullParameter(view, "line");
        cancelLineAnimators(view);
    }

    /**
     * Does nothing unless keepVisible is true; then it zeroes scale, vertical translation and
     * alpha so a show spring starts from a collapsed, transparent line.
     */
    private static final void resetLineState(View view, boolean keepVisible) {
        if (keepVisible) {
            view.setScaleX(0.0f);
            view.setScaleY(0.0f);
            view.setTranslationY(0.0f);
            view.setAlpha(0.0f);
        }
    }
}
