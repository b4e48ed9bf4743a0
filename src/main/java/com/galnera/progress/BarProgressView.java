/*
 * Draws a determinate bar. onSizeChanged places the outline 2dp inside the view, and onDraw
 * strokes it as a pill, then fills an inner pill whose right edge follows progress/max. onMeasure
 * ignores the parent's specs and asks for 100dp by 20dp. The dialog supplies max through
 * ProgressIndicator.
 */
package com.galnera.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * View that shows progress as a rounded bar filling a white outline.
 */
final class BarProgressView extends View implements ProgressIndicator {

	private Paint outerPaint;
	private Paint innerPaint;
	private RectF bound;
	private RectF inBound;
	private int max = 100;
	private int progress = 0;

	public BarProgressView(Context context) {
		super(context);
		outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerPaint.setStyle(Paint.Style.STROKE);
		outerPaint.setStrokeWidth(DisplayUtils.dpToPx(2, getContext()));
		outerPaint.setColor(Color.WHITE);
		innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setColor(Color.WHITE);
		bound = new RectF();
		inBound = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A radius of half the height gives fully rounded ends.
		float radius = bound.height() / 2;
		canvas.drawRoundRect(bound, radius, radius, outerPaint);
		float inset = DisplayUtils.dpToPx(4, getContext());
		// The fill spans the view minus a 4dp inset on each side. For example, width 200px, inset
		// 8px and progress 50 of 100 give right = 8 + 184 × 0.5 = 100.
		float right = inset + (getWidth() - 2 * inset) * progress / (float) max;
		// Math.max keeps the right edge from falling left of the left edge.
		inBound.set(inset, inset, Math.max(inset, right), getHeight() - inset);
		float inRadius = inBound.height() / 2;
		canvas.drawRoundRect(inBound, inRadius, inRadius, innerPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fixed size in dp, whatever space the parent offers.
		setMeasuredDimension(DisplayUtils.dpToPx(100, getContext()), DisplayUtils.dpToPx(20, getContext()));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int padding = DisplayUtils.dpToPx(2, getContext());
		bound.set(padding, padding, w - padding, h - padding);
	}

	@Override
	public void setMax(int max) {
		this.max = max;
	}
}
