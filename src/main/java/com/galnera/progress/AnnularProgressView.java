/*
 * Draws progress as a ring inside a view. The constructor sets up two 3 dp stroke paints, white
 * for the done part and translucent grey for the rest. onSizeChanged fits the arc rectangle inside
 * the view with padding, and onDraw splits the full circle between them by progress over max.
 * onMeasure always reports a 40 dp square.
 */
package com.galnera.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * View that show progress as an annular.
 */
final class AnnularProgressView extends View implements ProgressIndicator {

	private Paint progressPaint;
	private Paint backPaint;
	private RectF arcBounds;
	private int max = 100;
	private int progress = 0;

	public AnnularProgressView(Context context) {
		super(context);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(DisplayUtils.dpToPx(3, getContext()));
		progressPaint.setColor(Color.WHITE);
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setStyle(Paint.Style.STROKE);
		backPaint.setStrokeWidth(DisplayUtils.dpToPx(3, getContext()));
		backPaint.setColor(Color.parseColor("#449E9E9E"));
		arcBounds = new RectF();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Sweep in degrees, for example progress 25 with max 100 gives 25 * 360 / 100 = 90.
		float drawedAngle = progress * 360f / max;
		// Canvas measures angles clockwise from 3 o'clock, so 270 is 12 o'clock and the filled arc
		// grows clockwise from the top.
		canvas.drawArc(arcBounds, 270, drawedAngle, false, progressPaint);
		// Starts where the filled arc ends and sweeps the remaining 360 - sweep, so the two arcs
		// together always close the circle.
		canvas.drawArc(arcBounds, 270 + drawedAngle, 360 - drawedAngle, false, backPaint);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size worked out here is replaced on the next line, so the parent's measure specs
		// never change the result.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int defaultSize = DisplayUtils.dpToPx(40, getContext());
		setMeasuredDimension(defaultSize, defaultSize);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int padding = DisplayUtils.dpToPx(4, getContext());
		// The 4 dp inset on every side leaves room for the half of the 3 dp stroke that lies
		// outside the path.
		arcBounds.set(padding, padding, w - padding, h - padding);
	}

	@Override
	public final void setMax(int max) {
		// Only stores the value; the next onDraw uses it.
		this.max = max;
	}

}
