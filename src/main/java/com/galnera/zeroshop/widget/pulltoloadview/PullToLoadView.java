/*
 * Builds its own three children in a vertical stack: a hidden header indicator, a RecyclerView
 * taking the remaining height, and a hidden footer indicator. A refresh starts from initLoad or
 * onRefresh, or from a downward drag at the top of the list. onInterceptTouchEvent detects that
 * drag through startPull, and onTouchEvent turns it into header height. Load-more starts from the
 * scroll listener once the last item is visible. mLoading blocks both a new pull and a new
 * load-more until setComplete, and mHasLoadedAll blocks load-more until the next onRefresh.
 */
package com.galnera.zeroshop.widget.pulltoloadview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A RecyclerView with pull-down refresh and load-more at the end of the list, reported through
 * PullCallback. The refresh indicator above the list grows with the pull and stays while
 * refreshing; the load-more indicator below the list shows while a page loads. setComplete ends
 * both; setComplete(true) stops further load-more until the next refresh.
 */
public class PullToLoadView extends LinearLayout {

    /** -1 while a refresh is running, 1 while a load-more is running. */
    public int mOpreaStattus = -1;

    private final RecyclerView mRecyclerView;
    private final Indicator mHeader;
    private final Indicator mFooter;
    private final int mIndicatorHeight;
    private final int mTouchSlop;
    private PullCallback mCallback;
    /**
     * This is off by default, so load-more needs isLoadMoreEnabled(true).
     */
    private boolean mLoadMoreEnabled;
    private boolean mHasLoadedAll;
    /**
     * This is true from onRefresh or a load-more start until setComplete.
     */
    private boolean mLoading;
    /**
     * This is true from the start of a pull until the following up or cancel.
     */
    private boolean mPulling;
    private float mDownX, mDownY, mStartY;

    public PullToLoadView(Context context) {
        this(context, null);
    }

    public PullToLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new Indicator(context);
        // The indicators start hidden; Indicator.show makes them visible.
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight));
        mRecyclerView = new RecyclerView(context);
        // Height 0 with weight 1 gives the list whatever the indicators leave. Showing or growing
        // the header therefore pushes the list down rather than covering it.
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mFooter = new Indicator(context);
        mFooter.setVisibility(GONE);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This runs on every scroll, however small; the mLoading guard in checkLoadMore
                // keeps a load-more from firing twice.
                checkLoadMore();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setPullCallback(PullCallback callback) {
        mCallback = callback;
    }

    /**
     * This only stores the flag that checkLoadMore reads; it returns nothing.
     */
    public void isLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /** First load: shows the refresh indicator and asks the callback to refresh. */
    public void initLoad() {
        onRefresh();
    }

    public void onRefresh() {
        // Calling this during a running refresh or load-more resets the state and calls the
        // callback again.
        mOpreaStattus = -1;
        mHasLoadedAll = false;
        mLoading = true;
        // The footer is hidden because a refresh replaces any running load-more.
        mFooter.setVisibility(GONE);
        // This restores full height after a drag may have left the header another size; show then
        // makes it visible and requests layout.
        mHeader.getLayoutParams().height = mIndicatorHeight;
        mHeader.show(true, "正在刷新...");
        if (mCallback != null) {
            mCallback.onRefresh();
        }
    }

    public void setComplete(boolean hasLoadedAll) {
        // This does not check which operation was running, or whether one was. While hasLoadedAll
        // is true, checkLoadMore returns early until onRefresh clears it.
        mHasLoadedAll = hasLoadedAll;
        mLoading = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    public int getFirstVisibleItem() {
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it is covered here; any other manager
        // gives 0.
        return manager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) manager).findFirstVisibleItemPosition() : 0;
    }

    private void checkLoadMore() {
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        // Load-more needs the feature enabled, more pages left, nothing running, a callback, a
        // linear manager and at least one item.
        if (!mLoadMoreEnabled || mHasLoadedAll || mLoading || mCallback == null
                || !(manager instanceof LinearLayoutManager) || manager.getItemCount() == 0) {
            return;
        }
        // This fires once the last adapter position is at least partly visible. For example, with
        // 20 items, a last visible position of 19 is at least 19.
        if (((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            mOpreaStattus = 1;
            mLoading = true;
            mFooter.show(true, "正在加载...");
            mCallback.onLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            return false;
        }
        // Only a move that startPull accepts is intercepted; the list keeps every other event.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(ev);
    }

    private boolean startPull(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        // dy must be positive and past the slop, so only downward drags at the top of the list
        // start a pull. No drag starts a load-more, and nothing starts while an operation runs.
        if (mLoading || dy < mTouchSlop || dy < Math.abs(ev.getX() - mDownX)
                || mRecyclerView.canScrollVertically(-1)) {
            return false;
        }
        mPulling = true;
        mStartY = ev.getY();
        mHeader.show(false, "下拉刷新");
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    startPull(ev);
                }
                if (mPulling) {
                    // half the finger distance, at most two indicator heights
                    int height = (int) Math.max(0, Math.min(2 * mIndicatorHeight, (ev.getY() - mStartY) / 2));
                    // The params are changed in place, and show() then calls requestLayout so the
                    // new height takes effect.
                    mHeader.getLayoutParams().height = height;
                    mHeader.show(false, height >= mIndicatorHeight ? "松开后刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && mHeader.getLayoutParams().height >= mIndicatorHeight) {
                        onRefresh();
                    } else {
                        mHeader.setVisibility(GONE);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** Refresh or load-more row: a small spinner while busy and a hint text. */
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
            mProgress.setVisibility(busy ? VISIBLE : GONE);
            mText.setText(text);
            // Unlike the PullToRefreshView row, this one shows itself. requestLayout applies any
            // height change made to its layout params.
            setVisibility(VISIBLE);
            requestLayout();
        }
    }
}
