/*
 * Stand-in for the support library's LinearLayoutManager: holds the orientation the stand-in
 * RecyclerView lays its items out in, and answers the visible item positions.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int mOrientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Keeps any value; the library throws on unknown ones.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        if (mRecyclerView != null) {
            mRecyclerView.buildContainer();
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int findFirstVisibleItemPosition() {
        return mRecyclerView == null ? -1 : mRecyclerView.findFirstVisible();
    }

    public int findLastVisibleItemPosition() {
        return mRecyclerView == null ? -1 : mRecyclerView.findLastVisible();
    }
}
