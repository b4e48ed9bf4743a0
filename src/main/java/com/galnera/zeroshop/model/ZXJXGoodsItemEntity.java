package com.galnera.zeroshop.model;

/**
 * 最新揭晓商品列表元素
 * 
 */
public class ZXJXGoodsItemEntity {
	// {"currentissue":1,"gid":13,"img":"",
	// "joinintimes":0,"status":1,"title":"",
	// "totaltimes":0,"kjtime":"","nickid":1,"issue":9,"uid":1,"luckyno":10000040}
	public long gid;
	public String title;
	public String img;
	/** 中奖者id */
	public long uid;
	/** 中奖人昵称 */
	public String nickname;
	/** 期号 */
	public long issue;
	/** 幸运号码 */
	public int luckyno;
	/** 开奖状态, 0未开奖 1已开奖 */
	public int status;
	/** 活动id, 唯一标识 */
	public long ghid;
	/** 参与次数 */
	public int joinintimes;
	/** 秒数 */
	public int seconds;
	/** 开奖时间 */
	public String opened_at;
	
	}
