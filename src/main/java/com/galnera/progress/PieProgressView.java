/*
 * Draws a determinate pie. onSizeChanged sets the pie bounds 4dp inside the view. onDraw sweeps a
 * filled wedge clockwise from the top by progress/max of a full turn, then strokes a ring around
 * it 2dp inside the edge. The view always measures 40dp square.
 */
package com.galnera.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * View that shows progress as a pie filling a white ring.
 */
final class PieProgressView extends View implements ProgressIndicator {

	private Paint whitePaint;
	private Paint ringPaint;
	private RectF bounds;
	private int max = 100;
	private int progress = 0;

	public PieProgressView(Context context) {
		super(context);
		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		whitePaint.setStrokeWidth(DisplayUtils.dpToPx(0.1f, getContext()));
		whitePaint.setColor(Color.WHITE);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(DisplayUtils.dpToPx(2, getContext()));
		ringPaint.setColor(Color.WHITE);
		bounds = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, progress 25 of 100 gives 90 degrees.
		float sweep = progress * 360f / max;
		// Start angle 270 is twelve o'clock, since angles run clockwise from three o'clock.
		// useCenter true closes the arc into a wedge.
		canvas.drawArc(bounds, 270, sweep, true, whitePaint);
		int padding = DisplayUtils.dpToPx(2, getContext());
		// The radius uses the width alone, which relies on the square size from onMeasure. The 2dp
		// inset leaves room for the stroke, which is centred on the circle.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - padding, ringPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = DisplayUtils.dpToPx(40, getContext());
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A larger inset than the ring's leaves a gap between the pie and the ring.
		int padding = DisplayUtils.dpToPx(4, getContext());
		bounds.set(padding, padding, w - padding, h - padding);
	}

	@Override
	public void setMax(int max) {
		this.max = max;
	}
}
