/*
 * Stand-in for the support library's RecyclerView (android.support.v7.widget), which no registry
 * serves for this build. A small working replacement with only the members the app calls: it
 * creates and binds a holder for every adapter item (no recycling), lays the items out as a
 * vertical or horizontal list or as a grid with a span count inside a scroll container, scrolls,
 * reports scroll events, and re-binds every item on notifyDataSetChanged.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends FrameLayout and places its items inside a ScrollView or HorizontalScrollView child,
 * unlike the library's RecyclerView, which extends ViewGroup and lays out and scrolls its children
 * itself.
 */
public class RecyclerView extends FrameLayout {
    private static final int STATE_IDLE = 0, STATE_DRAGGING = 1, STATE_SETTLING = 2;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    /** A ScrollView or a HorizontalScrollView, holding mContent. */
    private FrameLayout mScroller;
    private LinearLayout mContent;
    private boolean mVertical = true;
    private int mSpan = 1;
    private int mState = STATE_IDLE;
    private boolean mTouching;
    private final Runnable mIdle = new Runnable() {
        @Override
        public void run() {
            setScrollState(STATE_IDLE);
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildContainer();
    }

    /**
     * Ignored in this stub; the library's RecyclerView uses the flag to avoid re-measuring itself
     * when the adapter's contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * Ignored in this stub, so item changes never animate; the library runs the given animator on
     * item adds, removes, moves and changes.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        buildContainer();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerViews.remove(this);
        }
        mAdapter = adapter;
        mHolders.clear();
        if (adapter != null) {
            adapter.mRecyclerViews.add(this);
            adapter.onAttachedToRecyclerView(this);
        }
        layoutItems();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        if (position < 0 || position >= mHolders.size()) {
            return;
        }
        int start = start(mHolders.get(position).itemView);
        mScroller.scrollTo(mVertical ? 0 : start, mVertical ? start : 0);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mScroller.canScrollVertically(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return mScroller.canScrollHorizontally(direction);
    }

    /** (Re)builds the scroll container when the orientation or span count changes. */
    void buildContainer() {
        boolean vertical = !(mLayout instanceof LinearLayoutManager)
                || ((LinearLayoutManager) mLayout).getOrientation() == LinearLayoutManager.VERTICAL;
        int span = mLayout instanceof GridLayoutManager ? ((GridLayoutManager) mLayout).getSpanCount() : 1;
        if (mScroller == null || vertical != mVertical || span != mSpan) {
            mVertical = vertical;
            mSpan = span;
            removeAllViews();
            mScroller = vertical ? new VScroller(getContext()) : new HScroller(getContext());
            addView(mScroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mContent = new LinearLayout(getContext());
            mContent.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            mScroller.addView(mContent, vertical
                    ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        layoutItems();
    }

    /** Creates the missing holders, binds every position and places the item views. */
    @SuppressWarnings("unchecked")
    void layoutItems() {
        if (mContent == null) {
            return;
        }
        for (ViewHolder holder : mHolders) {
            detach(holder.itemView);
        }
        mContent.removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        while (mHolders.size() > count) {
            mHolders.remove(mHolders.size() - 1);
        }
        LinearLayout line = null;
        for (int i = 0; i < count; i++) {
            ViewHolder holder;
            if (i < mHolders.size()) {
                holder = mHolders.get(i);
            } else {
                // Every adapter item gets its own holder, created once and kept attached and
                // bound, and the view type passed is always 0. The library instead creates holders
                // only for items on screen, recycles them, and passes getItemViewType(position).
                holder = mAdapter.onCreateViewHolder(this, 0);
                holder.mItemParams = holder.itemView.getLayoutParams();
                mHolders.add(holder);
            }
            holder.mPosition = i;
            mAdapter.onBindViewHolder(holder, i);
            detach(holder.itemView);
            if (mSpan == 1) {
                mContent.addView(holder.itemView, itemParams(holder));
                continue;
            }
            if (i % mSpan == 0) {
                line = new LinearLayout(getContext());
                line.setOrientation(mVertical ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                line.setWeightSum(mSpan);
                mContent.addView(line, mVertical
                        ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                        : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            line.addView(holder.itemView, itemParams(holder));
        }
    }

    private LinearLayout.LayoutParams itemParams(ViewHolder holder) {
        ViewGroup.LayoutParams p = holder.mItemParams;
        LinearLayout.LayoutParams lp = p instanceof MarginLayoutParams
                ? new LinearLayout.LayoutParams((MarginLayoutParams) p)
                : p != null ? new LinearLayout.LayoutParams(p)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // an item matching its parent along the scroll axis is as long as this view, as in the real widget
        if (mVertical && lp.height == LayoutParams.MATCH_PARENT) {
            lp.height = getHeight() > 0 ? getHeight() : LayoutParams.WRAP_CONTENT;
        } else if (!mVertical && lp.width == LayoutParams.MATCH_PARENT) {
            lp.width = getWidth() > 0 ? getWidth() : LayoutParams.WRAP_CONTENT;
        }
        if (mSpan > 1) {
            // grid cells share the cross axis equally
            if (mVertical) {
                lp.width = 0;
            } else {
                lp.height = 0;
            }
            lp.weight = 1;
        }
        return lp;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // items matching the parent along the scroll axis follow the new size
        post(new Runnable() {
            @Override
            public void run() {
                for (ViewHolder holder : mHolders) {
                    ViewGroup.LayoutParams p = holder.mItemParams;
                    if (p != null && (mVertical ? p.height : p.width) == LayoutParams.MATCH_PARENT
                            && holder.itemView.getParent() != null) {
                        holder.itemView.setLayoutParams(itemParams(holder));
                    }
                }
            }
        });
    }

    private static void detach(View v) {
        ViewParent parent = v.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(v);
        }
    }

    /** Start of an item along the scroll axis, in content coordinates. */
    private int start(View v) {
        int s = mVertical ? v.getTop() : v.getLeft();
        ViewParent parent = v.getParent();
        if (parent != mContent && parent instanceof View) {
            s += mVertical ? ((View) parent).getTop() : ((View) parent).getLeft();
        }
        return s;
    }

    int findFirstVisible() {
        if (mHolders.isEmpty()) {
            return -1;
        }
        int scroll = mVertical ? mScroller.getScrollY() : mScroller.getScrollX();
        for (int i = 0; i < mHolders.size(); i++) {
            View v = mHolders.get(i).itemView;
            if (start(v) + (mVertical ? v.getHeight() : v.getWidth()) > scroll) {
                return i;
            }
        }
        return 0;
    }

    int findLastVisible() {
        int end = mVertical ? mScroller.getScrollY() + mScroller.getHeight()
                : mScroller.getScrollX() + mScroller.getWidth();
        for (int i = mHolders.size() - 1; i >= 0; i--) {
            if (start(mHolders.get(i).itemView) < end) {
                return i;
            }
        }
        return -1;
    }

    int itemCount() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    private void setScrollState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
            l.onScrollStateChanged(this, state);
        }
    }

    private void scrolled(int dx, int dy) {
        if (mState == STATE_IDLE) {
            setScrollState(mTouching ? STATE_DRAGGING : STATE_SETTLING);
        }
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
            l.onScrolled(this, dx, dy);
        }
        if (!mTouching) {
            removeCallbacks(mIdle);
            // The scroll state returns to idle 100 ms after the last scroll step once no finger is
            // down, rather than when the library's fling or smooth scroll actually finishes.
            postDelayed(mIdle, 100);
        }
    }

    private void touched(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
            removeCallbacks(mIdle);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            removeCallbacks(mIdle);
            postDelayed(mIdle, 100);
        }
    }

    private class VScroller extends ScrollView {
        VScroller(Context context) {
            super(context);
            setVerticalScrollBarEnabled(false);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            touched(ev);
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            scrolled(l - oldl, t - oldt);
        }
    }

    private class HScroller extends HorizontalScrollView {
        HScroller(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            touched(ev);
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            scrolled(l - oldl, t - oldt);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> mRecyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(mRecyclerViews)) {
                // Re-lays and re-binds every item at once, while the library only marks the data
                // changed and rebinds during its next layout pass.
                rv.layoutItems();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;
        ViewGroup.LayoutParams mItemParams;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** The adapter position this holder was last bound to. */
        public int getPosition() {
            return mPosition;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        /** Number of items in the adapter of the RecyclerView this manager is set on. */
        public int getItemCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.itemCount();
        }
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
