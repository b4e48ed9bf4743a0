package com.galnera.zeroshop.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.galnera.zeroshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above the items, each spanning the full width. A header takes a
 * whole row, so adapter positions include one cell per column for each header: with two columns
 * and one header the first item is at position 2. The scroll listener hears true when the header's
 * sort bar (R.id.layout_sort_head, or the header itself) has scrolled out of view, and false when
 * it is back.
 */
public class HeaderGridView extends GridView {

    /** AdapterView's hidden view type for headers: such views are neither recycled nor scrapped. */
    private static final int ITEM_VIEW_TYPE_HEADER_OR_FOOTER = -2;

    private final List<FullWidthContainer> mHeaders = new ArrayList<FullWidthContainer>();
    private HeaderAdapter mHeaderAdapter;
    private OnGridViewScrollListener mScrollListener;
    private Boolean mSortBarHidden;
    /** Set from XML while GridView's constructor runs, so it must have no initializer. */
    private int mRequestedColumns;

    public HeaderGridView(Context context) {
        this(context, null);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                reportSortBar(firstVisibleItem);
            }
        });
    }

    public void addHeaderView(View view) {
        FullWidthContainer container = new FullWidthContainer(getContext());
        container.addView(view);
        mHeaders.add(container);
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mHeaderAdapter != null) {
            mHeaderAdapter.release();
        }
        mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mHeaderAdapter);
    }

    public void setScorllListener(OnGridViewScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void setNumColumns(int numColumns) {
        mRequestedColumns = numColumns;
        super.setNumColumns(numColumns);
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    /** The requested column count; the measured one only for auto-fit. */
    private int columns() {
        return Math.max(1, mRequestedColumns > 0 ? mRequestedColumns : getNumColumns());
    }

    private void reportSortBar(int firstVisibleItem) {
        if (mScrollListener == null || mHeaders.isEmpty()) {
            return;
        }
        FullWidthContainer header = mHeaders.get(0);
        boolean hidden;
        if (firstVisibleItem >= columns() || header.getParent() != this) {
            hidden = firstVisibleItem > 0;
        } else {
            View bar = header.findViewById(R.id.layout_sort_head);
            int top = header.getTop();
            if (bar != null) {
                for (View v = bar; v != header; v = (View) v.getParent()) {
                    top += v.getTop();
                }
            }
            hidden = top < getPaddingTop();
        }
        if (mSortBarHidden == null || mSortBarHidden != hidden) {
            mSortBarHidden = hidden;
            mScrollListener.classificationStatus(hidden);
        }
    }

    /** Holds a header and measures it across all columns. */
    private class FullWidthContainer extends FrameLayout {
        FullWidthContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Invisible cell beside a header, as tall as the header so the row keeps its height. */
    private static class Placeholder extends View {
        private final View mHeader;

        Placeholder(Context context, View header) {
            super(context);
            mHeader = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        private final List<Placeholder> mPlaceholders = new ArrayList<Placeholder>();
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            adapter.registerDataSetObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        private int headerCells() {
            return mHeaders.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            if (position < cells) {
                return position % columns() == 0 ? mHeaders.get(position / columns()).getChildAt(0) : null;
            }
            return mAdapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            return position < cells ? -1 : mAdapter.getItemId(position - cells);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            return position >= cells && mAdapter.isEnabled(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            return position < cells ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mAdapter.getItemViewType(position - cells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position >= cells) {
                return mAdapter.getView(position - cells, convertView, parent);
            }
            FullWidthContainer header = mHeaders.get(position / columns());
            if (position % columns() == 0) {
                detach(header);
                return header;
            }
            while (mPlaceholders.size() < cells) {
                int cell = mPlaceholders.size();
                mPlaceholders.add(new Placeholder(getContext(), mHeaders.get(cell / columns())));
            }
            Placeholder placeholder = mPlaceholders.get(position);
            if (placeholder.mHeader != header) {
                placeholder = new Placeholder(getContext(), header);
                mPlaceholders.set(position, placeholder);
            }
            detach(placeholder);
            return placeholder;
        }

        private void detach(View view) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup && parent != HeaderGridView.this) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    public interface OnGridViewScrollListener {
        void classificationStatus(boolean show);
    }
}
