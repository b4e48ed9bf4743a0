/*
 * Builds one list row for a third-party payment address, showing its account, name and phone with
 * fixed labels. Callers can pass showLine to choose a bottom-line background or a plain white one.
 */
package com.galnera.zeroshop.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.ThirdAddressEntity;

public class ThirdAddressItemView extends LinearLayout {

	private TextView tv_zfb_num;
	private TextView tv_zfb_name;
	private TextView tv_tel;
	
	public ThirdAddressItemView(Context context, ThirdAddressEntity address) {
		super(context);
		initView();
		setValue(address);
		
	}
	
	public ThirdAddressItemView(Context context, ThirdAddressEntity address, boolean showLine) {
		// Delegates first so the row is inflated and filled before its background is chosen.
		this(context, address);
		if (showLine) {
			this.setBackgroundResource(R.drawable.line_bottom);
		}else {
			this.setBackgroundResource(R.color.white);
		}
	}

	public ThirdAddressItemView(Context context) {
		super(context);
		initView();
	}
	
	public ThirdAddressItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	
	}
	
	
	
	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_thirdaddress_item, this);
		tv_zfb_num = view.findViewById(R.id.tv_zfb_num);
		tv_zfb_name =  view.findViewById(R.id.tv_zfb_name);
		tv_tel = view.findViewById(R.id.tv_tel);
	}
	
	public void setValue(ThirdAddressEntity address){
		// Nothing is written when alipay is empty, so the name and tel appear only together with
		// an account; otherwise the layout's own text stays.
		if (!TextUtils.isEmpty(address.alipay)) {
			tv_zfb_num.setText(""+"收款帐号    "+address.alipay);
			tv_zfb_name.setText("( "+address.name+" )");
			tv_tel.setText("联系方式    "+address.tel);
		}
	}
	
	
}
