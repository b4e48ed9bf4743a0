/*
 * A RecyclerView subclass that adds no behavior; its three constructors pass straight to
 * RecyclerView, so it can be created from code or from XML.
 */
package com.galnera.zeroshop.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AHFRecyclerView extends RecyclerView {
    public AHFRecyclerView(Context context) {
        super(context);
    }

    public AHFRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AHFRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
