/*
 * Holds the flow layout's settings, read from the FlowLayout styleable attributes. Each value
 * passes through its setter, so the getters only ever return values the setters accept. The
 * constructor reads each attribute with a default, then recycles the TypedArray.
 */
package com.galnera.zeroshop.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.galnera.zeroshop.R;

class LayoutConfiguration
{
    private int orientation = LinearLayout.HORIZONTAL;
    private boolean debugDraw = false;
    private float weightDefault = 0f;
    private float margin = 0f;
    private int gravity = Gravity.LEFT | Gravity.TOP;
    // 0: left to right, 1: right to left
    private int layoutDirection = 0;

    /**
     * The TypedArray is recycled in finally, so it is released even if a read or a setter throws.
     */
    public LayoutConfiguration(Context context, AttributeSet attrs) {
        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            setOrientation(a.getInteger(R.styleable.FlowLayout_android_orientation,
                    LinearLayout.HORIZONTAL));
            setDebugDraw(a.getBoolean(R.styleable.FlowLayout_debugDraw, false));
            setWeightDefault(a.getFloat(R.styleable.FlowLayout_weightDefault,
                    0f));
            setMargin(a.getFloat(R.styleable.FlowLayout_margin, 0f));
            // A missing gravity attribute yields 0, which setGravity widens to LEFT|TOP.
            setGravity(a.getInteger(R.styleable.FlowLayout_android_gravity,
                    0));
            setLayoutDirection(a.getInteger(R.styleable.FlowLayout_layoutDirection,
                    0));

        } finally {
            a.recycle();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Any value other than VERTICAL falls back to HORIZONTAL, including unknown integers.
     */
    public void setOrientation(int orientation) {
        if (orientation == LinearLayout.VERTICAL) {
            this.orientation = orientation;
        } else {
            this.orientation = LinearLayout.HORIZONTAL;
        }
    }

    public boolean isDebugDraw() {
        return debugDraw;
    }

    public void setDebugDraw(boolean debugDraw) {
        this.debugDraw = debugDraw;
    }

    public float getWeightDefault() {
        return weightDefault;
    }

    /**
     * Negative weights are clamped to 0, so -2 becomes 0 while 1.5 is kept.
     */
    public void setWeightDefault(float weightDefault) {
        this.weightDefault = Math.max(0f, weightDefault);
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Fills each empty axis on its own. 0 becomes LEFT|TOP, and RIGHT alone becomes RIGHT|TOP.
     * CENTER already sets both axes, so it is kept as is.
     */
    public void setGravity(int gravity) {
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.LEFT;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        this.gravity = gravity;
    }

    public int getLayoutDirection() {
        return layoutDirection;
    }

    /**
     * Only 1 is kept, and any other value resets to 0.
     */
    public void setLayoutDirection(int layoutDirection) {
        if (layoutDirection == 1) {
            this.layoutDirection = layoutDirection;
        } else {
            this.layoutDirection = 0;
        }
    }

    public float getMargin() {
        return margin;
    }

    /**
     * Unlike the other setters, this one stores the margin without clamping, so negative values
     * pass through.
     */
    public void setMargin(float margin) {
        this.margin = margin;
    }
}
