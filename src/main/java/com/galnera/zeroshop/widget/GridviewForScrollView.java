package com.galnera.zeroshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures all its rows, so it can sit inside a ScrollView without scrolling
 * itself.
 */
public class GridviewForScrollView extends GridView {

    public GridviewForScrollView(Context context) {
        super(context);
    }

    public GridviewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridviewForScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size the spec can hold makes the grid as tall as its content
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
