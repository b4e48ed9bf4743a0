/*
 * Withdrawal dialog that lets the user pick one of two options, ZFB or LQB, each offered as a row
 * with its own checkbox, and close through an exit view. The holder implements the click listener
 * for the fields flagged click = true. mTVSure carries no click flag, so confirming is not handled
 * here.
 */
package com.galnera.zeroshop.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.bravorix.fast.view.ViewInject;

/**
 * 出金dialog
 *
 */
public class DialogOutMoney extends DialogHolder implements View.OnClickListener {

	@ViewInject(id = R.id.mlayoutZFB, click = true)
	public LinearLayout mlayoutZFB;
	@ViewInject(id = R.id.mlayoutLQB, click = true)
	public LinearLayout mlayoutLQB;
	@ViewInject(id = R.id.mCBZFB, click = true)
	public CheckBox mCBZFB;
	@ViewInject(id = R.id.mCBLQB, click = true)
	public CheckBox mCBLQB;
	@ViewInject(id = R.id.mTVExit, click = true)
	public TextView mTVExit;// 退出
	@ViewInject(id = R.id.mTVSure)
	public TextView mTVSure;// 确定

	public DialogOutMoney(Activity activity) {
		super(activity, R.layout.dialog_out_money);

	}

	public DialogOutMoney(Activity activity, int layout) {
		super(activity, layout);

	}

	public DialogOutMoney(Activity activity, int layout, int style) {
		super(activity, layout, style);

	}

	@Override
	public void onClick(View v) {
		// Both boxes are cleared first so that at most one stays checked, like a radio pair; a tap
		// on the LQB row or its box then checks only mCBLQB. A CheckBox toggles itself before its
		// listener runs, so tapping a box that is already checked leaves it checked.
		mCBLQB.setChecked(false);
		mCBZFB.setChecked(false);
		if (v == mlayoutLQB) {// lqb布局
			mCBLQB.setChecked(true);
		} else if (v == mlayoutZFB) {// zfb 布局
			mCBZFB.setChecked(true);
		} else if (v == mCBLQB) {// lqb 复选框
			mCBLQB.setChecked(true);
		} else if (v == mCBZFB) {// zfb 复选框
			mCBZFB.setChecked(true);
		} else if (v == mTVExit) {// 退出
			// Exit also passes through the clearing above, so both boxes are unchecked when the
			// dialog closes.
			mDialog.dismiss();
		}

	}

}
