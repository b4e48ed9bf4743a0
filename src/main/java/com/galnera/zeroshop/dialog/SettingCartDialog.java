/*
 * Cart-settings dialog with three numeric fields: a default value, a minus step and an add step.
 * The first two constructors call setLimit after DialogHolder has inflated the layout and run
 * initViews. setLimit attaches watchers that keep each field non-empty and free of leading zeros,
 * and cap it at 500 or 100. Each correction uses setText, which runs the same watcher again until
 * the text stops changing.
 */
package com.galnera.zeroshop.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.galnera.zeroshop.R;
import com.bravorix.fast.view.ViewInject;

public class SettingCartDialog extends DialogHolder {

	@ViewInject(id = R.id.et_default_add)
	public EditText mEtDefaultAdd;
	@ViewInject(id = R.id.et_default_minus)
	public EditText mEtDefaultMinus;
	@ViewInject(id = R.id.et_default_value)
	public EditText mEtDefaultValue;

	@ViewInject(id = R.id.btn_cancel)
	public Button mBtnCancel;
	@ViewInject(id = R.id.btn_sure)
	public Button mBtnSure;

	public SettingCartDialog(Activity activity) {
		super(activity, R.layout.layout_cart_setting);
		// setLimit reads the annotated fields, so it has to follow the super call that runs
		// initViews.
		setLimit();
	}

	public SettingCartDialog(Activity activity, int layout) {
		super(activity, layout);
		setLimit();
	}

	public SettingCartDialog(Activity activity, int layout, int style) {
		// This overload attaches no watchers, so none of the clamping or zero handling applies to
		// its fields.
		super(activity, layout, style);

	}

	private void setLimit() {
		mEtDefaultValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text becomes "0" first, so Integer.parseInt below never receives an empty
				// string, which would throw.
				isEditTextNull(mEtDefaultValue);
				// Example: typing "007" is stripped to "07"; that setText runs this watcher again,
				// which strips it to "7", and the outer call then parses 7.
				isStartWithZero(mEtDefaultValue);
				// A value above 500 is replaced by "500" and the cursor is moved to the end; for
				// example "650" becomes "500".
				if (Integer.parseInt(mEtDefaultValue.getText().toString()
						.trim()) > 500) {
					mEtDefaultValue.setText("500");
					mEtDefaultValue.setSelection(mEtDefaultValue.length());
				}
			}
		});

		mEtDefaultMinus.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isEditTextNull(mEtDefaultMinus);
				isStartWithZero(mEtDefaultMinus);
				// The minus step is capped at 100 in the same way, so "250" becomes "100".
				if (Integer.parseInt(mEtDefaultMinus.getText().toString()
						.trim()) > 100) {
					mEtDefaultMinus.setText("100");
					mEtDefaultMinus.setSelection(mEtDefaultMinus.length());
				}
			}
		});

		mEtDefaultAdd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isEditTextNull(mEtDefaultAdd);
				isStartWithZero(mEtDefaultAdd);
				// The add step shares the same 100 cap as the minus step.
				if (Integer.parseInt(mEtDefaultAdd.getText().toString().trim()) > 100) {
					mEtDefaultAdd.setText("100");
					mEtDefaultAdd.setSelection(mEtDefaultAdd.length());
				}
			}
		});
	}

	/**
	 * EditText为空时填入0
	 */
	private void isEditTextNull(EditText et) {
		// Setting "0" fires the field's watcher again; that nested pass sees "0", strips nothing
		// and parses 0.
		if (et.getText().toString().trim().length() == 0) {
			et.setText("0");
			et.setSelection(et.length());
		}
	}

	/**
	 * 去掉EditText开头多余的0
	 */
	private void isStartWithZero(EditText et) {
		// Removes one leading zero per call; a lone "0" is kept by the length check, and the
		// setText runs the watcher again to remove any further zeros.
		if (et.getText().toString().trim().startsWith("0")
				&& et.getText().toString().trim().length() > 1) {
			et.setText(et.getText().toString().trim().substring(1));
			et.setSelection(et.length());
		}
	}
}
