/*
 * Shows a two-page ViewPager2 carousel inside a preference row, with a dot indicator and an
 * auto-advance loop. onBindViewHolder wires the pager, adapter and indicator once per item view.
 * Page changes are forwarded to the indicator, and each selection re-arms a delayed advance on the
 * main-thread handler, keyed by mToken so all of these posts can be cancelled together. Dragging
 * turns auto-advance off, and detaching cancels it and releases the link span. Each page's
 * description gets a minimum line count equal to the larger line count of the two texts, so each
 * page reserves room for the longer one.
 */
package com.oplus.obteRo.energy

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.obteRo.IdRes
import com.oplus.obteRo.LayoutRes
import com.oplus.obteRo.StringIds
import com.oplus.obteRo.SupportAppActivity
import com.oplus.obteRo.common.utils.ORiderLog
import kotlin.math.max
import app.obtero.ClickThrottle
import app.obtero.DeviceUtils
import app.obtero.PressableLinkMovement
import app.obtero.PressableSpan
import app.obtero.ObteRoAppUtils

/**
 *  描述 :能耗模式顶部轮播卡片，定时自动切换页面
 */
class EnergyModeHeadPreference : COUIPreference {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    companion object {
        // Delay in ms before each automatic advance; the timer restarts on every page selection.
        private const val AUTO_SCROLL_DELAY = 3000L

        // Duration in ms passed to PagerSmoothScroller, which raises anything below 250 to 250.
        private const val SMOOTH_SCROLL_DURATION = 250L
    }

    private var viewPager: ViewPager2? = null
    private var adapter: PageAdapter? = null
    private var pageIndicator: COUIPageIndicator? = null
    private var currentLinkSpan: PressableSpan? = null
    /**
     * Target counter for auto-advance. Starting at -1 makes the first advance go to page 0. Only
     * advancePage changes it, so user swipes and dot taps leave it unchanged.
     */
    private var mViewPagerIndex: Int = -1
    private var mCountPage = 0
    /**
     * Token attached to every posted advance, so removeCallbacksAndMessages(mToken) cancels only
     * these posts.
     */
    private var mToken = "CarouselToken"
    private val handler = Handler(Looper.getMainLooper())
    private var autoScrollRunnable: Runnable = Runnable {
        advancePage()
    }
    /**
     * Cleared on the first drag, and nothing in this class sets it back. After a drag, page
     * selections no longer schedule advances.
     */
    private var autoScrollEnabled = true

    init {
        mCountPage = 2

        initLayout()
    }

    private fun initLayout() {
        layoutResource = LayoutRes.energyModeHead
        // mCountPage feeds the indicator's dot count and the modulo in advancePage. It must stay
        // in step with PageAdapter's fixed item count of 2.
        mCountPage = 2
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val rootView = holder.itemView
        setupPager(rootView)
    }

    override fun onDetached() {
        super.onDetached()
        // The pressed state is cleared and the span dropped when the preference leaves the screen,
        // and the auto-scroll loop stops. The next bind to a new view starts it again.
        releaseLinkSpan()
        handler.removeCallbacksAndMessages(mToken)
    }


    private fun bindDescription(holder: CarouselViewHolder) {
        val descView = holder.itemView.findViewById<TextView>(IdRes.description) ?: return
        // The tappable link is added only when isSupportedNvId() is false; otherwise the text is
        // left as inflated and only the line count is applied.
        if (!DeviceUtils.isSupportedNvId()) {
            val fullText =
                context.getString(StringIds.headSupportAppDescription) + context.getString(StringIds.headSupportAppLink)
            val linkText = context.getString(StringIds.headSupportAppDescription)
            // The span covers only the appended link string, from where the description ends to
            // the end of the text. For example, a 30-character description and a 6-character link
            // give a span from 30 to 36.
            val linkStart = linkText.length
            val linkEnd = fullText.length
            val spannable: SpannableString = SpannableString(fullText)

            // The previous span's pressed state is cleared before it is replaced, so a rebind
            // leaves no span stuck in the pressed state.
            currentLinkSpan?.clearPressed()

            currentLinkSpan = object : PressableSpan(context) {
                override fun onClick(widget: View) {
                    if (!ClickThrottle.isFastClickLong()) {
                        Log.d("ObteRoDescriptionPreference", "click query support app")
                        val intent = Intent(this@EnergyModeHeadPreference.context, SupportAppActivity::class.java)
                        this@EnergyModeHeadPreference.context.startActivity(intent)
                    }
                }
            }

            spannable.setSpan(currentLinkSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            descView.setText(spannable)
            // The movement method routes touches on the text to the span, and the transparent
            // highlight removes the default tint while the link is pressed.
            descView.movementMethod = PressableLinkMovement.getInstance()
            descView.highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        }

        updateDescriptionLines(holder, descView)
    }

    private fun rebindDescription(holder: CarouselViewHolder) {
        val descView = holder.itemView.findViewById<TextView>(IdRes.description) ?: return
        updateDescriptionLines(holder, descView)
    }

    private fun updateDescriptionLines(holder: CarouselViewHolder, descView: TextView) {
        // Horizontal padding is taken as 20 dp on each side; at density 3 that removes 120 px from
        // the row width.
        val paddings = ObteRoAppUtils.dpToPx(context, 20) * 2
        if (holder.itemView.width > paddings) {
            applyMinLines(holder, paddings, this, descView)
        } else {
            // Before the first layout the width is still 0, so the calculation is posted to run
            // after the view has been laid out.
            holder.itemView.post {
                applyMinLines(holder, paddings, this, descView)
            }
        }
    }

    private fun setupPager(root: View) {
        // The pager is set up once per item view. Later binds to the same view return here; a new
        // view (the list was recreated) gets its own adapter and indicator.
        if (adapter != null && viewPager === root.findViewById<ViewPager2>(IdRes.viewPager)) {
            return
        }
        adapter = PageAdapter()
        viewPager = root.findViewById(IdRes.viewPager)
        viewPager?.adapter = adapter
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                pageIndicator?.onPageScrollStateChanged(state)
                // 用户开始拖动后停止自动轮播
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    autoScrollEnabled = false
                    handler.removeCallbacksAndMessages(mToken)
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                pageIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                pageIndicator?.onPageSelected(position)
                // Any pending advance is cancelled first so that only one stays queued, then a new
                // one is posted 3 s after this selection.
                handler.removeCallbacksAndMessages(mToken)
                if (autoScrollEnabled) {
                    handler.postDelayed(autoScrollRunnable, mToken, AUTO_SCROLL_DELAY)
                }
            }
        })
        viewPager?.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                // The event is re-sent from the current page's child view. If that lookup fails,
                // the error is logged instead of thrown.
                runCatching {
                    val currentItem = viewPager!!.currentItem
                    val currentChild = viewPager!!.getChildAt(currentItem)!!
                    super.sendAccessibilityEvent(currentChild, eventType)
                }.exceptionOrNull()?.let {
                    ORiderLog.d(
                        "EdgePanelCarouselPreference", "sendAccessibilityEvent exception ${it.message}"
                    )
                }
            }
        }
        pageIndicator = root.findViewById(IdRes.pageIndicator)
        pageIndicator?.setDotsCount(mCountPage)
        // A dot tap selects that page through setCurrentItem, which scrolls smoothly by default.
        pageIndicator?.setOnDotClickListener { index ->
            viewPager?.setCurrentItem(index)
        }
        root.visibility = View.VISIBLE
        root.postDelayed({ }, 100)
    }

    private fun releaseLinkSpan() {
        currentLinkSpan?.let {
            // Clears the pressed state before dropping the reference; with no span, this does
            // nothing.
            it.clearPressed()
            currentLinkSpan = null
        }
    }

    private fun advancePage() {
        // Wraps at the page count, so with two pages the index goes -1, then 0, 1, 0.
        mViewPagerIndex = (mViewPagerIndex + 1) % mCountPage
        ORiderLog.d(
            "EdgePanelCarouselPreference",
            "playAnimation ,mViewPagerIndex = $mViewPagerIndex"
        )
        viewPager?.let { scrollToPage(it, mViewPagerIndex, true, SMOOTH_SCROLL_DURATION) }
        // Each advance re-arms the next one, so the loop keeps running until a drag or onDetached
        // cancels the token's posts.
        handler.removeCallbacksAndMessages(mToken)
        handler.postDelayed(autoScrollRunnable, mToken, AUTO_SCROLL_DELAY)
    }

    private fun scrollToPage(
        viewPager: ViewPager2,
        item: Int,
        smoothScroll: Boolean,
        duration: Long
    ) {
        // Non-smooth moves jump directly. Smooth moves skip setCurrentItem and drive the pager's
        // inner RecyclerView with PagerSmoothScroller, which lets the duration be set; if child 0
        // is not a RecyclerView, nothing moves.
        if (!smoothScroll) {
            viewPager.setCurrentItem(item, false)
        } else {
            (viewPager.getChildAt(0) as? RecyclerView)?.let { rv ->
                viewPager.context.let { context ->
                    PagerSmoothScroller(duration, context).apply {
                        this.targetPosition = item
                        rv.layoutManager?.startSmoothScroll(this)
                    }
                }
            }
        }
    }


    /**
     * Counts the lines needed for the page-description text and for the support-app text, with the
     * link appended when isSupportedNvId() is false, and returns the larger count. For example, 2
     * and 3 lines give 3.
     */
    private fun calculateMaxLines(textView: TextView, widthPx: Int): Int {
        val firstPart = context.getString(StringIds.headPageDescription)
        val fullText = if (DeviceUtils.isSupportedNvId()) {
            context.getString(StringIds.headSupportAppDescription)
        } else {
            context.getString(StringIds.headSupportAppDescription) + context.getString(StringIds.headSupportAppLink)
        }
        val lines1 = countLines(firstPart, textView, widthPx)
        val lines2 = countLines(fullText, textView, widthPx)
        return max(lines1, lines2)
    }

    private fun applyMinLines(
        holder: CarouselViewHolder,
        paddings: Int,
        preference: EnergyModeHeadPreference,
        descView: TextView
    ) {
        val width = holder.itemView.width
        // Returns without touching minLines while the row is no wider than its padding.
        if (width <= paddings) {
            return
        }
        val contentWidth = (width - paddings).coerceAtLeast(1)
        val minLines = preference.calculateMaxLines(descView, contentWidth)
        // setMinLines only reserves height; longer text still grows past it.
        descView.setMinLines(minLines)
    }

    private fun countLines(text: CharSequence, textView: TextView, widthPx: Int): Int {
        // Returns 1 when the width is not positive or the text is empty, so the minimum never
        // drops to 0.
        if (widthPx <= 0 || text.isEmpty()) {
            return 1
        }
        // Copying the paint, spacing and font padding makes the count follow the TextView's own
        // font, size and spacing at this width.
        val textPaint = TextPaint(textView.paint)
        val layoutBuilder = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, widthPx)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(textView.lineSpacingExtra, textView.lineSpacingMultiplier)
            .setIncludePad(textView.includeFontPadding)
        val layout = layoutBuilder.build()
        return layout.lineCount
    }

    inner class PageAdapter : RecyclerView.Adapter<CarouselViewHolder>() {

        /**
         * Fixed at two pages. The view type equals the position, so each page inflates its own
         * layout.
         */
        override fun getItemCount(): Int = 2

        override fun getItemViewType(position: Int): Int = position

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
            val layoutId = if (viewType == 0) {
                LayoutRes.energyModeHeadPageFirst
            } else {
                LayoutRes.energyModeHeadPageSecond
            }
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return CarouselViewHolder(view)
        }

        override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
            when (position) {
                // Only page 0 builds the link span; page 1 only gets the min-line adjustment.
                0 -> bindDescription(holder)
                1 -> rebindDescription(holder)
            }
        }
    }

    class CarouselViewHolder(item: View) : RecyclerView.ViewHolder(item)
}
