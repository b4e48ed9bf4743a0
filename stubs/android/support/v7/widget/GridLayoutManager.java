/*
 * Stand-in for the support library's GridLayoutManager: a LinearLayoutManager with a span count,
 * which the stand-in RecyclerView uses as the number of cells per line.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // Counts below 1 become 1 here; the library throws instead.
        mSpanCount = Math.max(1, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        this(context, spanCount);
        setOrientation(orientation);
    }

    public int getSpanCount() {
        return mSpanCount;
    }
}
