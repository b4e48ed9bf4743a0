package com.galnera.zeroshop.model;

/**
 * 往期揭晓实体对象
 *
 */
public class WQJXEntity {
	/**
	 * Issue, join count and lucky number are kept as strings here, unlike the numeric fields in
	 * other entities.
	 */
	public long uid;
	//用户头像
	public String headpic;
	//用户昵称
	public String nickname;
	//用户位置
	public String addr;
	//IP地址
	public String ip;
	//期号
	public String issue;
	//参与次数
	public String joinintimes;
	//开奖时间
	public String opened_at;
	//中奖号码
	public String luckyno;
	public String id;
}
