/*
 * Dialog holder for a prompt with a title, a message, a text input and cancel and confirm buttons,
 * inflating R.layout.layout_dialog_input by default. It uses the same title, message and button
 * ids as ASKDialogHolder and adds the et_teacher_id input, from which callers read the entered
 * text.
 */
package com.galnera.zeroshop.dialog;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.bravorix.fast.view.ViewInject;

/**
 * 带输入框的dialog
 *
 *
 */
public class InputDialogHolder extends DialogHolder {

	@ViewInject(id = R.id.dialog_title)
	public TextView mTvTitle;
	@ViewInject(id = R.id.dialog_message)
	public TextView mTvMessage;
	@ViewInject(id = R.id.cancle_btn)
	public TextView mBtnCancel;
	@ViewInject(id = R.id.commit_btn)
	public TextView mBtnSure;

	@ViewInject(id = R.id.et_teacher_id)
	public EditText mEtTeacherId;

	public InputDialogHolder(Activity activity) {
		super(activity, R.layout.layout_dialog_input);

	}

	public InputDialogHolder(Activity activity, int layout) {
		super(activity, layout);

	}

	public InputDialogHolder(Activity activity, int layout, int style) {
		super(activity, layout, style);

	}


}
