/*
 * Turns vertical drags at the edges of a single content child into header or footer refreshes by
 * scrolling this whole layout. onInterceptTouchEvent records the down point and, on each move,
 * asks startPull whether the drag has become a pull. Once it has, onTouchEvent handles the
 * following moves and scrolls the layout by half the finger travel, so the hidden header or footer
 * slides into view. On up or cancel, release either pins the indicator at full height and calls
 * the listener, or scrolls back. mState carries the cycle from IDLE through PULL_* to REFRESH_*
 * and back, and reset() is the only place that returns it to IDLE.
 */
package com.galnera.zeroshop.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Vertical layout wrapping one scrolling child from XML (a ListView, GridView or ScrollView). A
 * pull down while the child is at its top shows the header and fires the header listener; a pull
 * up while it is at its bottom shows the footer and fires the footer listener. The indicator stays
 * until the matching *Complete() call, which does nothing when that indicator is idle.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * These are the states of one pull cycle. In a REFRESH_* state no new pull can start and
     * touches change nothing; only the matching Complete call leaves that state.
     */
    private static final int IDLE = 0, PULL_HEADER = 1, PULL_FOOTER = 2, REFRESH_HEADER = 3, REFRESH_FOOTER = 4;

    /**
     * This is 50dp in pixels. It is the height of each indicator, the scroll offset at which a
     * pull becomes ready, and half the largest offset a pull can reach.
     */
    private final int mIndicatorHeight;
    /**
     * This is the smallest finger travel the system treats as a drag; shorter moves never start a
     * pull.
     */
    private final int mTouchSlop;
    private Indicator mHeader;
    private Indicator mFooter;
    private View mContent;
    /**
     * Both flags default to true. A pull starts only when the flag is set and a listener is also
     * present.
     */
    private boolean mHeadRefresh = true;
    private boolean mFooterRefresh = true;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;
    private int mState = IDLE;
    /**
     * These hold the down point of the current gesture and the finger Y at which the pull started.
     * Offsets are measured from mStartY, so the slop distance is not counted as pull.
     */
    private float mDownX, mDownY, mStartY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is taken before the indicators are added, so index 0 is the XML child. If
        // the layout has no children, pulls never start.
        mContent = getChildAt(0);
        if (mContent != null) {
            // the child fills this view exactly, so the header sits above and the footer below it
            LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
            lp.height = LayoutParams.MATCH_PARENT;
            lp.weight = 0;
        }
        mHeader = new Indicator(getContext());
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight);
        // The negative top margin places the header just above the visible area, so a scrollY of
        // -mIndicatorHeight shows it fully. The footer sits below the MATCH_PARENT content and
        // appears at +mIndicatorHeight.
        headerParams.topMargin = -mIndicatorHeight;
        addView(mHeader, 0, headerParams);
        mFooter = new Indicator(getContext());
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    public void setHeadRefresh(boolean enabled) {
        mHeadRefresh = enabled;
    }

    public void setFooterRefresh(boolean enabled) {
        mFooterRefresh = enabled;
    }

    /**
     * Call this when the header listener's work is done. It is ignored unless the header is
     * refreshing, so a late or duplicate call cannot collapse a footer refresh.
     */
    public void onHeaderRefreshComplete() {
        if (mState == REFRESH_HEADER) {
            reset();
        }
    }

    /**
     * This works like onHeaderRefreshComplete but applies only to a running footer refresh.
     */
    public void onFooterRefreshComplete() {
        if (mState == REFRESH_FOOTER) {
            reset();
        }
    }

    private void reset() {
        mState = IDLE;
        // Both indicators lie outside the visible area at scroll 0, so this hides whichever one
        // was showing.
        scrollTo(0, 0);
    }

    /** Starts a pull when the finger moved far enough, mostly vertically, towards an open edge. */
    private boolean startPull(MotionEvent ev) {
        // A pull never starts during another pull or refresh, or when inflation found no content
        // child.
        if (mState != IDLE || mContent == null) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        // The drag must pass the touch slop and be at least as vertical as it is horizontal. For
        // example, dy 30 with dx 40 is left to the child as a horizontal move.
        if (Math.abs(dy) < mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) {
            return false;
        }
        // canScrollVertically(-1) returning false means the content is at its top; the footer
        // branch uses +1 to test for its bottom. The listener checked here is the one release
        // calls later.
        if (dy > 0 && mHeadRefresh && mOnHeaderRefreshListener != null && !mContent.canScrollVertically(-1)) {
            mState = PULL_HEADER;
            mHeader.show(false, "下拉刷新");
        } else if (dy < 0 && mFooterRefresh && mOnFooterRefreshListener != null && !mContent.canScrollVertically(1)) {
            mState = PULL_FOOTER;
            mFooter.show(false, "上拉加载更多");
        } else {
            return false;
        }
        // Later moves measure the pull from this point.
        mStartY = ev.getY();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Returning true here takes the rest of the gesture away from the content child;
                // until then, the child scrolls normally.
                return startPull(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // This is reached when no child took the down, such as a touch on empty space.
            // Returning true keeps the rest of the gesture coming here.
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState == IDLE) {
                    // A gesture that comes straight to this view without being intercepted can
                    // still start a pull here.
                    startPull(ev);
                }
                if (mState == PULL_HEADER || mState == PULL_FOOTER) {
                    // half the finger distance, at most two indicator heights
                    int offset = (int) Math.min(2 * mIndicatorHeight, Math.abs(ev.getY() - mStartY) / 2);
                    // The pull is ready once the indicator is fully shown. With a 150px indicator,
                    // a finger 320px below mStartY gives min(300, 160) = 160, which is ready;
                    // 280px gives 140, which is not.
                    boolean ready = offset >= mIndicatorHeight;
                    if (mState == PULL_HEADER) {
                        // If the finger moves back above its start point, the layout scrolls to 0
                        // rather than letting Math.abs reveal the footer. The footer branch
                        // mirrors this.
                        scrollTo(0, ev.getY() > mStartY ? -offset : 0);
                        mHeader.show(false, ready ? "松开后刷新" : "下拉刷新");
                    } else {
                        scrollTo(0, ev.getY() < mStartY ? offset : 0);
                        mFooter.show(false, ready ? "松开后加载" : "上拉加载更多");
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a lifted finger can start a refresh; a cancel always springs back.
                release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return true;
        }
    }

    private void release(boolean up) {
        // getScrollY is negative for the header and positive for the footer, so the absolute value
        // covers both.
        boolean ready = up && Math.abs(getScrollY()) >= mIndicatorHeight;
        if (mState == PULL_HEADER && ready) {
            mState = REFRESH_HEADER;
            // The indicator snaps to exactly its own height while refreshing, even if it was
            // pulled to twice that height.
            scrollTo(0, -mIndicatorHeight);
            mHeader.show(true, "正在刷新...");
            // The state and views are set before the call, so the listener may call
            // onHeaderRefreshComplete straight away.
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        } else if (mState == PULL_FOOTER && ready) {
            mState = REFRESH_FOOTER;
            scrollTo(0, mIndicatorHeight);
            mFooter.show(true, "正在加载...");
            mOnFooterRefreshListener.onFooterRefresh(this);
        } else if (mState == PULL_HEADER || mState == PULL_FOOTER) {
            reset();
        }
    }

    /** Header or footer row: a small spinner while refreshing and a hint text. */
    private static class Indicator extends LinearLayout {
        private final ProgressBar mProgress;
        private final TextView mText;

        Indicator(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(mProgress);
            mText = new TextView(context);
            mText.setTextColor(Color.parseColor("#666666"));
            mText.setPadding(20, 0, 0, 0);
            addView(mText);
        }

        void show(boolean busy, String text) {
            // Only the spinner and text change. Whether the row shows is decided by the scroll
            // position, not by this call.
            mProgress.setVisibility(busy ? VISIBLE : GONE);
            mText.setText(text);
        }
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
