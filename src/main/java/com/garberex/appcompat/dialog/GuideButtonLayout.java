/*
 * Places a primary button and a DualTextButton side by side and, across the last two pages of a
 * pager, merges them. onPageScrolled maps the scroll to an eased 0..1 position and hands it to a
 * spring. Each spring value widens the text button, fades out the primary button and re-lays out,
 * moving the text button toward the centre. The same position cross-fades the text button's title
 * and subtitle. Clicks on the text button read the scroll state and those alphas to decide between
 * back and forward. halfWidth, expandFraction and currentIndex are shared by measure, layout,
 * animation and click code.
 */
package com.garberex.appcompat.dialog;

import physics.SpringAnimator;
import physics.SpringConfig;
import physics.ValueAnimation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

import com.garberex.appcompat.button.COUIButton;

import buttonres.Attrs;
import dialogres.Dimens;
import interpolators.EaseInterpolator;
import values.FloatHolder;

/**
 * Lays out the guide's primary button and dual-text button and animates
 * the text button while the last pages are scrolled.
 **/
class GuideButtonLayout extends ViewGroup {

    private static final Interpolator slideInterpolator = new EaseInterpolator();
    private COUIButton primaryButton;
    private DualTextButton textButton;
    /**
     * Gap between the two halves, read once from resources.
     */
    private final int buttonSpacing;
    /**
     * True lays out both buttons side by side and lets text-button clicks go back or forward.
     * False spreads the text button over the full inner width and makes every click go back.
     */
    private boolean singleButton;
    /**
     * Also gates pageListener, which notifyForward calls only when this is set.
     */
    private COUIGuideLayoutContentView.OnGuideButtonClickListener dismissListener;
    private int contentHeight;
    /**
     * Width of one half, recomputed in both onMeasure and onLayout.
     */
    private int halfWidth;
    private int fullWidth;
    /**
     * Eased progress from page pageCount-2 (0) to the last page (1); lastPosition lets
     * onPageScrolled skip repeated values.
     */
    private float position;
    private float lastPosition;
    /**
     * Latest spring value, read by layoutTextButton and onSizeChanged.
     */
    private float expandFraction;
    /**
     * Page the current swipe is treated as starting from; it selects which text fades in.
     */
    private int currentIndex;
    private int startIndex;
    private int pageCount;
    private SpringAnimator springAnimation;
    private int scrollState;
    private COUIGuideLayoutContentView.OnGuideButtonClickListener pageListener;  
    /**
     * Ensures the button widths are seeded on the first measure pass only.
     */
    private boolean measured;

    GuideButtonLayout(Context context) {
       this(context, null);
    }

    GuideButtonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    GuideButtonLayout(Context context, AttributeSet attrs, int defStyle) {
       this(context, attrs, defStyle, 0);
    }

    GuideButtonLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        measured = false;
        singleButton = true;
        // idle
        scrollState = 0;
        dismissListener = null;
        buttonSpacing = getResources().getDimensionPixelSize(Dimens.guide_button_spacing);

        // The spring must exist before the views; its listener reads textButton only once it
        // starts moving.
        initSpring();

        initViews();
    }
    
    private void animateTo(float target) {
        springAnimation.animateToFinalPosition(target);
    }
    
    /**
     * Whenever a dismiss listener is set, a page listener must be set too, since it is called
     * without a check.
     */
    private void notifyForward() {
        if (dismissListener != null) {
            dismissListener.onForward();
            pageListener.onForward();
        }
    }
    
    private void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
    
    private void notifyBack() {
        if (dismissListener != null) {
            dismissListener.onBack();
        }
    }
    
    /**
     * The spring runs from 0 to 1 with no bounce, and every update goes to onSpringUpdate.
     */
    private void initSpring() {
        springAnimation = new SpringAnimator(new FloatHolder());
        SpringConfig springForce = new SpringConfig(0f);
        springForce.setResponse(0.15f);
        springForce.setBounce(0f);
        springAnimation.setSpring(springForce);
        springAnimation.setMinValue(0f);
        springAnimation.setMaxValue(1f);
        springAnimation.setMinimumVisibleChange(0.001f);
        springAnimation.addUpdateListener(this::onSpringUpdate);
    }
    
    /**
     * singleButton is still true here, so both buttons are added with the primary at index 0;
     * later setSingleButton calls only affect layout and clicks.
     */
    private void initViews() {
        primaryButton = new COUIButton(getContext(), null, Attrs.guidePrimaryButtonStyle);
        primaryButton.setOnClickListener(this::onPrimaryClick);
        
        textButton = new DualTextButton(getContext(), null, Attrs.guideTextButtonStyle);
        textButton.setOnClickListener(this::onTextClick);

        if (singleButton) {
            primaryButton.setVisibility(VISIBLE);
            addView(primaryButton);
            addView(textButton);
        } else {
            primaryButton.setVisibility(GONE);
            addView(textButton);
        }
    }
    
    private void onSpringUpdate(ValueAnimation animation, float value, float velocity) {
        // applyExpansion requests layout before the field is stored, and the layout pass that
        // follows reads the new expandFraction.
        applyExpansion(value);
        expandFraction = value;
    }
    
    private void onPrimaryClick(View view) {
        // Taps while the primary button is partly faded are ignored.
        if (primaryButton.getAlpha() == 1) {
            notifyDismiss();
        }
    }
    
    /**
     * In two-button mode the more opaque text wins. Title alpha 0.8 against subtitle 0.2 goes
     * back; a tie goes forward. Going forward sets currentIndex to pageCount-2, so the next scroll
     * uses the forward mapping.
     */
    private void onTextClick(View view) {        
        if (!singleButton) {
            notifyBack();
            return;
        }
        
        // dragging
        if (scrollState == 1) {
            // Taps during a drag are ignored.
            return;
        }
        
        // settling
        if (scrollState == 2) {
            if (textButton.getTitleAlpha() > textButton.getSubtitleAlpha()) {
                notifyBack();
            } else {
                notifyForward();
                currentIndex = pageCount - 2;
            }
        } else {
            if (textButton.getSubtitleAlpha() < textButton.getTitleAlpha()) {
                notifyBack();
            } else {
                notifyForward();
                currentIndex = pageCount - 2;
            }
        }
    }
    
    /**
     * Slides the button's centre from the middle of its own half to the middle of the view as
     * expandFraction grows. With padding 16, halfWidth 100 and spacing 8 (view width 240), LTR
     * starts at 174 and ends at 120. At fraction 0.5 the centre is 147, and a width of 140 spans
     * 77 to 217. In RTL it starts from the left half's centre.
     */
    private void layoutTextButton(DualTextButton textButton, boolean isRtl) {
        
        int start;
        float width;
        float centre1;
        float centre2;
        float centreX;
        int top;
        int start2;
        
        if (isRtl) {
            start2 = getPaddingLeft();
            start = start2 + halfWidth / 2;
            width = textButton.getLayoutParams().width;
        } else {
            start2 = getPaddingLeft() + halfWidth + buttonSpacing;
            start = start2 + halfWidth / 2;
            width = textButton.getLayoutParams().width;
        }
        
        centre1 = start;
        centre2 = getWidth() / 2;
        
        // moves the centre from its own half towards the middle as the button expands
        centreX = centre1 + expandFraction * (centre2 - centre1);
        
        float halfTextWidth = width / 2f;
        
        top = getPaddingTop();
        textButton.layout(
            (int) (centreX - halfTextWidth), 
            top, 
            (int) (centreX + halfTextWidth), 
            top + contentHeight);
    }
    
    // Cross-fades the two texts of the text button between the last two pages.
    private void updateButtonAlpha(float position) {
        float fadingAlpha;
        float risingAlpha;
 
        if (position > 0.5f) {
            // Fading alpha is 1 up to 0.5, then falls to 0 at 0.85. Rising alpha is 0 up to 0.5,
            // then reaches 1 at position 1. At 0.7 they are about 0.43 and 0.4.
            fadingAlpha = Math.max(0, Math.min((0.85f - position) * 1f / 0.35f, 1));
        } else {
            fadingAlpha = 1;
        }
        
        risingAlpha = Math.max(0, Math.min((position - 0.5f) / 0.5f, 1));
        
        // When swiping from the last page the subtitle appears, and when swiping from the
        // second-to-last page the title appears.
        if (currentIndex == pageCount - 1 && position < 1) {
            textButton.setSubtitleAlpha(risingAlpha);
            textButton.setTitleAlpha(fadingAlpha);
        } else if (currentIndex == pageCount - 2 && position > 0) {
            textButton.setSubtitleAlpha(fadingAlpha);
            textButton.setTitleAlpha(risingAlpha);
        }
        
        // Once one text is fully opaque the other is forced to 0, so no faint remainder is drawn.
        if (textButton.getTitleAlpha() == 1) {
            textButton.setSubtitleAlpha(0);
        } else if (textButton.getSubtitleAlpha() == 1) {
            textButton.setTitleAlpha(0);
        } else {
            textButton.setText("");
        }
        textButton.invalidate();
    }
    
    /**
     * The width grows only after fraction 0.2, from halfWidth up to two halves plus the spacing at
     * 1. At 0.5 that is 100 + 0.375 * 108 = 140. The primary button fades out by 0.6 and becomes
     * GONE, which drops it from onLayout.
     */
    private void applyExpansion(float fraction) {
        float widenFraction = Math.max(0, Math.min(1, (fraction - 0.2f) / 0.8f));
        LayoutParams params = textButton.getLayoutParams();
        
        params.width = (int) (halfWidth + widenFraction * (halfWidth + buttonSpacing));
        
        float alpha;
        alpha = Math.max(0, Math.min((0.6f - fraction) / 0.6f, 1));
        primaryButton.setAlpha(alpha);
        
        if (alpha == 0) {
            primaryButton.setVisibility(GONE);
        } else {
            primaryButton.setVisibility(VISIBLE);
        }
        
        requestLayout();
    }
    
    DualTextButton getTextButton() {
        return textButton;
    }
    
    COUIButton getPrimaryButton() {
        return primaryButton;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {        
        int width = r - l;
        int height = b - t;
        
        boolean isRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
        
        // Sizes are recomputed from the real bounds, because onMeasure may have seen a different
        // width.
        contentHeight = height - getPaddingTop() - getPaddingBottom();
        halfWidth = (width - getPaddingLeft() - getPaddingRight() - buttonSpacing) / 2;

        int start = 0;
        int padding = 0;
        
        if (singleButton) {
            if (isRtl) {
                if (primaryButton.getVisibility() == VISIBLE) {
                    // In RTL the primary button takes the right half.
                    start = getWidth() - getPaddingRight() - halfWidth;
                    padding = getPaddingTop();
                    primaryButton.layout(start, padding, start + halfWidth, padding + contentHeight);
                }
                
                if (textButton.getVisibility() == VISIBLE) {
                    layoutTextButton(textButton, true);
                }
            } else {
                if (primaryButton.getVisibility() == VISIBLE) {
                    start = getPaddingLeft();
                    padding = getPaddingTop();
                    primaryButton.layout( 
                            start,
                            padding,
                            start + halfWidth,
                            padding + contentHeight);
                }

                if (textButton.getVisibility() == VISIBLE) {
                    layoutTextButton(textButton, false);
                }
            }
        } else {
            // Without the two-button layout, the text button takes the whole width inside the
            // padding.
            if (textButton.getVisibility() == VISIBLE) {
                start = getWidth() - getPaddingRight();
                padding = getPaddingLeft();
                textButton.layout(
                    padding, 
                    getPaddingTop(), 
                    start, 
                    getPaddingTop() + contentHeight);
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int size = MeasureSpec.getSize(widthMeasureSpec);
        
        // The width always comes straight from the spec; the height is the taller child plus
        // vertical padding.
        halfWidth = (size - getPaddingLeft() - getPaddingRight() - buttonSpacing) / 2;
        fullWidth = size - getPaddingLeft() - getPaddingRight();
        
        if (!measured) {
            measured = true;
            // Widths are seeded only here. Afterwards applyExpansion and onSizeChanged own the
            // text button's width.
            if (primaryButton.getVisibility() != GONE) {
                primaryButton.getLayoutParams().width = halfWidth;
            }
            
            if (textButton.getVisibility() != GONE) {
                textButton.getLayoutParams().width = halfWidth;
            }
        }
        
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        
        setMeasuredDimension(size, 
                Math.max(primaryButton.getMeasuredHeight(), textButton.getMeasuredHeight()) 
                + getPaddingTop() 
                + getPaddingBottom());
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // On a width change the text button is resynced only in its resting states: half width
        // when collapsed, and full width when fully expanded with the title showing.
        if (w != oldw) {
            if (expandFraction == 0) {
                if (textButton.getLayoutParams().width != halfWidth) {
                    textButton.getLayoutParams().width = halfWidth;
                }
            } else if (expandFraction == 1 && textButton.getTitleAlpha() == 1) {
                if (textButton.getLayoutParams().width != fullWidth) {
                    textButton.getLayoutParams().width = fullWidth;
                }
            }
            
        }
    }
    
    void setScrollState(int scrollState) {
        this.scrollState = scrollState;
        // dragging or idle
        if ((scrollState == 1) 
                || (scrollState == 0)) {
            currentIndex = startIndex;
        } 
    }
    
    /**
     * Calls before setPageCount, or with fewer than two pages, do nothing.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageCount <= 1) {
            return;
        }

        lastPosition = this.position;
        
        // With 5 pages, page 3 at offset 0.4 gives 0.4. Earlier pages clamp to 0, and the last
        // page clamps to 1.
        this.position = Math.max(0, Math.min(position + positionOffset - (pageCount - 2), 1));

        this.position = slideInterpolator.getInterpolation(this.position);
        
        if (lastPosition == this.position) {
            return;
        }
        
        animateTo(this.position);
        
        if (currentIndex == pageCount - 1 && this.position < 1) {
            // From the last page the fade is driven by 1 - position, so it grows as the user moves
            // back.
            updateButtonAlpha(1 - this.position);
        } else if (currentIndex == pageCount - 2 && this.position > 0) {
            updateButtonAlpha(this.position);
        }
    }
    
    void setStartIndex(int index) {
        startIndex = index;
    }
    
    void setDismissListener(COUIGuideLayoutContentView.OnGuideButtonClickListener listener) {
        dismissListener = listener;
    }
    
    void removeDismissListener(COUIGuideLayoutContentView.OnGuideButtonClickListener listener) {
        if (dismissListener == listener) {
            dismissListener = null;
        }
    }
    
    /**
     * Takes a visibility constant; VISIBLE selects the two-button layout.
     */
    void setSingleButton(int index) {
        singleButton = (index == VISIBLE);
    }
    
    void setPageListener(COUIGuideLayoutContentView.OnGuideButtonClickListener pageListener) {
        this.pageListener = pageListener;
    }
    
    void setPageCount(int count) {
        pageCount = count;
    }
}
