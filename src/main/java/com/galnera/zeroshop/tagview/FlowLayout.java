/*
 * Works in two passes. onMeasure walks the visible children in order and measures each one with
 * its margins. It then records in the child's LayoutParams its offset along the line (main) and
 * across lines (cross), wrapping when the next child would pass the limit. onLayout only places
 * children at those stored offsets, so it depends on a measure with the current children. Main is
 * width when horizontal, height otherwise.
 */
package com.galnera.zeroshop.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Places its children one after another and wraps onto a new line when the next one does not fit
 * (a tag cloud). The settings come from the FlowLayout XML attributes through LayoutConfiguration:
 * orientation (lines run across or down), margin (the gap in px between children and between
 * lines) and layoutDirection (1 fills each line from the right).
 */
public class FlowLayout extends ViewGroup {

    /**
     * Read once in the constructor from the XML attributes; attrs is null when the view is built
     * in code.
     */
    private final LayoutConfiguration config;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        config = new LayoutConfiguration(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean horizontal = config.getOrientation() == LinearLayout.HORIZONTAL;
        int padMain = horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int padCross = horizontal ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int mainSpec = horizontal ? widthMeasureSpec : heightMeasureSpec;
        // An unbounded main axis gives no limit, so every child stays on one line.
        int limit = MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(mainSpec) - padMain;
        // The configured gap is truncated to whole pixels.
        int gap = (int) config.getMargin();
        int main = 0, cross = 0, lineCross = 0, maxMain = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the whole parent spec, not the space left on its
            // line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childMain = horizontal ? child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
                    : child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            int childCross = horizontal ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                    : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // Requiring main > 0 puts a child wider than the limit alone on its line instead of
            // leaving an empty line before it. Example: limit 300, gap 10, widths 120, 120, 120
            // sit at 0 and 130; the third would end at 380, so it wraps to cross = lineCross + 10.
            if (main > 0 && main + childMain > limit) {
                cross += lineCross + gap;
                main = 0;
                lineCross = 0;
            }
            lp.main = main;
            lp.cross = cross;
            main += childMain;
            // Taken before the gap is added, so a trailing gap never widens the view.
            maxMain = Math.max(maxMain, main);
            main += gap;
            lineCross = Math.max(lineCross, childCross);
        }
        // Adds the last line's thickness. With no visible children everything stays 0 and the size
        // is the padding or the suggested minimum.
        cross += lineCross;
        // Main and cross are mapped back to width and height for the orientation.
        int width = (horizontal ? maxMain + padMain : cross + padCross);
        int height = (horizontal ? cross + padCross : maxMain + padMain);
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean horizontal = config.getOrientation() == LinearLayout.HORIZONTAL;
        boolean fromRight = config.getLayoutDirection() == 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The stored offset is the start of the child's margin box, so the leading padding and
            // margin are added here.
            int left = getPaddingLeft() + lp.leftMargin + (horizontal ? lp.main : lp.cross);
            int top = getPaddingTop() + lp.topMargin + (horizontal ? lp.cross : lp.main);
            if (fromRight) {
                // Mirrors the position from the right edge. Example: view width 300, no padding or
                // margins, child 120 wide at offset 130 gives left = 300 - 120 - 130 = 50. In
                // vertical mode, the cross offset is mirrored instead.
                left = (r - l) - getPaddingRight() - lp.rightMargin - w - (horizontal ? lp.main : lp.cross);
            }
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other types makes ViewGroup convert them through generateLayoutParams, so the
        // casts in onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source already has them; plain params start with zero margins.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /** Margins plus the child's place along and across its line, found in onMeasure. */
    public static class LayoutParams extends MarginLayoutParams {
        /**
         * Written by onMeasure and read by onLayout; both are in pixels, relative to the padded
         * content area.
         */
        int main;
        int cross;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
