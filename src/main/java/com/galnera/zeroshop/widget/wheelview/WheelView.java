/*
 * Keeps one current index and a fractional mOffset in pixels. Drags feed scrollItems directly;
 * flings run a Scroller, and computeScroll feeds each step into the same method, so both paths
 * change the index the same way. scrollItems folds each whole item height of offset into the index
 * through changeTo, the only place listeners are told. When motion stops, justify animates the
 * remaining offset to 0 or one item height, and that last step moves the index. onDraw places each
 * row at its distance from the centre, minus mOffset.
 */
package com.galnera.zeroshop.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows a few items around the current one, changes it by dragging or
 * flinging, snaps to the nearest item and tells the changing listeners of every change.
 */
public class WheelView extends View {

    /**
     * Five rows fit the measured height. onDraw also draws one extra row at each end, so rows
     * sliding in are not blank.
     */
    private static final int VISIBLE_ITEMS = 5;

    /** Item text size in px; the item height is twice this. */
    public int TEXT_SIZE = 24;

    private WheelAdapter mAdapter;
    /**
     * setAdapter, setCurrentItem and scrollItems keep this within 0 to count-1, and it is 0 when
     * there are no items.
     */
    private int mCurrentItem;
    private boolean mCyclic;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    /**
     * This is the last Scroller position fed to scrollItems. Scroller reports positions measured
     * from 0, so computeScroll passes only the difference; it is reset to 0 whenever a fling or
     * snap starts.
     */
    private int mLastScrollY;
    /** Distance in px the items are moved up from the rest position of the current item. */
    private float mOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // This stops a running fling or snap so the finger takes over at once.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises mOffset and moves
                // towards later items.
                scrollItems(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollY = 0;
                // The Scroller's Y grows with -velocityY, so an upward fling advances to later
                // items. The very wide bounds never stop the fling early; in non-cyclic mode,
                // scrollItems applies the end limits.
                mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mOffset = 0;
        mScroller.forceFinished(true);
        int count = getItemsCount();
        if (mCurrentItem >= count) {
            // A current index past the new end is clamped, so index 7 with a 5-item adapter
            // becomes 4. No listener is told, because the field is set directly.
            mCurrentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            // This wraps both ways: with 12 items, -1 becomes 11 and 13 becomes 1. Java's % keeps
            // the sign of the dividend, which is why count is added before the second %.
            index = ((index % count) + count) % count;
        }
        mOffset = 0;
        mScroller.forceFinished(true);
        changeTo(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int getItemHeight() {
        // The floor of 1 keeps scrollItems and onDraw from dividing by zero when TEXT_SIZE is 0 or
        // negative.
        return Math.max(1, TEXT_SIZE * 2);
    }

    private void changeTo(int index) {
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        // Iterating over a copy lets a listener add listeners during the callback without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    /** Moves the items up by dy px, stepping the current item for every whole item passed. */
    private void scrollItems(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        mOffset += dy;
        if (!mCyclic) {
            // This limits the offset so the wheel stops at the first and last items. With current
            // item 2 of 10 and h 48, the offset stays within -96 to 336.
            mOffset = Math.max(-mCurrentItem * h, Math.min((count - 1 - mCurrentItem) * h, mOffset));
        }
        // The cast truncates toward zero, so only whole items step. An offset of 100 with h 48
        // gives 2 steps and leaves 4; an offset of -50 gives -1 and leaves -2.
        int steps = (int) (mOffset / h);
        if (steps != 0) {
            mOffset -= steps * h;
            int index = mCurrentItem + steps;
            changeTo(mCyclic ? ((index % count) + count) % count : index);
        }
        invalidate();
    }

    /** Snaps to the nearest item after a drag or fling. */
    private void justify() {
        int h = getItemHeight();
        if (Math.abs(mOffset) < 1) {
            mOffset = 0;
            invalidate();
            return;
        }
        // Once more than half an item has passed, the wheel snaps on by a whole item. With h 48,
        // an offset of 30 goes on to 48, which steps to the next item, while 20 returns to 0.
        float target = Math.abs(mOffset) > h / 2f ? Math.signum(mOffset) * h : 0;
        mLastScrollY = 0;
        // The remaining distance is animated over 200 ms through computeScroll.
        mScroller.startScroll(0, 0, 0, Math.round(target - mOffset), 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // Only the change since the last frame is applied, because scrollItems adds to
            // mOffset.
            scrollItems(y - mLastScrollY);
            mLastScrollY = y;
            if (mScroller.isFinished()) {
                // A finished fling or snap hands over to justify, so each fling ends on an item.
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // When the detector handled the up as a fling, the Scroller is running and computeScroll
        // snaps at the end. A plain up after a drag or tap snaps here.
        if ((action == MotionEvent.ACTION_UP && !handled) || action == MotionEvent.ACTION_CANCEL) {
            if (mScroller.isFinished()) {
                justify();
            }
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // This keeps a scrolling parent from taking vertical drags away from the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.setTextSize(TEXT_SIZE);
        float widest = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            String text = mAdapter.getItem(i);
            if (text != null) {
                widest = Math.max(widest, mPaint.measureText(text));
            }
        }
        // The width is the widest item text plus one item height of margin. A positive
        // getMaximumLength caps that width in pixels before padding is added.
        int width = (int) widest + TEXT_SIZE * 2;
        if (mAdapter != null && mAdapter.getMaximumLength() > 0) {
            width = Math.min(width, mAdapter.getMaximumLength());
        }
        width += getPaddingLeft() + getPaddingRight();
        // The height is five item heights plus vertical padding.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getItemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // the band that marks the selected item
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        mPaint.setStrokeWidth(2);
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, mPaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, mPaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        mPaint.setTextSize(TEXT_SIZE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // For VISIBLE_ITEMS 5 this is 3, so seven rows are drawn, from -3 to 3.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Row i sits i item heights from the centre, shifted up by mOffset. With h 48, centre
            // 120 and offset 10, the row below the current one is drawn at 158.
            float y = centerY + i * h - mOffset;
            // The distance is scaled to 0..1 over 2.5 item heights. The alpha then falls from 255
            // at the centre to 51 at that distance and beyond.
            float distance = Math.min(1f, Math.abs(y - centerY) / (h * (VISIBLE_ITEMS / 2f + 0.5f)));
            // A row counts as selected while it is within half an item of the centre, so the dark
            // colour moves to whichever row is crossing the band during a drag.
            boolean selected = Math.abs(y - centerY) < h / 2f;
            mPaint.setColor(selected ? Color.parseColor("#333333") : Color.parseColor("#888888"));
            mPaint.setAlpha((int) (255 * (1 - distance * 0.8f)));
            CharSequence shown = TextUtils.ellipsize(text, mPaint, textWidth, TextUtils.TruncateAt.END);
            // ascent is negative and descent positive, so subtracting half their sum centres the
            // text vertically on y.
            canvas.drawText(shown, 0, shown.length(), centerX, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }
}
