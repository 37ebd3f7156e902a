/*
 * Runs scale press and release animations on views, with each view reusing one ValueAnimator kept
 * in an LRU cache. performPressAnim shrinks from 1.0 to 0.90 in 200 ms, and performCancelAnim
 * returns from the current scaleX to 1.0 in 340 ms. Each resets the shared animator's listeners
 * and cancels it before configuring it. Neither calls start(), so callers must start the returned
 * animator.
 */
@file:JvmName("CommonAnimUtil")

package com.oplus.obteRo.workbench.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.util.Log
import android.util.LruCache
import android.view.View
import android.view.animation.PathInterpolator

private const val TAG = "CommonAnimUtil"
/**
 * Keys are identity-hash strings, and the cache holds up to 1024 animators. A view whose entry was
 * evicted gets a fresh animator on its next call.
 */
private val captureAnimCache = LruCache<String, ValueAnimator>(1024)
private val fastOutSlowInterpolator =
    PathInterpolator(0.4f, 0.0f, 0.6f, 1.0f)
private val decelerateInterpolator =
    PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f)

fun View.getAnimator(): ValueAnimator? {
    val key = identityKey()
    // An animator is created the first time a view asks for one and is reused afterwards.
    if (captureAnimCache[key] == null) {
        captureAnimCache.put(key, ValueAnimator())
    }
    return captureAnimCache[key]
}

private fun Any.identityKey(): String {
    return System.identityHashCode(this).toString()
}

fun View.performCancelAnim(): ValueAnimator {
    Log.d(TAG, "performCancelAnim")
    val valueAnimator = getAnimator()!!
    // Listeners are removed before cancel() so the previous animation's end handler cannot snap
    // the scale to its own final value during the cancel.
    valueAnimator.removeAllUpdateListeners()
    valueAnimator.removeAllListeners()
    valueAnimator.run {
        cancel()
        // The animation starts from the current scale, so releasing halfway through a press, at
        // around 0.95, animates from there back to 1.0.
        setFloatValues(this@performCancelAnim.scaleX, 1.0f)
        addUpdateListener {
            val value = it.animatedValue as Float
            this@performCancelAnim.scaleX = value
            this@performCancelAnim.scaleY = value
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
            // Cancel and end both force the final scale and detach the listeners, so the next
            // reuse starts without them.
            override fun onAnimationCancel(p0: Animator) = onEnd()
            override fun onAnimationEnd(p0: Animator) = onEnd()
            fun onEnd() {
                this@performCancelAnim.run {
                    scaleX = 1.0f
                    scaleY = 1.0f
                }
                removeAllUpdateListeners()
                removeAllListeners()
            }
        })
        interpolator = decelerateInterpolator
        duration = 340
    }
    return valueAnimator
}

fun View.performPressAnim(): ValueAnimator {
    Log.d(TAG, "performPressAnim")
    val valueAnimator = getAnimator()!!
    valueAnimator.removeAllUpdateListeners()
    valueAnimator.removeAllListeners()
    valueAnimator.run {
        cancel()
        // The press animation always starts from full size, whatever the view's current scale.
        setFloatValues(1.0f, 0.90f)
        addUpdateListener {
            val value = it.animatedValue as Float
            this@performPressAnim.scaleX = value
            this@performPressAnim.scaleY = value
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
            override fun onAnimationCancel(p0: Animator) = onEnd()
            override fun onAnimationEnd(p0: Animator) = onEnd()
            fun onEnd() {
                this@performPressAnim.run {
                    scaleX = 0.90f
                    scaleY = 0.90f
                }
                removeAllUpdateListeners()
                removeAllListeners()
            }
        })
        interpolator = fastOutSlowInterpolator
        duration = 200
    }
    return valueAnimator
}
