// Stand-in for the vendor UI library's page indicator (com.garberex.appcompat.indicator.COUIPageIndicator):
// a row of dots, the selected one filled, that follows a pager's callbacks and reports a tapped dot.
package com.garberex.appcompat.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class COUIPageIndicator extends View {
    public interface OnDotClickListener {
        void onClick(int index);
    }

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotSpacing;
    private int dotsCount;
    private int currentPosition;
    private float positionOffset;
    private OnDotClickListener onDotClickListener;

    public COUIPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotSpacing = 12 * density;
        selectedPaint.setColor(Color.rgb(0x2B, 0x6C, 0xE8));
        normalPaint.setColor(Color.rgb(0xC4, 0xC8, 0xD0));
    }

    public void setDotsCount(int count) {
        dotsCount = Math.max(0, count);
        currentPosition = Math.min(currentPosition, Math.max(0, dotsCount - 1));
        requestLayout();
        invalidate();
    }

    public void setOnDotClickListener(OnDotClickListener listener) {
        onDotClickListener = listener;
    }

    public void onPageScrolled(int position, float offset, int offsetPixels) {
        currentPosition = position;
        positionOffset = offset;
        invalidate();
    }

    public void onPageSelected(int position) {
        currentPosition = position;
        positionOffset = 0f;
        invalidate();
    }

    public void onPageScrollStateChanged(int state) {
        if (state == 0) {
            positionOffset = 0f;
            invalidate();
        }
    }

    private float dotCenterX(int index) {
        float total = dotsCount <= 0 ? 0 : (dotsCount - 1) * dotSpacing;
        return (getWidth() - total) / 2f + index * dotSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, dotsCount - 1) * dotSpacing + 2 * dotRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 4 * dotRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        for (int i = 0; i < dotsCount; i++) {
            canvas.drawCircle(dotCenterX(i), cy, dotRadius, normalPaint);
        }
        if (dotsCount > 0) {
            float x = dotCenterX(currentPosition) + positionOffset * dotSpacing;
            canvas.drawCircle(x, cy, dotRadius, selectedPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dotsCount <= 0 || onDotClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < dotsCount; i++) {
                float distance = Math.abs(event.getX() - dotCenterX(i));
                if (distance < best) {
                    best = distance;
                    nearest = i;
                }
            }
            onDotClickListener.onClick(nearest);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
