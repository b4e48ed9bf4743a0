/*
 * Ask-style dialog holder with a title, a message and cancel and confirm text views, inflating
 * R.layout.dialog_ask unless the caller passes another layout. The layout and style overloads
 * forward unchanged to DialogHolder, and callers reach each view through the public fields.
 */
package com.galnera.zeroshop.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.bravorix.fast.view.ViewInject;

/**
 * 询问的dialog
 *
 *
 */
public class ASKDialogHolder extends DialogHolder {

	@ViewInject(id = R.id.dialog_title)
	public TextView mTvTitle;
	@ViewInject(id = R.id.dialog_message)
	public TextView mTvMessage;
	@ViewInject(id = R.id.cancle_btn)
	public TextView mBtnCancel;
	@ViewInject(id = R.id.commit_btn)
	public TextView mBtnSure;


	public ASKDialogHolder(Activity activity) {
		super(activity, R.layout.dialog_ask);

	}

	public ASKDialogHolder(Activity activity, int layout) {
		super(activity, layout);

	}

	public ASKDialogHolder(Activity activity, int layout, int style) {
		super(activity, layout, style);

	}


}
