/*
 * Holds one user's profile, but only the id and token are persisted: saveInfo writes them to
 * preferences under "user_id" and "user_token", clearUserInfo overwrites them with -1 and "null",
 * and init rebuilds an entity from them. The other fields are filled elsewhere and live only in
 * memory.
 */
package com.galnera.zeroshop.model;

import android.content.Context;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.utils.PreferenceUtils;
import com.galnera.zeroshop.utils.StringUtil;

/**
 * 用户信息
 */
public class UserInfoEntity {
	//用户id
	public long id;
	//用户钱包
	public int balance;
	//用户邮箱
	public String email;
	//用户头像
	public String headPic;
	//用户昵称
	public String nickName;
	//用户签名
	public String signature;
	//是否为vip
	public int vip;
	//手机号
	public String tel;
	//获取token
	public String token;
	//会员等级 ，
	public int level;
	//是否第一次登录0：第一次 1:不是
	public int isfirst;
	//佣金
	public float commission;

	public String alipay;
	public String qq;
	public String weixin;
	
	/**
	 * Indexed by level; both this array and LEVEL have 13 entries, so levels 0 to 12 are in range,
	 * with levels 0 and 1 sharing the first icon and LEVEL naming level 0 with an empty string.
	 */
	public static final int[] LEVEL_ICON={
		R.mipmap.icon_level_1,
		R.mipmap.icon_level_1,
		R.mipmap.icon_level_2,
		R.mipmap.icon_level_3,
		R.mipmap.icon_level_4,
		R.mipmap.icon_level_5,
		R.mipmap.icon_level_6,
		R.mipmap.icon_level_7,
		R.mipmap.icon_level_8,
		R.mipmap.icon_level_9,
		R.mipmap.icon_level_10,
		R.mipmap.icon_level_11,
		R.mipmap.icon_level_12
	};
	/** 等级名称 */
	public static final String[] LEVEL={
		"","填坑新秀","锋芒初露",
		"财华横溢","业界标杆","我辈楷模",
		"一届领袖","声名远播","零钱元老",
		"请叫我壕","壕中至尊","绝代芳华","唯我独尊"
	};

	public void saveInfo(Context mContext){
		PreferenceUtils.getInstance(mContext).saveLong("user_id", id);
		PreferenceUtils.getInstance(mContext).saveString("user_token", token);
	}
	public static void clearUserInfo(Context mContext){
		PreferenceUtils.getInstance(mContext).saveLong("user_id", -1);
		PreferenceUtils.getInstance(mContext).saveString("user_token", "null");
	}
	/**
	 * Returns null whenever the stored id is -1, as after clearUserInfo; otherwise the entity
	 * carries only id and token, with every other field at its default.
	 */
	public static UserInfoEntity init(Context mContext) {
		long id = PreferenceUtils.getInstance(mContext).getLong("user_id", -1);
		String token = PreferenceUtils.getInstance(mContext).getString("user_token", "null");
		if(id != -1 && !StringUtil.isEmpty(token)){
			UserInfoEntity model = new UserInfoEntity();
			model.id = id;
			model.token = token;
			return model;
		}else {
			return null;
		}
	}
}
