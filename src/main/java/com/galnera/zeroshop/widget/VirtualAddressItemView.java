/*
 * Builds one list row for a virtual address as a single line of text, with a label picked by the
 * address type and an optional bottom-line background.
 */
package com.galnera.zeroshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.VirtualAddressEntity;

public class VirtualAddressItemView extends LinearLayout {

	private TextView textView;
	
	public VirtualAddressItemView(Context context, VirtualAddressEntity address, boolean showLine) {
		// Chains to the two-argument constructor so the text is set before the background is
		// chosen.
		this(context, address);
		if (showLine) {
			this.setBackgroundResource(R.drawable.line_bottom);
		}else {
			this.setBackgroundResource(R.color.white);
		}
	}
	
	public VirtualAddressItemView(Context context, VirtualAddressEntity address) {
		super(context);
		initView();
		
		// Only types 2 and 3 set text, each with its own label before address.tel; any other type
		// leaves the layout's default text.
		switch (address.type) {
		case 2:
			textView.setText("手机号    "+address.tel);
			break;
		case 3:
			textView.setText("QQ号       "+address.tel);
			break;
		default:
			break;
		}
		
		
		
	}

	public VirtualAddressItemView(Context context) {
		super(context);
		initView();
	}
	
	public VirtualAddressItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	
	}
	
	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_virtualaddress_item, this);
		textView = view.findViewById(R.id.tv_type_and_num);
	}
}
