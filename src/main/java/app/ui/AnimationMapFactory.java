/*
 * Zero-argument function that returns a new empty ConcurrentHashMap on each call; LineAnimator
 * hands its single instance to a lazy initializer.
 */
package app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.ConcurrentHashMap;

final class AnimationMapFactory extends Lambda implements Function0 {
    public static final AnimationMapFactory INSTANCE = new AnimationMapFactory();

    AnimationMapFactory() {
        super(0);
    }

    @Override
    public final ConcurrentHashMap invoke() {
        return new ConcurrentHashMap();
    }
}
