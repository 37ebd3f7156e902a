/*
 * A keyframe animation with no keyframes, whose value always comes from its value callback, with
 * the stored fixed value passed as both start and end. Progress is stored as given, and listeners
 * are notified only while a callback is set.
 */
package app.anim;

import androidx.annotation.Nullable;

import value.Keyframe;
import value.ValueCallback;

import java.util.Collections;

public class StaticKeyframeAnimation<T> extends BaseKeyframeAnimation<T, T> {
    private final T value;

    /**
     * Passes a null fixed value, so the callback receives null as both the start and the end
     * value.
     */
    public StaticKeyframeAnimation(ValueCallback<T> valueCallback) {
        this(valueCallback, null);
    }

    public StaticKeyframeAnimation(ValueCallback<T> valueCallback, @Nullable T value) {
        super(Collections.emptyList());
        setValueCallback(valueCallback);
        this.value = value;
    }

    @Override
    public T getValue() {
        ValueCallback<T> valueCallback = this.valueCallback;
        T staticValue = this.value;
        return valueCallback.getValueInternal(0.0f, 0.0f, staticValue, staticValue, getInterpolatedProgress(), getInterpolatedProgress(), getInterpolatedProgress());
    }

    @Override
    T getValue(Keyframe<T> keyframe, float f) {
        return getValue();
    }

    @Override
    public void notifyListeners() {
        if (this.valueCallback != null) {
            super.notifyListeners();
        }
    }

    @Override
    float getEndProgress() {
        return 1.0f;
    }

    @Override
    public void setProgress(float f) {
        this.progress = f;
    }
}
