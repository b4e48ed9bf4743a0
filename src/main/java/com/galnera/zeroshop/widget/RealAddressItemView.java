/*
 * One address row: the inflated layout's two text views show the name with the phone number, and
 * the sheng, shi, qu and detail fields joined with no separator. Constructors that take an entity
 * fill the row at once. The boolean variant also chooses between a bottom-line background and a
 * white one.
 */
package com.galnera.zeroshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.RealAddressEntity;

public class RealAddressItemView extends LinearLayout {

	private TextView tvNameAndTel;
	private TextView tvAddress;

	public RealAddressItemView(Context context) {
		super(context);
		initView();
	}

	public RealAddressItemView(Context context, RealAddressEntity address) {
		super(context);
		initView();
		setValue(address);
	}
	
	public RealAddressItemView(Context context, RealAddressEntity address,boolean isline) {
		this(context, address);
		if (isline) {
			setBackgroundResource(R.drawable.line_bottom);
		}else {
			setBackgroundResource(R.color.white);
		}
	}

	public RealAddressItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_realaddress_item, this);
		tvNameAndTel = view.findViewById(R.id.tv_name_and_tel);
		tvAddress = view.findViewById(R.id.tv_address);
	}

	public void setValue(RealAddressEntity address) {
		// Four spaces separate the name from the phone number; through string concatenation, a
		// null field appears as the text "null".
		tvNameAndTel.setText(address.name + "    " + address.tel);
		tvAddress.setText(address.sheng + address.shi + address.qu + address.detail);
	}
}
