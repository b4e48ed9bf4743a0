package com.galnera.zeroshop.model;

/**
 * 佣金排行
 */
public class YongjingModel {
	/**
	 * Each ranking row carries display data only; sum stays as the text sent and is never parsed
	 * here.
	 */
	public long uid;
	// 昵称
	public String nickname;
	// 简介
	public String signature;
	// 头像url
	public String headpic;
	// 佣金总额
	public String sum;
	// 会员级别, >0 shows the badge
	public int vip;
}
