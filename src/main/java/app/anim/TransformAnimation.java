/*
 * Combines one keyframe animation per transform property into an Android Matrix, and forwards
 * progress, listeners and container registration to each animation it holds. An owner registers
 * the animations with addAnimationsToLayer and addListeners, drives them with setProgress, and
 * then reads getMatrix, or getMatrixForProgress for a partial transform. applyValueCallback gives
 * a property a callback as its value source, creating an animation when the property was absent.
 * Both matrix methods reset and return the same Matrix field, so each call overwrites the previous
 * result.
 */
package app.anim;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import animatable.TransformData;
import layer.AnimationContainer;
import property.AnimationProperty;
import value.Keyframe;
import value.ScaleXY;
import value.ValueCallback;

import java.util.Collections;

public class TransformAnimation {
    /**
     * Scratch array of nine values in Matrix.setValues row-major order (0 scale X, 1 skew X, 3
     * skew Y, 4 scale Y, 8 the last homogeneous entry), refilled in turn for each of the three
     * skew matrices in getMatrix.
     */
    private float[] matrixValues;
    /**
     * Each property animation is null when the transform data lacks that property and no callback
     * has created it; the methods below null-check them, except addAnimationsToLayer, which passes
     * them on as they are.
     */
    @Nullable
    private BaseKeyframeAnimation<PointF, PointF> position;
    @Nullable
    private BaseKeyframeAnimation<Float, Float> rotation;
    @Nullable
    private BaseKeyframeAnimation<PointF, PointF> anchorPoint;
    @Nullable
    private BaseKeyframeAnimation<ScaleXY, ScaleXY> scale;
    @Nullable
    private BaseKeyframeAnimation<Float, Float> startOpacity;
    @Nullable
    private BaseKeyframeAnimation<Integer, Integer> opacity;
    @Nullable
    private BaseKeyframeAnimation<Float, Float> endOpacity;
    /**
     * The one result matrix shared by getMatrix and getMatrixForProgress; a caller that needs to
     * keep a result must copy it before the next call.
     */
    private final Matrix matrix = new Matrix();
    @Nullable
    private PathKeyframeAnimation skew;
    @Nullable
    private PathKeyframeAnimation skewAngle;

    /**
     * The three skew matrices and matrixValues are allocated only when the transform data has a
     * skew at construction, or when a skew callback creates the skew. Otherwise they stay null.
     */
    private Matrix rotationMatrix;
    private Matrix skewMatrix;
    private Matrix skewRotationMatrix;

    /**
     * Creates an animation for each property the transform data provides. Skew and skew angle are
     * cast to PathKeyframeAnimation, so their createAnimation must return that type or
     * construction fails with a ClassCastException.
     */
    public TransformAnimation(TransformData transformData) {
        this.anchorPoint = transformData.getAnchorPoint() == null ? null : transformData.getAnchorPoint().createAnimation();
        this.position = transformData.getPosition() == null ? null : transformData.getPosition().createAnimation();
        this.scale = transformData.getScale() == null ? null : transformData.getScale().createAnimation();
        this.rotation = transformData.getRotation() == null ? null : transformData.getRotation().createAnimation();
        PathKeyframeAnimation skewAnimation;
        if (transformData.getSkew() == null) {
            skewAnimation = null;
        } else {
            skewAnimation = (PathKeyframeAnimation) transformData.getSkew().createAnimation();
        }
        this.skew = skewAnimation;
        // The skew matrices are only needed when the transform has a skew.
        if (skewAnimation != null) {
            this.rotationMatrix = new Matrix();
            this.skewMatrix = new Matrix();
            this.skewRotationMatrix = new Matrix();
            this.matrixValues = new float[9];
        } else {
            this.rotationMatrix = null;
            this.skewMatrix = null;
            this.skewRotationMatrix = null;
            this.matrixValues = null;
        }
        this.skewAngle = transformData.getSkewAngle() == null ? null : (PathKeyframeAnimation) transformData.getSkewAngle().createAnimation();
        // Unlike the other properties, opacity has no else branch; it keeps its default null when
        // absent.
        if (transformData.getOpacity() != null) {
            this.opacity = transformData.getOpacity().createAnimation();
        }
        if (transformData.getStartOpacity() != null) {
            this.startOpacity = transformData.getStartOpacity().createAnimation();
        } else {
            this.startOpacity = null;
        }
        if (transformData.getEndOpacity() != null) {
            this.endOpacity = transformData.getEndOpacity().createAnimation();
        } else {
            this.endOpacity = null;
        }
    }

    /**
     * Zeroes all nine entries so each skew matrix starts blank and only its non-zero entries need
     * setting. It requires matrixValues to be allocated, which holds only while a skew exists, and
     * getMatrix calls it only inside its skew branch.
     */
    private void resetMatrixValues() {
        for (int i = 0; i < 9; i++) {
            this.matrixValues[i] = 0.0f;
        }
    }

    public void addAnimationsToLayer(AnimationContainer animationContainer) {
        animationContainer.addAnimation(this.opacity);
        animationContainer.addAnimation(this.startOpacity);
        animationContainer.addAnimation(this.endOpacity);
        animationContainer.addAnimation(this.anchorPoint);
        animationContainer.addAnimation(this.position);
        animationContainer.addAnimation(this.scale);
        animationContainer.addAnimation(this.rotation);
        animationContainer.addAnimation(this.skew);
        animationContainer.addAnimation(this.skewAngle);
    }

    /**
     * Registers the same listener on every present animation, so a change in any property reaches
     * that one listener.
     */
    public void addListeners(BaseKeyframeAnimation.AnimationListener animationListener) {
        BaseKeyframeAnimation<Integer, Integer> opacityAnimation = this.opacity;
        if (opacityAnimation != null) {
            opacityAnimation.addUpdateListener(animationListener);
        }
        BaseKeyframeAnimation<Float, Float> startOpacityAnimation = this.startOpacity;
        if (startOpacityAnimation != null) {
            startOpacityAnimation.addUpdateListener(animationListener);
        }
        BaseKeyframeAnimation<Float, Float> endOpacityAnimation = this.endOpacity;
        if (endOpacityAnimation != null) {
            endOpacityAnimation.addUpdateListener(animationListener);
        }
        BaseKeyframeAnimation<PointF, PointF> anchorPointAnimation = this.anchorPoint;
        if (anchorPointAnimation != null) {
            anchorPointAnimation.addUpdateListener(animationListener);
        }
        BaseKeyframeAnimation<PointF, PointF> positionAnimation = this.position;
        if (positionAnimation != null) {
            positionAnimation.addUpdateListener(animationListener);
        }
        BaseKeyframeAnimation<ScaleXY, ScaleXY> scaleAnimation = this.scale;
        if (scaleAnimation != null) {
            scaleAnimation.addUpdateListener(animationListener);
        }
        BaseKeyframeAnimation<Float, Float> rotationAnimation = this.rotation;
        if (rotationAnimation != null) {
            rotationAnimation.addUpdateListener(animationListener);
        }
        PathKeyframeAnimation skewAnimation = this.skew;
        if (skewAnimation != null) {
            skewAnimation.addUpdateListener(animationListener);
        }
        PathKeyframeAnimation skewAngleAnimation = this.skewAngle;
        if (skewAngleAnimation != null) {
            skewAngleAnimation.addUpdateListener(animationListener);
        }
    }

    /**
     * Routes a callback by comparing the property key by identity. A present animation just
     * receives the callback. An absent one is created as a StaticKeyframeAnimation holding a
     * default: a new PointF for anchor point and position, a new ScaleXY for scale, 0 for
     * rotation, and 100 for opacity, start opacity and end opacity. Returns true when the key was
     * handled and false for any other key.
     */
    public boolean applyValueCallback(Object obj, ValueCallback valueCallback) {
        if (obj == AnimationProperty.TRANSFORM_ANCHOR_POINT) {
            if (this.anchorPoint == null) {
                this.anchorPoint = new StaticKeyframeAnimation(valueCallback, new PointF());
            } else {
                this.anchorPoint.setValueCallback(valueCallback);
            }
        } else if (obj == AnimationProperty.TRANSFORM_POSITION) {
            if (this.position == null) {
                this.position = new StaticKeyframeAnimation(valueCallback, new PointF());
            } else {
                this.position.setValueCallback(valueCallback);
            }
        } else {
            // Separate X and Y callbacks apply only when position is a ColorKeyframeAnimation;
            // with any other position these keys match none of the later branches, and the method
            // returns false.
            if (obj == AnimationProperty.TRANSFORM_POSITION_X && (this.position instanceof ColorKeyframeAnimation)) {
                ((ColorKeyframeAnimation) this.position).setXValueCallback(valueCallback);
                return true;
            } else if (obj == AnimationProperty.TRANSFORM_POSITION_Y && (this.position instanceof ColorKeyframeAnimation)) {
                ((ColorKeyframeAnimation) this.position).setYValueCallback(valueCallback);
                return true;
            } else if (obj == AnimationProperty.TRANSFORM_SCALE) {
                if (this.scale == null) {
                    this.scale = new StaticKeyframeAnimation(valueCallback, new ScaleXY());
                } else {
                    this.scale.setValueCallback(valueCallback);
                }
            } else if (obj == AnimationProperty.TRANSFORM_ROTATION) {
                if (this.rotation == null) {
                    this.rotation = new StaticKeyframeAnimation(valueCallback, Float.valueOf(0.0f));
                } else {
                    this.rotation.setValueCallback(valueCallback);
                }
            } else if (obj == AnimationProperty.TRANSFORM_OPACITY) {
                if (this.opacity == null) {
                    this.opacity = new StaticKeyframeAnimation(valueCallback, 100);
                } else {
                    this.opacity.setValueCallback(valueCallback);
                }
            } else if (obj == AnimationProperty.TRANSFORM_START_OPACITY) {
                if (this.startOpacity == null) {
                    this.startOpacity = new StaticKeyframeAnimation(valueCallback, Float.valueOf(100.0f));
                } else {
                    this.startOpacity.setValueCallback(valueCallback);
                }
            } else if (obj == AnimationProperty.TRANSFORM_END_OPACITY) {
                if (this.endOpacity == null) {
                    this.endOpacity = new StaticKeyframeAnimation(valueCallback, Float.valueOf(100.0f));
                } else {
                    this.endOpacity.setValueCallback(valueCallback);
                }
            } else if (obj == AnimationProperty.TRANSFORM_SKEW) {
                if (this.skew == null) {
                    // A new skew is a single keyframe holding 0; in both cases the callback is
                    // then set on the skew animation.
                    this.skew = new PathKeyframeAnimation(Collections.singletonList(new Keyframe(Float.valueOf(0.0f))));
                    // getMatrix needs the skew matrices once a skew exists.
                    this.rotationMatrix = new Matrix();
                    this.skewMatrix = new Matrix();
                    this.skewRotationMatrix = new Matrix();
                    this.matrixValues = new float[9];
                }
                this.skew.setValueCallback(valueCallback);
            } else if (obj == AnimationProperty.TRANSFORM_SKEW_ANGLE) {
                if (this.skewAngle == null) {
                    // Creating a skew angle alone allocates no skew matrices, because getMatrix
                    // reads the angle only inside its skew branch.
                    this.skewAngle = new PathKeyframeAnimation(Collections.singletonList(new Keyframe(Float.valueOf(0.0f))));
                }
                this.skewAngle.setValueCallback(valueCallback);
            } else {
                return false;
            }
        }
        return true;
    }

    @Nullable
    public BaseKeyframeAnimation<?, Float> getEndOpacity() {
        return this.endOpacity;
    }

    /**
     * Pre-multiplies position, rotation, skew, scale and the negated anchor point, so a point goes
     * through them in reverse: moved by minus the anchor, scaled, skewed, rotated, then moved by
     * the position. Example: anchor (10, 20) and position (100, 50) with nothing else send (10,
     * 20) to (0, 0) and then to (100, 50). A step with a neutral value, such as zero offset, zero
     * rotation or unit scale, is skipped.
     */
    public Matrix getMatrix() {
        this.matrix.reset();
        if (this.position != null) {
            PointF value = this.position.getValue();
            if (!(value == null || (value.x == 0.0f && value.y == 0.0f))) {
                this.matrix.preTranslate(value.x, value.y);
            }
        }
        BaseKeyframeAnimation<Float, Float> rotationAnimation = this.rotation;
        if (rotationAnimation != null) {
            // A static rotation is read through getValue; any other rotation is cast to
            // PathKeyframeAnimation and read with getFloatValue, so a rotation animation of
            // another type fails that cast.
            float floatValue = rotationAnimation instanceof StaticKeyframeAnimation ? this.rotation.getValue().floatValue() : ((PathKeyframeAnimation) rotationAnimation).getFloatValue();
            if (floatValue != 0.0f) {
                this.matrix.preRotate(floatValue);
            }
        }
        if (this.skew != null) {
            // Rotate onto the skew axis, skew along it and rotate back.
            float cos = this.skewAngle == null ? 0.0f : (float) Math.cos(Math.toRadians((-this.skewAngle.getFloatValue()) + 90.0f));
            PathKeyframeAnimation skewAngleAnimation = this.skewAngle;
            float sin = skewAngleAnimation == null ? 1.0f : (float) Math.sin(Math.toRadians((-skewAngleAnimation.getFloatValue()) + 90.0f));
            // Shear factor from the skew in degrees; for example, a skew of 45 gives tan 1, so y
            // grows by x.
            float tan = (float) Math.tan(Math.toRadians(this.skew.getFloatValue()));
            resetMatrixValues();
            float[] rotationValues = this.matrixValues;
            // Entries 0, 1, 3 and 4 form the 2x2 rotation part, and entry 8 keeps the bottom-right
            // homogeneous value at 1.
            rotationValues[0] = cos;
            rotationValues[1] = sin;
            rotationValues[3] = -sin;
            rotationValues[4] = cos;
            rotationValues[8] = 1.0f;
            this.rotationMatrix.setValues(rotationValues);
            resetMatrixValues();
            float[] skewValues = this.matrixValues;
            skewValues[0] = 1.0f;
            // Index 3 puts tan in the second row, first column, so the shear maps (x, y) to (x, y
            // + tan·x) and leaves x unchanged.
            skewValues[3] = tan;
            skewValues[4] = 1.0f;
            skewValues[8] = 1.0f;
            this.skewMatrix.setValues(skewValues);
            resetMatrixValues();
            float[] skewRotationValues = this.matrixValues;
            // The transpose of the first rotation, which rotates back by the same angle.
            skewRotationValues[0] = cos;
            skewRotationValues[1] = -sin;
            skewRotationValues[3] = sin;
            skewRotationValues[4] = cos;
            skewRotationValues[8] = 1.0f;
            this.skewRotationMatrix.setValues(skewRotationValues);
            // preConcat multiplies on the right, so the product is skewRotation × skew × rotation:
            // a point is rotated, sheared, then rotated back. This shear sits between scale and
            // rotation in the main matrix.
            this.skewMatrix.preConcat(this.rotationMatrix);
            this.skewRotationMatrix.preConcat(this.skewMatrix);
            this.matrix.preConcat(this.skewRotationMatrix);
        }
        if (this.scale != null) {
            ScaleXY scaleValue = this.scale.getValue();
            if (scaleValue.getScaleX() != 1.0f || scaleValue.getScaleY() != 1.0f) {
                this.matrix.preScale(scaleValue.getScaleX(), scaleValue.getScaleY());
            }
        }
        if (this.anchorPoint != null) {
            PointF anchorValue = this.anchorPoint.getValue();
            if (!(anchorValue == null || (anchorValue.x == 0.0f && anchorValue.y == 0.0f))) {
                // Translating by the negated anchor makes the anchor point the origin for the
                // scale, skew and rotation steps above.
                this.matrix.preTranslate(-anchorValue.x, -anchorValue.y);
            }
        }
        return this.matrix;
    }

    /**
     * Applies a fraction f of the current transform: position times f, scale raised to the power
     * f, and rotation by f times its angle about the anchor point. Skew and the anchor translation
     * are left out, and values are read as they stand. Example: f 0.5 with position (100, 0),
     * scale 4 and rotation 90 gives a translation of (50, 0), scale 2 and a 45 degree rotation; f
     * 0 gives the identity.
     */
    public Matrix getMatrixForProgress(float f) {
        BaseKeyframeAnimation<PointF, PointF> positionAnimation = this.position;
        PointF pointF = positionAnimation == null ? null : positionAnimation.getValue();
        BaseKeyframeAnimation<ScaleXY, ScaleXY> scaleAnimation = this.scale;
        ScaleXY scaleXY = scaleAnimation == null ? null : (ScaleXY) scaleAnimation.getValue();
        this.matrix.reset();
        if (pointF != null) {
            this.matrix.preTranslate(pointF.x * f, pointF.y * f);
        }
        if (scaleXY != null) {
            // A power keeps scale multiplicative: f 0 gives 1 and f 1 the full scale, so halfway
            // between 1 and 4 is 2, not 2.5.
            this.matrix.preScale((float) Math.pow(scaleXY.getScaleX(), f), (float) Math.pow(scaleXY.getScaleY(), f));
        }
        BaseKeyframeAnimation<Float, Float> rotationAnimation = this.rotation;
        if (rotationAnimation != null) {
            float floatValue = rotationAnimation.getValue().floatValue();
            BaseKeyframeAnimation<PointF, PointF> anchorPointAnimation = this.anchorPoint;
            PointF anchorValue = anchorPointAnimation == null ? null : anchorPointAnimation.getValue();
            Matrix matrix = this.matrix;
            float degrees = floatValue * f;
            // Without an anchor point, the rotation pivots on the origin.
            float pivotX = anchorValue == null ? 0.0f : anchorValue.x;
            float pivotY = anchorValue != null ? anchorValue.y : 0.0f;
            matrix.preRotate(degrees, pivotX, pivotY);
        }
        return this.matrix;
    }

    /**
     * Returns null when the transform had no opacity and no callback has created one.
     */
    public BaseKeyframeAnimation<?, Integer> getOpacity() {
        return this.opacity;
    }

    @Nullable
    public BaseKeyframeAnimation<?, Float> getStartOpacity() {
        return this.startOpacity;
    }

    /**
     * Forwards the same progress to every present animation. It only moves the animations, so a
     * matrix reflects the new values only once getMatrix or getMatrixForProgress is called again.
     */
    public void setProgress(float f) {
        BaseKeyframeAnimation<Integer, Integer> opacityAnimation = this.opacity;
        if (opacityAnimation != null) {
            opacityAnimation.setProgress(f);
        }
        BaseKeyframeAnimation<Float, Float> startOpacityAnimation = this.startOpacity;
        if (startOpacityAnimation != null) {
            startOpacityAnimation.setProgress(f);
        }
        BaseKeyframeAnimation<Float, Float> endOpacityAnimation = this.endOpacity;
        if (endOpacityAnimation != null) {
            endOpacityAnimation.setProgress(f);
        }
        BaseKeyframeAnimation<PointF, PointF> anchorPointAnimation = this.anchorPoint;
        if (anchorPointAnimation != null) {
            anchorPointAnimation.setProgress(f);
        }
        BaseKeyframeAnimation<PointF, PointF> positionAnimation = this.position;
        if (positionAnimation != null) {
            positionAnimation.setProgress(f);
        }
        BaseKeyframeAnimation<ScaleXY, ScaleXY> scaleAnimation = this.scale;
        if (scaleAnimation != null) {
            scaleAnimation.setProgress(f);
        }
        BaseKeyframeAnimation<Float, Float> rotationAnimation = this.rotation;
        if (rotationAnimation != null) {
            rotationAnimation.setProgress(f);
        }
        PathKeyframeAnimation skewAnimation = this.skew;
        if (skewAnimation != null) {
            skewAnimation.setProgress(f);
        }
        PathKeyframeAnimation skewAngleAnimation = this.skewAngle;
        if (skewAngleAnimation != null) {
            skewAngleAnimation.setProgress(f);
        }
    }
}
