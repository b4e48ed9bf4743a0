/*
 * Describes the cells of the "mine" grid as three parallel arrays, so that cell i shows
 * IMAGE_ID[i] and DESC[i] and maps to the activity CLASS[i].
 */
package com.galnera.zeroshop.model;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.AttentionWXActivity;
import com.galnera.zeroshop.activity.DQCYActivity;
import com.galnera.zeroshop.activity.MyAddressActivity;
import com.galnera.zeroshop.activity.MyBuyHistoryActivity;
import com.galnera.zeroshop.activity.MyCommissionActivity;
import com.galnera.zeroshop.activity.MyHongBaoActivity;
import com.galnera.zeroshop.activity.MyShowPrizeActivity;
import com.galnera.zeroshop.activity.MyVipActivity;
import com.galnera.zeroshop.activity.MyprizeAllActivity;

/**
 * 我的 GridView 对象
 *
 */
public class WDGridviewEntity {
	/**
	 * Must equal the length of each array below; adding a cell means inserting at the same index
	 * in all three arrays and raising this count, or icons, labels and targets fall out of step.
	 */
	public static final int COUNT = 9;
	
	public static final int[] IMAGE_ID = { 
		R.mipmap.icon_my_shop_history,//0 
		R.mipmap.icon_wd_dq,
		R.mipmap.icon_my_shop_hb,//2
		R.mipmap.icon_my_prize,
		R.mipmap.icon_my_show_prize,
		R.mipmap.icon_my_address, // 5
		R.mipmap.icon_my_barcode,
		R.mipmap.icon_my_message,
		R.mipmap.icon_wd_vip };
	
	public static final String[] DESC = { "零购记录", 
		"多期记录", 
		"我的红包", 
		"中奖纪录", 
		"我的晒单", 
		"收货地址", 
		"分享赚钱", 
		"我的客服", 
		"我的VIP" };
	
	public static final Class[] CLASS = { 
		MyBuyHistoryActivity.class,
		DQCYActivity.class,
		MyHongBaoActivity.class,
		MyprizeAllActivity.class,
		MyShowPrizeActivity.class, 
		MyAddressActivity.class,
		MyCommissionActivity.class,
		AttentionWXActivity.class,
		MyVipActivity.class
		};
}
