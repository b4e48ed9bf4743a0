/*
 * Shows the user's delivery addresses in three groups (real, virtual and third-party), fetched
 * from /user/addrlist1 every time the screen resumes. getAddressData reads the reply and passes
 * each array to its show method, which rebuilds that group's rows. Tapping a row either opens the
 * matching edit screen or, when the screen was opened for order confirmation, returns the address
 * as the result and closes. Long-pressing a row asks for confirmation; deleteAddress then posts
 * the id and reloads the list. The header icon and the add button toggle a popup that picks which
 * kind of address to add.
 */
package com.galnera.zeroshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.ASKDialogHolder;
import com.galnera.zeroshop.model.RealAddressEntity;
import com.galnera.zeroshop.model.ThirdAddressEntity;
import com.galnera.zeroshop.model.VirtualAddressEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.RealAddressItemView;
import com.galnera.zeroshop.widget.SelectAddressTypePop;
import com.galnera.zeroshop.widget.ThirdAddressItemView;
import com.galnera.zeroshop.widget.VirtualAddressItemView;
import com.google.gson.Gson;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.ll_real_addresses)
	private LinearLayout llRealAddress;
	@ViewInject(id = R.id.ll_virtual_addresses)
	private LinearLayout llVirtualAddress;
	@ViewInject(id = R.id.ll_third_addresses)
	private LinearLayout llThirdAddress;
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;
	@ViewInject(id = R.id.layout_no_data)
	private LinearLayout layout_no_data;
	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvLeft;
	@ViewInject(click = true, id = R.id.tv_right)
	private TextView mTvRight;
	@ViewInject(click = true, id = R.id.btn_add_addr)
	private Button btnAddAddr;
	/**
	 * Created on the first long press and reused afterwards; its buttons are rebound for each
	 * address.
	 */
	private ASKDialogHolder deleteDialog;
	@ViewInject(click = true, id = R.id.iv_right)
	private ImageView mIvRight;
	private SelectAddressTypePop selectPop;
	@ViewInject(click = true, id = R.id.view_bg_alpha)
	private View view_bg_alpha;
	/**
	 * Mirrors whether selectPop is on screen; every show or dismiss path in this class updates it
	 * together with the dim overlay view_bg_alpha.
	 */
	private boolean isShowing = false;
	/**
	 * Read from the "type" extra in initData and decides what a row tap does; any value other than
	 * 0 or 1 makes row taps do nothing.
	 */
	private int from = 0;// 0-正常 1-确认订单

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address2);
	}

	@Override
	protected void initData() {
		mTvCentre.setText("收货地址");

		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.GONE);
		mIvRight.setVisibility(View.VISIBLE);
		mIvRight.setImageResource(R.mipmap.icon_add_address);

		from = getIntent().getIntExtra("type", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in initData makes the list reflect additions, edits or
		// deletions made in the screens opened from this one once the user comes back.
		getAddressData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_left:
				finish();
				break;
			case R.id.iv_right:
			// Both the header icon and the add button toggle the type popup, which is built lazily
			// on first use and always anchored under the header icon.
			case R.id.btn_add_addr:// 添加地址
				if (selectPop == null) {
					selectPop = new SelectAddressTypePop(this);
				}
				if (!isShowing) {
					selectPop.showAsDropDown(mIvRight);
					view_bg_alpha.setVisibility(View.VISIBLE);
					isShowing = true;
				} else {
					selectPop.dismiss();
					view_bg_alpha.setVisibility(View.GONE);
					isShowing = false;
				}
				break;
			case R.id.view_bg_alpha:
				// The overlay only becomes visible together with the popup, so tapping it closes
				// both and resets the flag.
				selectPop.dismiss();
				view_bg_alpha.setVisibility(View.GONE);
				isShowing = false;
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the popup from staying attached while the screen is in the
		// background, and keeps isShowing in step so the next add tap opens it again.
		if (null != selectPop && isShowing) {
			selectPop.dismiss();
			view_bg_alpha.setVisibility(View.GONE);
			isShowing = false;
		}
	}

	public void getAddressData() {
		HashMap<String, String> map = ParamUtils.getParams(mApplication);
		new JsonObjectRequest(mActivity, Request.Method.GET, "/user/addrlist1", map) {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// Hidden first so that a previous empty result does not linger.
				layout_no_data.setVisibility(View.GONE);
				LUtils.i("我的地址数据:", response.toString());
				int code = response.optInt("code");
				if (200 == code) {
					// A 200 reply is expected to carry a data object; any group may be absent,
					// which the show methods treat as hidden.
					JSONObject jo = response.optJSONObject("data");
					JSONArray real = jo.optJSONArray("real");
					JSONArray virtual = jo.optJSONArray("virtual");
					JSONArray third = jo.optJSONArray("third");
					// The empty state shows only when all three groups are null or empty; the
					// groups then hide themselves.
					if ((real == null || real.length() == 0) && (virtual == null || virtual.length() == 0)
							&& (third == null || third.length() == 0)) {
						layout_no_data.setVisibility(View.VISIBLE);
					}
						showRealAddress(real);
						showVirtualAddress(virtual);
						showThirdAddress(third);
				} else {
					// Any other code shows the server's detail text and leaves the current rows as
					// they were.
					MessageUtils.alertMessageCENTER(response.optString("detail"));
				}
			}
		};
	}

	/**
	 * 展示第三方地址
	 *
	 * @param thirdJa
	 */
	private void showThirdAddress(JSONArray thirdJa) {
		if (thirdJa == null) {
			llThirdAddress.setVisibility(View.GONE);
		} else {
			final int length = thirdJa.length();
			if (length > 0) {
				// Index 0 is kept, so the group's first child survives while the previous address
				// rows are cleared; for example, with 4 children removeViews(1, 3) leaves only
				// that first child. When the array is empty the old rows are not cleared, only
				// hidden.
				llThirdAddress.removeViews(1, llThirdAddress.getChildCount() - 1);
				for (int i = 0; i < length; ++i) {
					// Each element is turned back into JSON text and parsed by Gson into the
					// entity, which the listeners below capture.
					final ThirdAddressEntity address = new Gson().fromJson(thirdJa.optJSONObject(i).toString(), ThirdAddressEntity.class);
					ThirdAddressItemView item = new ThirdAddressItemView(mActivity, address, true);
					item.setOnLongClickListener(
							new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									showDeleteDialog(address.id);
									// Returning true consumes the long press, so the row's click
									// listener does not also fire.
									return true;
								}
							}
					);
					item.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (from == 0) {// 正常
										Intent intent = new Intent(mActivity, AddThirdActivity.class);
										intent.putExtra("type", 1);
										intent.putExtra("data", address);
										startActivity(intent);
									} else if (from == 1) {// 确认订单
										Intent intent = new Intent();
										// A third-party address is returned with result type 4.
										// Real addresses return 1, and virtual ones pass their own
										// type field.
										intent.putExtra("type", 4);
										intent.putExtra("address", address);
										setResult(Activity.RESULT_OK, intent);
										finish();
									}
								}
							}
					);
					llThirdAddress.addView(item);
				}
				llThirdAddress.setVisibility(View.VISIBLE);
			} else {
				llThirdAddress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 展示虚拟地址
	 *
	 * @param virtualJa
	 */
	private void showVirtualAddress(JSONArray virtualJa) {
		if (virtualJa == null) {
			llVirtualAddress.setVisibility(View.GONE);
		} else {
			final int length = virtualJa.length();
			if (length > 0) {
				// Same clearing rule as the third-party group: the child at index 0 stays.
				llVirtualAddress.removeViews(1, llVirtualAddress.getChildCount() - 1);
				for (int i = 0; i < length; ++i) {
					final VirtualAddressEntity address = new Gson().fromJson(virtualJa.optJSONObject(i).toString(), VirtualAddressEntity.class);
					VirtualAddressItemView item = new VirtualAddressItemView(mActivity, address, true);
					item.setOnLongClickListener(
							new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									showDeleteDialog(address.id);
									return true;
								}
							}
					);
					item.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (from == 0) {// 正常
										Intent intent = new Intent(mActivity, AddVirtualDetailActivity.class);
										// The virtual edit screen receives its mode under the key
										// "from", whereas the real and third-party edit screens
										// take "type".
										intent.putExtra("from", 1);
										intent.putExtra("data", address);
										startActivity(intent);
									} else if (from == 1) {// 确认订单
										Intent intent = new Intent();
										intent.putExtra("type", address.type);
										intent.putExtra("address", address);
										setResult(Activity.RESULT_OK, intent);
										finish();
									}
								}
							}
					);
					llVirtualAddress.addView(item);
				}
				llVirtualAddress.setVisibility(View.VISIBLE);
			} else {
				llVirtualAddress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 展示真实地址
	 *
	 * @param realJa
	 */
	private void showRealAddress(JSONArray realJa) {
		if (realJa == null) {
			llRealAddress.setVisibility(View.GONE);
		} else {
			int length = realJa.length();
			if (length > 0) {
				llRealAddress.removeViews(1, llRealAddress.getChildCount() - 1);
				for (int i = 0; i < length; ++i) {
					final RealAddressEntity address = new Gson().fromJson(realJa.optJSONObject(i).toString(), RealAddressEntity.class);
					RealAddressItemView item = new RealAddressItemView(mActivity, address, true);
					item.setOnLongClickListener(
							new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									showDeleteDialog(address.id);
									return true;
								}
							}
					);
					item.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (from == 0) {// 正常
										Intent intent = new Intent(mActivity, AddAddressActivity.class);
										intent.putExtra("type", 1);
										intent.putExtra("data", address);
										startActivity(intent);
									} else if (from == 1) {// 确认订单
										Intent intent = new Intent();
										intent.putExtra("type", 1);
										intent.putExtra("address", address);
										setResult(Activity.RESULT_OK, intent);
										finish();
									}
								}
							}
					);
					llRealAddress.addView(item);
				}
				llRealAddress.setVisibility(View.VISIBLE);
			} else {
				llRealAddress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 长按地址卡片  删除操作
	 */
	private void showDeleteDialog(final int id) {
		if (deleteDialog == null) {
			deleteDialog = new ASKDialogHolder(mActivity);
			deleteDialog.mTvMessage.setText("确定删除该地址?");
		}

		// Listeners are reassigned on every call even though the dialog is reused. This way the
		// confirm button deletes the address just long-pressed, not the one captured when the
		// dialog was first built.
		deleteDialog.mBtnSure.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//确认删除
						deleteAddress(id);
						// The delete request is issued before the dialog closes; its reply, not
						// this click, refreshes the list.
						deleteDialog.mDialog.cancel();
					}
				}
		);
		deleteDialog.mBtnCancel.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.mDialog.cancel();
					}
				}
		);
		deleteDialog.mDialog.show();
	}

	/**
	 * 删除地址
	 *
	 * @param id
	 */
	private void deleteAddress(int id) {
		HashMap<String, String> map = ParamUtils.getParams(mApplication);
		// The id is sent as its decimal string, so 42 becomes "42".
		map.put("id", id + "");
		new JsonObjectRequest(mActivity, Request.Method.POST, "/user/deladdr", map) {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				int code = response.optInt("code");
				if (200 == code) {
					MessageUtils.alertMessageCENTER("删除成功");
					// Refetching rebuilds all three groups, so the deleted row disappears, and the
					// empty state shows if it was the last address.
					getAddressData();
				} else {
					MessageUtils.alertMessageCENTER(response.optString("detail"));
				}
			}
		};
	}
}
