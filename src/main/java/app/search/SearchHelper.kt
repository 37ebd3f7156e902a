package app.search

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.inputmethod.EditorInfo
import com.garberex.appcompat.searchview.COUISearchBar
import com.oplus.obteRo.common.utils.ORiderLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import res.SearchRes
import java.util.concurrent.atomic.AtomicLong
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

class SearchHelper {
    private var searchBar: COUISearchBar? = null
    private var toolBar: View? = null
    private var stateCallback: ((Boolean) -> Unit)? = null
    private var showAnimatorSet: AnimatorSet? = null
    private var showAlphaAnimator: ValueAnimator? = null
    private var showTranslateAnimator: ValueAnimator? = null
    private var hideAnimatorSet: AnimatorSet? = null
    private var hideAlphaAnimator: ValueAnimator? = null
    private var hideTranslateAnimator: ValueAnimator? = null

    private val lastClickTime = AtomicLong()
    private var searchActive = false

    /**
     * Held in a field so the same instance passed to addOnStateChangeListener in bind can be handed to
     * removeOnStateChangeListener in release.
     */
    private val stateListener = COUISearchBar.OnStateChangeListener { _, newState ->
        onStateChange(newState)
    }

    private fun onSearchBarClick(searchBar: COUISearchBar, v: View?) {
        searchBar.searchEditText.isCursorVisible = true
    }

    private fun isDuplicateClick(): Boolean {
        val now = System.currentTimeMillis()
        // abs() keeps a clock that jumped backwards inside the window. Only accepted clicks move
        // the timestamp. Example: clicks at 0, 200 and 400 ms give accept, reject, accept, because
        // 400 - 0 >= 300.
        if (kotlin.math.abs(now - lastClickTime.get()) < DUPLICATE_CLICK_WINDOW_MS) {
            return true
        }
        lastClickTime.set(now)
        return false
    }

    private fun onStateChange(toState: Int) {
        ORiderLog.d(TAG, "onStateChange: toState = $toState")
        // Only states 0 and 1 are handled. Any other value leaves searchActive unchanged and fires
        // no callback.
        when (toState) {
            0 -> {
                searchActive = false
                stateCallback?.invoke(false)
            }

            1 -> {
                searchActive = true
                stateCallback?.invoke(true)
            }
        }
    }

    /**
     * Binds the search helper to a real [COUISearchBar] instance.
     *
     * @param searchBar search bar to control.
     * @param toolBar view animated when search mode changes.
     */
    fun bind(searchBar: COUISearchBar, toolBar: View) {
        val context = searchBar.context
        this.searchBar = searchBar
        this.toolBar = toolBar
        searchBar.setSearchAnimateType(0)
        searchBar.searchEditText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        searchBar.searchEditText.hint = context.resources.getString(SearchRes.searchHint)
        searchBar.changeStateImmediately(0)
        searchBar.addOnStateChangeListener(stateListener)
        searchBar.searchEditText.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        searchBar.searchEditText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        searchBar.searchEditText.setOnClickListener { v -> onSearchBarClick(searchBar, v) }
        initShowAnimators()
        initHideAnimators()
    }

    /**
     * Whether search mode is currently active.
     *
     * @return true when search is expanded.
     */
    fun isSearchActive(): Boolean {
        return searchActive
    }

    /**
     * Releases the current binding and cancels animations.
     */
    fun release() {
        // The cancel work runs at once when called on the main thread, so it still reaches
        // searchBar before it is set to null.
        cancelAnimations()
        stateCallback = null
        searchBar?.removeOnStateChangeListener(stateListener)
        searchBar = null
    }

    /**
     * Registers a callback that fires when search mode changes.
     *
     * @param callback invoked with true on show/expanded and false on hide/inactive.
     */
    fun setStateCallback(callback: ((Boolean) -> Unit)?) {
        stateCallback = callback
    }

    /**
     * Filters duplicate click events and returns whether the caller should proceed.
     *
     * @return true when the click can be handled, false for duplicate clicks.
     */
    fun shouldHandleClick(): Boolean {
        if (isDuplicateClick()) {
            ORiderLog.d(TAG, "return for duplicateClick")
            return false
        }
        return true
    }

    /**
     * Starts the enter search-mode animation sequence on the main thread.
     */
    fun startShowAnimation() {
        // Does nothing before bind or after release, when the set is null.
        CoroutineScope(Dispatchers.Main).launch {
            showAnimatorSet?.start()
        }
    }

    /**
     * Starts the exit search-mode animation sequence on the main thread.
     */
    fun startHideAnimation() {
        CoroutineScope(Dispatchers.Main).launch {
            hideAnimatorSet?.start()
        }
    }

    private fun cancelAnimations() {
        CoroutineScope(Dispatchers.Main.immediate).launch {
            if (hideAnimatorSet?.isRunning == true) {
                hideAnimatorSet?.cancel()
            }
            if (showAnimatorSet?.isRunning == true) {
                showAnimatorSet?.cancel()
            }
            hideAnimatorSet = null
            showAnimatorSet = null
            showAlphaAnimator?.cancel()
            showAlphaAnimator = null
            showTranslateAnimator?.cancel()
            showTranslateAnimator = null

            hideAlphaAnimator?.cancel()
            hideAlphaAnimator = null
            hideTranslateAnimator?.cancel()
            hideTranslateAnimator = null
            searchBar?.clearAnimation()
        }
    }

    /**
     * Entering search mode fades the toolbar from 1 to 0 over 100 ms while it moves up 39 px over
     * 450 ms.
     */
    private fun initShowAnimators() {
        showAlphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 100L
            interpolator = FastOutSlowInInterpolator()
            addUpdateListener { valueAnimator ->
                updateShowAlpha(valueAnimator)
            }
        }
        showTranslateAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 450L
            interpolator = LinearOutSlowInInterpolator()
            addUpdateListener { valueAnimator ->
                updateShowTranslation(valueAnimator)
            }
        }
        showAnimatorSet = AnimatorSet().apply {
            playTogether(showAlphaAnimator, showTranslateAnimator)
        }
    }

    private fun updateShowAlpha(animation: ValueAnimator) {
        val alpha = animation.animatedValue as Float
        toolBar?.alpha = 1 - alpha
    }

    private fun updateShowTranslation(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        // TRANSLATE_Y_PX is applied as raw pixels with no density scaling. Example: progress 0.5
        // gives translationY -19.5.
        toolBar?.translationY = progress * TRANSLATE_Y_PX * -1
    }

    /**
     * Exiting search mode moves the toolbar from -39 px back to 0 over 450 ms. Alpha rises from 0
     * to 1 over 300 ms after a 183 ms delay, so it ends at 483 ms, after the movement has
     * finished.
     */
    private fun initHideAnimators() {
        hideAlphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            startDelay = 183L
            interpolator = FastOutSlowInInterpolator()
            addUpdateListener { valueAnimator ->
                updateHideAlpha(valueAnimator)
            }
        }
        hideTranslateAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 450L
            interpolator = LinearOutSlowInInterpolator()
            addUpdateListener { valueAnimator ->
                updateHideTranslation(valueAnimator)
            }
        }
        hideAnimatorSet = AnimatorSet().apply {
            playTogether(hideAlphaAnimator, hideTranslateAnimator)
        }
    }

    private fun updateHideAlpha(animation: ValueAnimator) {
        val alpha = animation.animatedValue as Float
        toolBar?.alpha = alpha
    }

    private fun updateHideTranslation(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        // This mirrors updateShowTranslation: progress 0 gives -39 px and progress 1 gives 0.
        toolBar?.translationY = (1 - progress) * TRANSLATE_Y_PX * -1
    }

    companion object {
        private const val TAG = "SearchHelper"
        private const val DUPLICATE_CLICK_WINDOW_MS = 300L
        private const val TRANSLATE_Y_PX = 39
    }
}
