/*
 * Makes a cart badge layout draggable inside its parent. Each move shifts the view with layout()
 * and clamps it to the window bounds. On release, the final position is written into the view's
 * margin layout params so it survives later layout passes. The start coordinates are reset after
 * each move, so each move applies only the change since the previous event. While a drag is under
 * way, the view skips drawing and the attach and detach callbacks.
 */
package com.galnera.zeroshop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.utils.WindowUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;
import com.bravorix.fast.view.ViewUtils;

public class ShopCartButton extends RelativeLayout implements View.OnTouchListener {
	@ViewInject(id = R.id.tv_num)
	private TextView tvNum;

	/**
	 * These hold the last dragged bounds. A value of -1 means no move has happened yet, and the
	 * release handler checks mLeft for it before touching the margins.
	 */
	private int mLeft = -1;
	private int mTop = -1;
	private int mRight = -1;
	private int mBottom = -1;
	private int mTouchSolp;
	boolean cancelReturn;
	int startx;
	int starty;

	boolean isMoving = false;

	public ShopCartButton(Context context) {
		super(context);
		initView();
	}

	public ShopCartButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ShopCartButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_shop_cart, this);
		// ViewUtils.initViews fills the fields marked with @ViewInject, such as tvNum, from the
		// inflated layout.
		ViewUtils.initViews(this, view);
		this.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LUtils.d("ShopCartView", "ontouch");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cancelReturn = true;
			startx = (int) event.getRawX();
			starty = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isMoving = false;
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
			LUtils.d("ShopCartView", layoutParams.leftMargin + "    " + layoutParams.topMargin);
			if (layoutParams != null && mLeft != -1) {
				// On release the dragged position is stored as margins so the next layout pass
				// keeps it. mLeft and mTop are -1 until the first MOVE; a release before it
				// stores nothing.
				layoutParams.leftMargin = mLeft;
				layoutParams.topMargin = mTop;
				LUtils.d(
						"ShopCartView",
						"    " + mLeft + "    " + mTop + "     "
								+ layoutParams.leftMargin + "    "
								+ layoutParams.topMargin);
				setLayoutParams(layoutParams);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			LUtils.d("ShopCartView", "move");
			isMoving = true;
			// Raw screen coordinates are used so the delta is not skewed by the view moving under
			// the finger.
			int dx = (int) event.getRawX() - startx;
			int dy = (int) event.getRawY() - starty;

			if (dx * dx + dy * dy > mTouchSolp * mTouchSolp) {
				cancelReturn = true;
			}

			mLeft = getLeft() + dx;
			mTop = getTop() + dy;
			mRight = getRight() + dx;
			mBottom = getBottom() + dy;

			// Clamping keeps the width. For example, getLeft() 10, width 120 and dx -30 give mLeft
			// -20, so mLeft becomes 0 and mRight 120. The right and bottom checks pin to the
			// window size the same way.
			if (mLeft < 0) {
				mLeft = 0;
				mRight = mLeft + getWidth();
			}

			if (mRight > WindowUtils.getWIndowWidth(getContext())) {
				mRight = WindowUtils.getWIndowWidth(getContext());
				mLeft = mRight - getWidth();
			}

			if (mTop < 0) {
				mTop = 0;
				mBottom = mTop + getHeight();
			}

			if (mBottom > WindowUtils.getWindowHeigh(getContext())) {
				mBottom = WindowUtils.getWindowHeigh(getContext());
				mTop = mBottom - getHeight();
			}
			
			layout(mLeft, mTop, mRight, mBottom);

			// Resetting the start point makes the next delta incremental, because getLeft()
			// already reflects this move after layout().
			startx = (int) event.getRawX();
			starty = (int) event.getRawY();
			return true;
		}
		// cancelReturn is set on every ACTION_DOWN, so DOWN, UP and CANCEL also return true and
		// the listener consumes the whole gesture.
		return cancelReturn;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isMoving) {
			super.onDraw(canvas);
		}

	}

	@Override
	protected void onAttachedToWindow() {
		if (!isMoving) {
			super.onAttachedToWindow();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (!isMoving) {
			super.onDetachedFromWindow();
		}
	}

}
