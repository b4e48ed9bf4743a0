package com.galnera.zeroshop.model;

/**
 * 多期记录
 *
 */
public class UserHistoryEntity {
	/**
	 * "gid":null,
		"title":null,
		"img":null,
		"expect":null, 专辑期号
		"joinintimes":null,
		"totaltimes":null, 总参与次数
		"remaintimes":null,
		"zerogotimes":null, 总0元获得次数
		"ghid":null, // 活动id，唯一标识 ，
	        "status":null, //0:未开奖，1：已开奖  ，
		"opened_at":null, // 开奖时间 ，
		luckyuid//中奖者id
		issue
	 */
	public int issue;
	/**
	 * Field names follow the server's JSON keys, so renaming any of them breaks parsing; status
	 * here also allows 2, unlike the list above.
	 */
	public long luckyuid;
	public String nickname;//0元购-今天-多期记录 中奖人
	public String opened_at;//开奖时间
	public String img;//商品图片url
	public String title;//商品标题
	public long ghid;
	public int totaltimes;
	public int joinintimes;//参与次数
	public int remaintimes;
	public int zerogotimes;//0元次数
	public int status;//获奖状态，0未开奖 1已开奖 2已流拍
	public String luckyno;
}
