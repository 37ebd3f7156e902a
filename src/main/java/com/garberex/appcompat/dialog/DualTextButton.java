/*
 * Draws a title and a subtitle on top of a button, both centred at the same spot and each with its
 * own opacity, so a caller can cross-fade between them. The setters only store values. Nothing is
 * redrawn until the caller invalidates, and then onDraw paints both strings through drawText.
 */
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garberex.appcompat.button.COUIButton;

class DualTextButton extends COUIButton {
    private String title;
    private String subtitle;
    private float titleAlpha;
    private float subtitleAlpha;
    
    private TextPaint titlePaint;
    private TextPaint subtitlePaint;
    
    DualTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        title = "";
        subtitle = "";
    }

    /**
     * Ellipsizes the text to the width inside the padding, then centres it horizontally. For
     * example, width 200, start padding 10, end padding 30 and a 100-pixel text give x =
     * (200-100)/2 - (30-10)/2 = 40. The baseline puts the font box in the vertical middle, shifted
     * by half the padding difference.
     */
    private void drawText(Canvas canvas, String text, TextPaint paint, float alpha) {
        int width = getWidth();
        
        text = (String) TextUtils.ellipsize(
            text, 
            paint, 
            width - getPaddingStart() - getPaddingEnd(), 
            TextUtils.TruncateAt.END);
        
        float centreX = (width - paint.measureText(text)) / 2f
            - (getPaddingEnd() - getPaddingStart()) / 2f;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float baseline = (getMeasuredHeight() + (
            fontMetrics.bottom - fontMetrics.top)) / 2f
            - fontMetrics.bottom
            - (getPaddingBottom() - getPaddingTop()) / 2f;
        
        paint.setAlpha((int) (alpha * 255));
        
        canvas.drawText(text, centreX, baseline, paint);
    }
    
    float getTitleAlpha() {
        return titleAlpha;
    }
    
    void setSubtitle(CharSequence subtitle) {
        // Only String values work here; any other CharSequence fails the cast.
        this.subtitle = (String) subtitle;
    }
    
    void setSubtitleAlpha(float alpha) {
        subtitleAlpha = alpha;
    }
    
    void setTitle(CharSequence title) {
        this.title = (String) title;
    }
    
    void setTitleAlpha(float alpha) {
        titleAlpha = alpha;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both paints are copied from the button's paint on the first draw only, so later changes
        // to that paint don't reach them.
        if (titlePaint == null) {
            titlePaint = new TextPaint(getPaint());
        }
        
        if (subtitlePaint == null) {
            subtitlePaint = new TextPaint(getPaint());
        }
        
        int count = canvas.save();
        // Cancels the view's scroll offset so both texts stay in place when the button's content
        // is scrolled.
        canvas.translate(getScrollX(), getScrollY());
        
        drawText(canvas, title, titlePaint, titleAlpha);
        drawText(canvas, subtitle, subtitlePaint, subtitleAlpha);

        canvas.restoreToCount(count);
    }
    
    float getSubtitleAlpha() {
        return subtitleAlpha;
    }
}
