/*
 * Shows a small popup with three choices for adding an address. Tapping a choice starts the
 * matching add-address activity and closes the popup. All three rows share one onClick handler,
 * which tells them apart by view id. The third row is hidden when SettingUtils.isThirdOpen returns
 * 0.
 */
package com.galnera.zeroshop.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.AddAddressActivity;
import com.galnera.zeroshop.activity.AddThirdActivity;
import com.galnera.zeroshop.activity.AddVirtualActivity;
import com.galnera.zeroshop.utils.SettingUtils;

public class SelectAddressTypePop extends PopupWindow implements View.OnClickListener{

	private TextView tvReal;
	private TextView tvVirtual;
	private TextView tvThird;
	
	private Context mContext;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SelectAddressTypePop(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_select_address_type, null);
		mContext = context;
		
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background is needed for PopupWindow to close on an outside touch on older
		// platforms, so setOutsideTouchable alone would not be enough there.
		setBackgroundDrawable(new BitmapDrawable());
	    setOutsideTouchable(true);
	    
	    
		setContentView(view);
		update();
		
		tvReal = view.findViewById(R.id.tv_add_real);
		tvVirtual= view.findViewById(R.id.tv_add_virtual);
		tvThird = view.findViewById(R.id.tv_add_third);
		
		tvReal.setOnClickListener(this);
		tvVirtual.setOnClickListener(this);
		tvThird.setOnClickListener(this);
		
		// GONE rather than INVISIBLE, so the hidden row takes no space and the wrap_content popup
		// shrinks to fit the other two.
		if (SettingUtils.isThirdOpen(mContext) == 0) {
			tvThird.setVisibility(View.GONE);
		}
		
		
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_add_real:
			intent = new Intent(mContext, AddAddressActivity.class);
			break;
		case R.id.tv_add_virtual:
			intent = new Intent(mContext,AddVirtualActivity.class);
			break;
		case R.id.tv_add_third:
			intent = new Intent(mContext, AddThirdActivity.class);
			break;
		default:
			break;
		}
		// intent stays null for any other view id, so such a click neither starts an activity nor
		// dismisses the popup. Every activity gets the same "type" extra of -1.
		if (intent != null) {
			intent.putExtra("type", -1);
			mContext.startActivity(intent);
			dismiss();
		}
		
	}
	
	
	
}
