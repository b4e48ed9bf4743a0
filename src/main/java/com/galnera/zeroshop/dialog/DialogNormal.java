/*
 * Dialog holder for a content text with a left and a right button, inflating
 * R.layout.dialog_normal_view by default. The other constructors pass a caller's layout and style
 * straight to DialogHolder, and callers fill the texts and attach click handling through the
 * public fields.
 */
package com.galnera.zeroshop.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.bravorix.fast.view.ViewInject;

/**
 * 普通的dialog：内容加左右两个按钮
 */
public class DialogNormal extends DialogHolder {

	@ViewInject(id = R.id.mTVContent)
	public TextView mTVContent;
	@ViewInject(id = R.id.mTVLeft)
	public TextView mTVLeft;
	@ViewInject(id = R.id.mTVRight)
	public TextView mTVRight;

	public DialogNormal(Activity activity) {
		super(activity, R.layout.dialog_normal_view);

	}

	public DialogNormal(Activity activity, int layout) {
		super(activity, layout);

	}

	public DialogNormal(Activity activity, int layout, int style) {
		super(activity, layout, style);

	}
}
