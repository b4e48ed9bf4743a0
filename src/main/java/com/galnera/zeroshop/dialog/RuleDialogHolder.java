/*
 * Rules dialog holder with a title, a detail text and a close image, inflating
 * R.layout.layout_rule_dialog by default. No click flags or listeners are set here, so closing
 * through iv_close depends on a handler the caller attaches.
 */
package com.galnera.zeroshop.dialog;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.bravorix.fast.view.ViewInject;

public class RuleDialogHolder extends DialogHolder {

	@ViewInject(id = R.id.tv_title)
	public TextView tv_title;
	@ViewInject(id = R.id.tv_detail)
	public TextView tv_detail;
	@ViewInject(id = R.id.iv_close)
	public ImageView iv_close;

	public RuleDialogHolder(Activity activity) {
		super(activity, R.layout.layout_rule_dialog);

	}

	public RuleDialogHolder(Activity activity, int layout) {
		super(activity, layout);

	}

	public RuleDialogHolder(Activity activity, int layout, int style) {
		super(activity, layout, style);

	}
	
}
