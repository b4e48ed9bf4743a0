/*
 * Draws the banner's page dots on a canvas. The owner calls setCount when the page list changes
 * and setCurrent on each page change. Measuring gives four radii of width per dot, and drawing
 * centres the row in whatever size the view gets. With fewer than two pages nothing is drawn.
 */
package com.galnera.zeroshop.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots under the banner; the dot of the current page is white, the others grey.
 */
public class BannerRound extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set once from 3.5 dp in pixels, e.g. 7 px at density 2.
     */
    private final float mRadius;
    private int mCount;
    private int mCurrent;

    public BannerRound(Context context) {
        this(context, null);
    }

    public BannerRound(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3.5f * getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        mCount = count;
        // Keeps the highlight in range when the list shrinks, e.g. count 5 to 2 with current 3
        // resets to 0.
        if (mCurrent >= count) {
            mCurrent = 0;
        }
        // Layout is requested as well as a redraw, because the wanted width depends on the count.
        requestLayout();
        invalidate();
    }

    public void setCurrent(int current) {
        mCurrent = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 5 dots at radius 7 want 140 px wide and 28 px high, plus padding.
        int width = (int) (mCount * mRadius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount < 2) {
            return;
        }
        // the dots are centred in the view, one every four radii
        float step = mRadius * 4;
        // Centre of the first dot, e.g. width 140, 5 dots, step 28: 70 - 56 = 14.
        float x = getWidth() / 2f - (mCount - 1) * step / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrent ? Color.WHITE : Color.parseColor("#88AAAAAA"));
            canvas.drawCircle(x + i * step, y, mRadius, mPaint);
        }
    }
}
