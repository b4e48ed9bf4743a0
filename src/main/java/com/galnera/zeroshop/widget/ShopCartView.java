/*
 * Floating cart shortcut added directly to the WindowManager rather than to an activity layout.
 * showView adds the view, registers an update receiver and shows the current cart item count.
 * dissmissView removes both, so the two calls must come in pairs, and getStatus tells callers
 * which state the view is in. The count is refreshed from the ShopCartEntity table of the
 * application's database whenever the update broadcast arrives. Dragging moves the window through
 * updatePosition, while a tap without a drag opens the cart activity.
 */
package com.galnera.zeroshop.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.utils.WindowUtils;

public class ShopCartView implements View.OnClickListener,View.OnTouchListener {
	
	/**
	 * These are the lifecycle states reported by getStatus. The constructor ends in
	 * STATUS_DISSMISS, and only showView sets STATUS_SHOWING.
	 */
	public static final int STATUS_UNCREATE = 0;
	public static final int STATUS_SHOWING = 1;
	public static final int STATUS_DISSMISS = 2;
	private int mStatus = STATUS_UNCREATE;
	private int windowX;
	private int touchSlop;
	
	/**
	 * These hold the raw coordinates of the last handled touch and the distance summed since
	 * ACTION_DOWN. They are used to tell a drag from a tap.
	 */
	private float mTouchX = 0;
	private float mTouchY = 0;
	private float totalMoveX = 0;
	private float totalMoveY = 0;
	
	private Context mContext;
	private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private ViewHolder mViewHolder;
    private View mFLoatView;
    private int floatViewWidth;
    
    private ZeroShopApplication mApplication;
    /**
     * Becomes true once a drag passes the touch slop. onTouch returns it, so a drag consumes the
     * events and suppresses the click.
     */
    private boolean canClick = false;
    
	
	class ViewHolder{
		ImageView imageView;
		TextView tv_num;
		RelativeLayout floatLayout;
	}
	
	public ShopCartView(Context mContext) {
		super();
		this.mContext = mContext;
		windowX = WindowUtils.getWIndowWidth(mContext);
		// The application object gives access to the shared database used to count cart entries.
		mApplication = (ZeroShopApplication)mContext.getApplicationContext();
		
		touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
		
		mViewHolder = new ViewHolder();
		mFLoatView = View.inflate(mContext, R.layout.layout_shop_cart, null);
        mViewHolder.imageView = mFLoatView.findViewById(R.id.imageView1);
        mViewHolder.floatLayout = mFLoatView.findViewById(R.id.mLayout);
        mViewHolder.tv_num = mFLoatView.findViewById(R.id.tv_num);
        
        mFLoatView.setOnTouchListener(this);
        mFLoatView.setOnClickListener(this);
        
        
		floatViewWidth = mFLoatView.getWidth();
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mLayoutParams = new WindowManager.LayoutParams();
		// FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let key input, and touches outside the 80dp
		// square, reach the windows beneath.
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.height = dp2px(80);
		mLayoutParams.width = dp2px(80);
		mLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		// With LEFT gravity, x is measured from the left edge; on a 1080px-wide screen at density
		// 3 this gives 1080 - 60 = 1020. With CENTER_VERTICAL, y is an offset from the vertical
		// centre.
		mLayoutParams.x = WindowUtils.getWIndowWidth(mContext) - dp2px(20);
        mLayoutParams.y = WindowUtils.getWindowHeigh(mContext)/2 - dp2px(100);
        
        mStatus = STATUS_DISSMISS;
        
        
	}
	
	
	/**
	 * Converts dp to pixels for this context's display; at density 3, dp2px(80) gives 240.
	 */
	public int dp2px(float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, mContext.getResources().getDisplayMetrics());
	}

	public void showView(){
		mStatus = STATUS_SHOWING;
		mWindowManager.addView(mFLoatView,mLayoutParams);
		updateShopCartBroadcast = new UpdateShopCartBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galnera.update.ShopCartView");
        mContext.registerReceiver(updateShopCartBroadcast, filter);
        
        if (mApplication != null) {
        	// The text is the row count of ShopCartEntity, so an empty table shows "0".
        	if (mApplication.getFastDb().queryAll(ShopCartEntity.class).size() > 0) {
        		mViewHolder.tv_num.setText(""+mApplication.getFastDb().queryAll(ShopCartEntity.class).size());
			}else {
				mViewHolder.tv_num.setText("0");
			}
		}
	}
	public void dissmissView(){
		mStatus = STATUS_DISSMISS;
		// Removes the view and the receiver that showView created; the receiver field is assigned
		// only in showView.
		mWindowManager.removeView(mFLoatView);
		mContext.unregisterReceiver(updateShopCartBroadcast);
	}
	public int getStatus(){
		return mStatus;
	}
	
	private UpdateShopCartBroadcast updateShopCartBroadcast;
	class UpdateShopCartBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mApplication != null) {
	        	if (mApplication.getFastDb().queryAll(ShopCartEntity.class).size() > 0) {
	        		mViewHolder.tv_num.setText(""+mApplication.getFastDb().queryAll(ShopCartEntity.class).size());
				}else {
					mViewHolder.tv_num.setText("0");
				}
			}
		}
		
	}
		
	

	public void updateView(){
		
	}


	@Override
	public void onClick(View v) {
		// Starting an activity from a context that may not be an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		mContext.startActivity(new Intent(mContext, ShopCartActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			canClick = false;
			mTouchX = event.getRawX();
			mTouchY = event.getRawY();
			
			totalMoveY = 0;
			totalMoveX = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			
			canClick = true;
			//distance moved since the last event
			float moveX = event.getRawX() - mTouchX;
			float moveY = event.getRawY() - mTouchY;
			totalMoveX +=moveX;
			totalMoveY +=moveY;
			double distance = Math.sqrt(totalMoveY*totalMoveY + totalMoveX*totalMoveX);
			// Below the touch slop the window is not moved and canClick stays false. The later
			// ACTION_UP then reaches the view's own click handling and fires onClick.
			if (distance < touchSlop) {
				canClick = false;
				break;
			}
			//update the position
			updatePosition(moveX, moveY,0);
			mTouchX = (int) event.getRawX();
			mTouchY = (int) event.getRawY();
			
			break;

		default:
			break;
		}
		// After a drag this returns true on ACTION_UP as well, so the view never sees the release
		// and onClick does not fire.
		return canClick;
	}
	
	/**
	 * type 0 moves the window by (dx, dy). Type 1 pins it to the left edge and type -1 to the
	 * right edge, and both still move it vertically by dy. Any other type leaves the params
	 * unchanged but still reapplies them.
	 */
	public void updatePosition(float dx , float dy ,int type){
		if (type == 0) {
			mLayoutParams.x = (int) (mLayoutParams.x + dx);
	        mLayoutParams.y = (int) (mLayoutParams.y + dy);
		}else if (type == 1) {
			mLayoutParams.x = 0;
			mLayoutParams.y = (int) (mLayoutParams.y + dy);
		}else if (type == -1) {
			floatViewWidth = mFLoatView.getWidth();
			mLayoutParams.x = windowX - floatViewWidth;
			mLayoutParams.y = (int) (mLayoutParams.y + dy);
		}
			mWindowManager.updateViewLayout(mFLoatView, mLayoutParams);
	}

	
	
	
	
}
