/*
 * Notice dialog holder with a title, a detail text and a single confirm view, inflating
 * R.layout.dialog_notice_view by default. It registers no listeners, so closing on tv_sure needs a
 * handler set by the caller.
 */
package com.galnera.zeroshop.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.bravorix.fast.view.ViewInject;

public class NoticeDialogHolder extends DialogHolder {

	@ViewInject(id = R.id.tv_title)
	public TextView tv_title;
	@ViewInject(id = R.id.tv_detail)
	public TextView tv_detail;
	@ViewInject(id = R.id.tv_sure)
	public TextView tv_sure;

	public NoticeDialogHolder(Activity activity) {
		super(activity, R.layout.dialog_notice_view);

	}

	public NoticeDialogHolder(Activity activity, int layout) {
		super(activity, layout);

	}

	public NoticeDialogHolder(Activity activity, int layout, int style) {
		super(activity, layout, style);

	}
}
